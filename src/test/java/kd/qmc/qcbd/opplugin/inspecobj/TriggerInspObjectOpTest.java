/*
 * Saves, submits and deletes qcpp_manuinspec bills seeded from inspobj-save.sql and checks,
 * through one join, the inspection-object association rows they leave. Save links each entry to
 * the object of its source entry. A second save does not duplicate rows, and Option_DeleteAssID
 * names bills whose rows are dropped. An entry without a source stops the save with nothing
 * stored, and so does an unaudited upstream bill while checksbillstatus is on.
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

public class TriggerInspObjectOpTest {
    /** Per association row: the bill entry pointing at it, the object's source entry, the bill and entry it names. */
    private static final String LINKS = "select e.fentryid, o.fsrcentryid, a.fass_entity, a.fass_billid, a.fass_billentryid"
            + " from t_qcbd_insobj_qcpp_e a join t_qcbd_insobj_qcpp o on o.fid = a.fid"
            + " left join t_qcpp_manuinspec_e e on e.fchkobjentryid = a.fentryid and e.fchkobjid = a.fid order by 3, 4, 5";
    /**
     * Entry 101 of bill 10 is linked to the object whose source entry is 501.
     */
    private static final String ROW_101 = "101 | 501 | qcpp_manuinspec | 10 | 101";
    private static final String ROW_102 = "102 | 502 | qcpp_manuinspec | 10 | 102";

    private static String seed() throws Exception {
        return TestHost.example("inspobj-save.sql");
    }

    @Test
    public void saveLinksEachEntryToTheInspectionObjectOfItsSource() throws Exception {
        TestHost.prepare(seed());
        assertTrue(TestHost.run("qcpp_manuinspec", "save", OperateOption.create(), 10L).isSuccess());
        assertEquals(Arrays.asList(ROW_101, ROW_102), TestHost.rows(LINKS));
        // The object for source entry 501 is shown by its id 700. The other object's id is not
        // fixed by the test, so the case expression shows its source entry 502 instead.
        assertEquals(Arrays.asList("700 | 10 | 101", "502 | 10 | 102"),
                TestHost.rows("select case when fsrcentryid = 501 then fid else fsrcentryid end, fsbillid, fsbillentryid from t_qcbd_insobj_qcpp order by 1 desc"));
    }

    @Test
    public void savingAgainKeepsOneRowPerEntryAndDropsTheRowsOfTheBillsNamedByTheOption() throws Exception {
        // Row 7001 ties bill 30 to object 700. The second save passes bill 30 as the text [30] in
        // Option_DeleteAssID, and the row must be gone afterwards.
        TestHost.prepare(seed() + "insert into t_qcbd_insobj_qcpp_e (fentryid, fid, fseq, fass_entity, fass_billid, fass_billentryid)"
                + " values (7001, 700, 1, 'qcpp_manuinspec', '30', '301')");
        TestHost.run("qcpp_manuinspec", "save", OperateOption.create(), 10L);
        TestHost.run("qcpp_manuinspec", "save", TestHost.option("Option_DeleteAssID", "[30]"), 10L);
        // Two saves still give exactly two rows, one for each entry.
        assertEquals(Arrays.asList(ROW_101, ROW_102), TestHost.rows(LINKS));
    }

    @Test
    public void anEntryWithoutSourceStopsTheOperationAndNothingIsStored() throws Exception {
        TestHost.prepare(seed());
        // Bill 20 has no source on its second row. The message names that row, and the operation
        // stores nothing, bill 10 included.
        OperationResult result = TestHost.run("qcpp_manuinspec", "save", OperateOption.create(), 10L, 20L);
        assertEquals(Collections.singletonList("第2行没有来源单据，不能生成检验对象。"), result.getMessages());
        assertEquals(Collections.emptyList(), TestHost.rows(LINKS));
        // fchkobjid stays 0 in every entry, so no entry was linked.
        assertEquals(Collections.singletonList("0"), TestHost.rows("select distinct fchkobjid from t_qcpp_manuinspec_e"));
    }

    @Test
    public void submitLinksFromTheFormButNotFromTheList() throws Exception {
        TestHost.prepare(seed());
        // operateonlist decides whether submit does the linking: with true no rows appear, and
        // with false both entries are linked.
        TestHost.run("qcpp_manuinspec", "submit", TestHost.option("operateonlist", "true"), 10L);
        assertEquals(Collections.emptyList(), TestHost.rows(LINKS));
        TestHost.run("qcpp_manuinspec", "submit", TestHost.option("operateonlist", "false"), 10L);
        assertEquals(Arrays.asList(ROW_101, ROW_102), TestHost.rows(LINKS));
    }

    @Test
    public void deleteRemovesTheAssociationRowsOfTheDeletedBillsOnly() throws Exception {
        TestHost.prepare(seed() + "insert into t_qcbd_insobj_qcpp_e (fentryid, fid, fseq, fass_entity, fass_billid, fass_billentryid)"
                + " values (7001, 700, 1, 'qcpp_manuinspec', '10', '101'), (7002, 700, 2, 'qcpp_manubaddeal', '10', '101')");
        assertTrue(TestHost.run("qcpp_manuinspec", "delete", OperateOption.create(), 10L).isSuccess());
        assertEquals(Collections.singletonList("null | 501 | qcpp_manubaddeal | 10 | 101"), TestHost.rows(LINKS));
    }

    @Test
    public void upstreamBillsMustBeAuditedWhenTheCheckIsOn() throws Exception {
        // Turning status C into B on the row holding 'RPT-500' makes the upstream bill unaudited.
        // The replaced text must match the seed file exactly, or the test silently runs on audited
        // data.
        String unaudited = seed().replace("'RPT-500', 'C'", "'RPT-500', 'B'");
        System.setProperty("checksbillstatus", "true");
        try {
            TestHost.prepare(unaudited);
            OperationResult result = TestHost.run("qcpp_manuinspec", "save", OperateOption.create(), 10L);
            assertEquals(Collections.singletonList("当前单据对应的上游单据未审核。"), result.getMessages());
            assertEquals(Collections.emptyList(), TestHost.rows(LINKS));
            // With the audited seed the same save passes, so the refusal comes from the upstream
            // status alone.
            TestHost.prepare(seed());
            assertTrue(TestHost.run("qcpp_manuinspec", "save", OperateOption.create(), 10L).isSuccess());
            // Either property, suffixed with the entity name, switches the check off for that
            // entity even while checksbillstatus is true. Each one is cleared before the next is
            // tried.
            for (String skip : new String[] {"ignoresbillstatus_S.qcpp_manuinspec", "entity_ignore_savecheck.qcpp_manuinspec"}) {
                System.setProperty(skip, "true");
                TestHost.prepare(unaudited);
                assertTrue(skip, TestHost.run("qcpp_manuinspec", "save", OperateOption.create(), 10L).isSuccess());
                System.clearProperty(skip);
            }
        } finally {
            System.clearProperty("checksbillstatus");
        }
    }
}
