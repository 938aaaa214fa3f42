/*
 * Submits bills 10 and 20 of three entities whose entries point at upstream entry 501, then checks
 * the serial validator's messages. Each seed is built from RELATIONS, completed with the tested
 * bills' serial rows, and from entries, which inserts both bills in status A. The tests cover
 * serials absent upstream, counts that differ from base quantities, serials repeated within one
 * report order and operation, and unsaved entries.
 */
package kd.qmc.qcbd.opplugin.validator;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.qmc.qcbd.opplugin.TestHost;

public class InspectSnValidatorTest {
    /** Upstream report entry 501 of bill 500 holds SN1 to SN3; relation heads 3 to 5 belong to the tested bills. */
    private static final String RELATIONS = "insert into t_sbs_billsqnrelation (fid, fbillid, fentryid) values"
            + " (1, 500, 501), (3, 10, 101), (4, 20, 201), (5, 20, 202);"
            + "insert into t_sbs_billsqnrelation_e (fentryid, fid, fseq, fsnnumber, finspecttype) values"
            + " (1, 1, 1, 'SN1', ''), (2, 1, 2, 'SN2', ''), (3, 1, 3, 'SN3', ''),";

    /**
     * Entities whose name ends in apply get no fsrcbillentity update, while the others have it set
     * to sfc_processreportbill on every entry. rows must give one value for each fixed column and
     * each extra column.
     */
    private static String entries(String entity, String columns, String rows) {
        return "insert into t_" + entity + " (fid, fbillstatus) values (10, 'A'), (20, 'A');"
                + "insert into t_" + entity + "_e (fentryid, fid, fseq, fsrcbillid, fsrcbillentryid, freporderno, fprocessseq, foperationno"
                + columns + ") values " + rows + (entity.endsWith("apply") ? "" : ";update t_" + entity + "_e set fsrcbillentity = 'sfc_processreportbill'");
    }

    @Test
    public void submitPassesGoodSerialsAndStopsABillWithSerialsOutsideUpstreamMiscountedOrRepeated() {
        // Bill 20 row 1 holds SN9, which is absent upstream, and one PASS against a qualified
        // quantity of 2. Row 2 holds SN3 twice under process 1 and operation 10. Bill 20 fails
        // three ways, while bill 10's counts match.
        TestHost.prepare(RELATIONS + " (5, 3, 1, 'SN1', 'PASS'), (6, 3, 2, 'SN2', 'FAIL'),"
                + " (7, 4, 1, 'SN9', 'PASS'), (8, 5, 1, 'SN3', 'PASS'), (9, 5, 2, 'SN3', 'FAIL');"
                + entries("qcpp_manuinspec", ", fbasequaliqty, fbaseunqlyqty", "(101, 10, 1, 500, 501, 'R1', '1', '10', 1, 1),"
                + " (201, 20, 1, 500, 501, 'R2', '1', '10', 2, 0), (202, 20, 2, 500, 501, 'R2', '1', '10', 1, 1)"));
        OperationResult result = TestHost.run("qcpp_manuinspec", "submit", OperateOption.create(), 10L, 20L);
        assertEquals(Collections.singletonList(10L), result.getSuccessPkIds());
        assertEquals(Arrays.asList("20: 第“1”行,存在上游单据不包含的序列号。",
                "20: 第“1”行，录入的序列号检验状态，其数量与物料行对应的合格或不合格基本数量不一致。",
                "20: 工序序列“1”工序号“10”存在重复的序列号。"), result.getMessages());
        // Only the bill that passed moves to B.
        assertEquals(Arrays.asList("10 | B", "20 | A"), TestHost.rows("select fid, fbillstatus from t_qcpp_manuinspec order by fid"));
    }

    @Test
    public void badDealCountsTheSerialsOfTheStatusMappedFromTheHandlingMethod() {
        // The map turns handling method R into FAIL, so only FAIL serials count against fbaseqty.
        // Entry 201 has one FAIL for quantity 2, while 202 has only a PASS for quantity 0, which
        // still matches.
        TestHost.prepare(RELATIONS + " (5, 3, 1, 'SN1', 'FAIL'), (6, 4, 1, 'SN2', 'FAIL'), (7, 5, 1, 'SN3', 'PASS');"
                + "insert into t_bos_entityobject (fid, fnumber) values (1, 'qcpp_manubaddeal');"
                + "insert into t_mpdm_snsta_map (fid, fbizentity, ffieldkey) values (1, 1, 'handmethed');"
                + "insert into t_mpdm_snsta_map_e (fentryid, fid, fseq, ffieldvalue, fsnstavalue) values (1, 1, 1, 'R', 'FAIL');"
                + entries("qcpp_manubaddeal", ", fhandmethed, fbaseqty", "(101, 10, 1, 500, 501, 'R1', '1', '10', 'R', 1),"
                + " (201, 20, 1, 500, 501, 'R2', '1', '10', 'R', 2), (202, 20, 2, 500, 501, 'R2', '1', '10', 'R', 0)"));
        OperationResult result = TestHost.run("qcpp_manubaddeal", "submit", OperateOption.create(), 10L, 20L);
        assertEquals(Collections.singletonList("20: 第“1”行，录入的序列号检验状态，其数量与物料行对应处理方式的基本数量不一致。"), result.getMessages());
    }

    @Test
    public void aSerialRepeatedWithinAReportOrderWithoutOperationStopsEveryBillOfThatOrder() {
        // Bills 10 and 20 both use SN1 on report order R1 with no operation, so both are refused.
        // SN2 on R3 is not a repeat.
        TestHost.prepare(RELATIONS + " (5, 3, 1, 'SN1', ''), (6, 4, 1, 'SN1', ''), (7, 5, 1, 'SN2', '');"
                + entries("qcpp_manuinspecapply", ", fbaseqty", "(101, 10, 1, 500, 501, 'R1', '', '', 5),"
                + " (201, 20, 1, 500, 501, 'R1', '', '', 5), (202, 20, 2, 500, 501, 'R3', '', '', 5)"));
        OperationResult result = TestHost.run("qcpp_manuinspecapply", "submit", OperateOption.create(), 10L, 20L);
        assertEquals(new HashSet<>(Arrays.asList("10: 存在重复的序列号。", "20: 存在重复的序列号。")), new HashSet<>(result.getMessages()));
    }

    @Test
    public void unsavedEntriesAreNamed() {
        TestHost.prepare(RELATIONS + " (5, 3, 1, 'SN1', 'PASS');"
                + entries("qcpp_manuinspec", ", fbasequaliqty", "(101, 10, 1, 500, 501, 'R1', '1', '10', 1)"));
        DynamicObject[] bills = TestHost.load("qcpp_manuinspec", 10L);
        // The added entry has seq 2 but has never been saved, and the submit must name it by that
        // seq.
        bills[0].getDynamicObjectCollection("matintoentity").addNew().set("seq", 2);
        OperationResult result = OperationServiceHelper.executeOperate("submit", "qcpp_manuinspec", bills, OperateOption.create());
        assertEquals(Collections.singletonList("10: 单据包含序列号控制，存在分录行“2”未保存，请先保存后再提交。"), result.getMessages());
    }
}
