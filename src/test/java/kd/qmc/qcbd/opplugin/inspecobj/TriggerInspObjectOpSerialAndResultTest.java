/*
 * Runs save, submit, audit and unaudit on qcpp_manubaddeal bill 10, seeded from sn-baddeal.sql
 * plus SQL added by each test. It checks the bill's serial rows, the statuses written back
 * upstream, the result-processing log and the event sent on audit. The log tests set
 * trigger_inspresult_excute to true. Depending on a system property, the result becomes an event
 * with a P log row or is handled at once. Unaudit is refused while an audit result is still
 * processing, and a failed unaudit leaves the association status and the log unchanged.
 */
package kd.qmc.qcbd.opplugin.inspecobj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.qmc.qcbd.opplugin.TestHost;

public class TriggerInspObjectOpSerialAndResultTest {
    /** {10={102=101}}: row 102 of bill 10 was split from row 101. */
    private static final String SPLIT = "rO0ABXNyABFqYXZhLnV0aWwuSGFzaE1hcAUH2sHDFmDRAwACRgAKbG9hZEZhY3RvckkACXRocmVzaG9sZHhwP0AAAAAAAAx3CAAAABAAAAABc3IADmphd"
            + "mEubGFuZy5Mb25nO4vkkMyPI98CAAFKAAV2YWx1ZXhyABBqYXZhLmxhbmcuTnVtYmVyhqyVHQuU4IsCAAB4cAAAAAAAAAAKc3EAfgAAP0AAAAAAAAx3CAAAABAAAAA"
            + "Bc3EAfgACAAAAAAAAAGZzcQB+AAIAAAAAAAAAZXh4";
    /**
     * Each serial of bill 10 as entry id and serial number, ordered so that entry 101 is listed
     * before 102.
     */
    private static final String BILL_SERIALS = "select h.fentryid, e.fsnnumber from t_sbs_billsqnrelation h"
            + " join t_sbs_billsqnrelation_e e on e.fid = h.fid where h.fbillid = 10 order by 1, 2";
    /**
     * Puts the bill and every association row in status C before an unaudit test, the state the
     * audit test shows an audit leaves.
     */
    private static final String AUDITED = "update t_qcpp_manubaddeal set fbillstatus = 'C'; update t_qcbd_insobj_qcpp_e set fass_billstatus = 'C';";
    private static final String ASS_STATUS = "select distinct fass_billstatus from t_qcbd_insobj_qcpp_e";
    /**
     * Ordered by start time, so a seeded older row comes before the row the operation writes.
     */
    private static final String LOGS = "select foperation, ffeedback_status from t_qcbd_inspresprolog order by fprocessstartdate";

    private static void prepare(String extraSql) throws Exception {
        TestHost.prepare(TestHost.example("sn-baddeal.sql") + extraSql);
    }

    @Test
    public void savingABadDealDropsTheSerialsThatPassedOnTheSource() throws Exception {
        prepare("");
        assertTrue(TestHost.run("qcpp_manubaddeal", "save", OperateOption.create(), 10L).isSuccess());
        assertEquals(Arrays.asList("101 | SN2", "101 | SN3"), TestHost.rows(BILL_SERIALS));
    }

    @Test
    public void saveWithTheSplitMapAndFormSubmitCopySerialsToTheSplitRow() throws Exception {
        for (String opKey : new String[] {"save", "submit"}) {
            // The seed is reloaded on each pass, so submit does not see the rows that save copied.
            prepare("");
            assertTrue(opKey, TestHost.run("qcpp_manubaddeal", opKey, TestHost.option("billIdNewSeqSaveSeqMap", SPLIT), 10L).isSuccess());
            // Entry 102 gets the same SN2 and SN3 that 101 holds, the copy the SPLIT map asks for.
            assertEquals(opKey, Arrays.asList("101 | SN2", "101 | SN3", "102 | SN2", "102 | SN3"), TestHost.rows(BILL_SERIALS));
        }
    }

