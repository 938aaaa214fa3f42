/*
 * Calls the serial-number helper directly, without running an operation. The first test gives
 * carrySn4Split an option holding a map from bill id to new entry id to saved entry id, serialized
 * and Base64-encoded, and checks which serial rows each entry ends with. The second calls
 * writeBackSnCkStatus on the same seed for each of three bill entities and checks that the
 * statuses reach the upstream relation rows and the serial master.
 */
package kd.qmc.qcbd.opplugin.inspecobj;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.qmc.qcbd.opplugin.TestHost;

public class CkSnHelperTest {
    @Test
    public void splitCopiesTheSavedEntrysSerialsToNewEntriesThatHaveNone() throws Exception {
        // Entry 101 owns head 1 with SN1 and SN2, entry 103 already owns head 3 with SN7, and
        // entry 102 has no serials.
        TestHost.prepare("insert into t_qcpp_manubaddeal (fid) values (10);"
                + "insert into t_qcpp_manubaddeal_e (fentryid, fid, fseq) values (101, 10, 1), (102, 10, 2), (103, 10, 3);"
                + "insert into t_sbs_billsqnrelation (fid, fbilltype, fbillid, fentryid) values"
                + " (1, 'qcpp_manubaddeal', 10, 101), (3, 'qcpp_manubaddeal', 10, 103);"
                + "insert into t_sbs_billsqnrelation_e (fentryid, fid, fseq, fsnnumber, finspecttype) values"
                + " (1, 1, 1, 'SN1', 'PASS'), (2, 1, 2, 'SN2', 'FAIL'), (3, 3, 1, 'SN7', 'FAIL')");
        Map<Long, Long> newToSaved = new HashMap<>();
        newToSaved.put(102L, 101L);
        // Entry 103 is mapped too, yet it keeps only SN7 in the assertion below, so an entry that
        // already has serials gets no copies.
        newToSaved.put(103L, 101L);
        HashMap<Long, Map<Long, Long>> split = new HashMap<>();
        split.put(10L, newToSaved);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The option value is the HashMap written by Java serialization and then Base64-encoded,
        // stored under the key billIdNewSeqSaveSeqMap.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(split);
        }
        CkSnHelper.carrySn4Split(TestHost.option("billIdNewSeqSaveSeqMap", Base64.getEncoder().encodeToString(bytes.toByteArray())),
                TestHost.load("qcpp_manubaddeal", 10L));
        assertEquals(Arrays.asList("101 | 10 | qcpp_manubaddeal | SN1 | PASS", "101 | 10 | qcpp_manubaddeal | SN2 | FAIL",
                "102 | 10 | qcpp_manubaddeal | SN1 | PASS", "102 | 10 | qcpp_manubaddeal | SN2 | FAIL",
                "103 | 10 | qcpp_manubaddeal | SN7 | FAIL"), TestHost.rows("select h.fentryid, h.fbillid, h.fbilltype, e.fsnnumber,"
                + " e.finspecttype from t_sbs_billsqnrelation h join t_sbs_billsqnrelation_e e on e.fid = h.fid order by 1, e.fseq"));
        // Three heads means only one head was added, the one for 102.
        assertEquals(3, TestHost.rows("select fid from t_sbs_billsqnrelation").size());
    }

    @Test
    public void auditedSerialStatusesGoBackToTheReportAndTheSerialMasterForEachBillType() {
        // prepare runs inside the loop, so each entity starts from the same seed.
        for (String entity : new String[] {"qcpp_manuinspec", "qcpp_manubaddeal", "qcpp_urgentpass"}) {
            // Entry 101 points at object 700, entry 701, whose association names bill 10 and entry
            // 101 and whose source is entry 501 of bill 500. Head 1 holds that source's serials
            // with empty statuses, head 2 the bill's serials with statuses, and track 801 links
            // them to master rows 901 and 902.
            TestHost.prepare("insert into t_sbs_billsqnrelation (fid, fbillid, fentryid) values (1, 500, 501), (2, 10, 101);"
                    + "insert into t_sbs_billsqnrelation_e (fentryid, fid, fseq, fsnnumber, finspecttype) values"
                    + " (1, 1, 1, 'SN1', ''), (2, 1, 2, 'SN2', ''), (3, 2, 1, 'SN1', 'PASS'), (4, 2, 2, 'SN2', 'FAIL');"
                    + "insert into t_bd_snmainfile (fid, fnumber) values (901, 'SN1'), (902, 'SN2');"
                    + "insert into t_bd_snmovetrack (fid, fbillid, fbillentryid) values (801, 500, 501);"
                    + "insert into t_bd_snmovetrack_rel (fid, ftrackid, fsnmainfileid) values (1, 801, 901), (2, 801, 902);"
                    + "insert into t_qcbd_insobj_qcpp (fid, fsrcentitynumber, fsrcbillid, fsrcentryid) values (700, 'sfc_processreportbill', 500, 501);"
                    + "insert into t_qcbd_insobj_qcpp_e (fentryid, fid, fseq, fass_billid, fass_billentryid) values (701, 700, 1, '10', '101');"
                    + "insert into t_" + entity + " (fid) values (10);"
                    + "insert into t_" + entity + "_e (fentryid, fid, fseq, fchkobjid, fchkobjentryid) values (101, 10, 1, 700, 701)");
            CkSnHelper.writeBackSnCkStatus(TestHost.load(entity, 10L));
            assertEquals(entity, Arrays.asList("SN1 | PASS", "SN2 | FAIL"),
                    TestHost.rows("select fsnnumber, finspecttype from t_sbs_billsqnrelation_e where fid = 1 order by fseq"));
            assertEquals(entity, Arrays.asList("SN1 | PASS", "SN2 | FAIL"), TestHost.rows("select fnumber, fqcstatus from t_bd_snmainfile order by fid"));
        }
    }
}