    @Test
    public void auditWritesTheSerialStatusesBackToTheReportAndTheSerialMaster() throws Exception {
        prepare("");
        assertTrue(TestHost.run("qcpp_manubaddeal", "audit", OperateOption.create(), 10L).isSuccess());
        // SN1 keeps an empty status, which rows shows as nothing after the separator.
        assertEquals(Arrays.asList("SN1 | ", "SN2 | FAIL", "SN3 | PASS"),
                TestHost.rows("select fsnnumber, finspecttype from t_sbs_billsqnrelation_e where fid = 1 order by 1"));
        assertEquals(Arrays.asList("SN1 | ", "SN2 | FAIL", "SN3 | PASS"), TestHost.rows("select fnumber, fqcstatus from t_bd_snmainfile order by 1"));
    }

    @Test
    public void auditRecordsTheResultAndSendsItToTheEventCentre() throws Exception {
        // The seeded unaudit row started 300 seconds ago with status P. After the audit it reads
        // U, and the new audit row takes P.
        prepare("insert into t_qcbd_inspresprolog (fid, fbillentity, fbillid, foperation, ffeedback_status, fprocessstartdate)"
                + " values (1, 'qcpp_manubaddeal', 10, 'unaudit', 'P', dateadd(second, -300, localtimestamp));");
        assertTrue(TestHost.run("qcpp_manubaddeal", "audit", TestHost.option("trigger_inspresult_excute", "true"), 10L).isSuccess());
        assertEquals(Arrays.asList("unaudit | U", "audit | P"), TestHost.rows(LOGS));
        assertEquals(Collections.singletonList("C"), TestHost.rows(ASS_STATUS));
        String payload = TestHost.rows("select fpayload from t_evt_event where fevent = 'qcbd_inspresult'").get(0);
        // The payload is checked as text for the bill id list and processor E. It is not parsed.
        assertTrue(payload, payload.contains("\"billids\":[10]") && payload.contains("\"processor\":\"E\""));
    }

    @Test
    public void withoutTheEventCentreTheResultIsHandledAtOnce() throws Exception {
        // The property name ends in .qcpp, and the finally block clears it so later tests go back
        // to the event table.
        System.setProperty("dealInspResultWithoutEventCent.qcpp", "true");
        try {
            prepare(AUDITED);
            assertTrue(TestHost.run("qcpp_manubaddeal", "unaudit", TestHost.option("trigger_inspresult_excute", "true"), 10L).isSuccess());
            // Log status S and association status A show that the unaudit result was handled
            // within the operation, with no event written.
            assertEquals(Collections.singletonList("unaudit | S"), TestHost.rows(LOGS));
            assertEquals(Collections.singletonList("A"), TestHost.rows(ASS_STATUS));
            assertEquals(Collections.emptyList(), TestHost.rows("select fid from t_evt_event"));
        } finally {
            System.clearProperty("dealInspResultWithoutEventCent.qcpp");
        }
    }

    @Test
    public void aResultStillProcessingRefusesTheUnaudit() throws Exception {
        // The audit row starts now with status P, so it still counts as processing when the
        // unaudit runs.
        prepare(AUDITED + "insert into t_qcbd_inspresprolog (fid, fbillentity, fbillid, foperation, ffeedback_status, fprocessstartdate)"
                + " values (1, 'qcpp_manubaddeal', 10, 'audit', 'P', localtimestamp);");
        OperationResult result = TestHost.run("qcpp_manubaddeal", "unaudit", TestHost.option("trigger_inspresult_excute", "true"), 10L);
        assertEquals(Collections.singletonList("10: 检验结果正在处理中，请稍后再试。"), result.getMessages());
        assertEquals(Collections.singletonList("C"), TestHost.rows(ASS_STATUS));
    }

    @Test
    public void aFailedUnauditPutsTheAssociationStatusBack() throws Exception {
        // The check constraint makes the database reject status A, so the unaudit fails when it
        // writes the bill.
        prepare(AUDITED + "alter table t_qcpp_manubaddeal add constraint stays_audited check (fbillstatus <> 'A');");
        assertTrue(!TestHost.run("qcpp_manubaddeal", "unaudit", TestHost.option("trigger_inspresult_excute", "true"), 10L).isSuccess());
        // C again means the association status change made for the unaudit was undone, and no log
        // row was left behind.
        assertEquals(Collections.singletonList("C"), TestHost.rows(ASS_STATUS));
        assertEquals(Collections.emptyList(), TestHost.rows(LOGS));
    }
}
