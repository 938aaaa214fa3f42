/*
 * Checks that auditing inspection standard 1, seeded from inspectstd-audit.sql before each test,
 * appends the standard's missing rows to the flagged scheme entries and sets the standard's status
 * to C, and that a second audit appends nothing.
 */
package kd.qmc.qcbd.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;

public class InspectStandardAuditOpTest {
    /**
     * Rows come back ordered by fdetailid, so the expected lists are compared in that order.
     */
    private static final String SCHEME_ROWS = "select fentryid, fstdentryid, fseq, fimportseq from t_qcbd_schemeproj order by fdetailid";

    @Before
    public void seed() throws Exception {
        TestHost.prepare(TestHost.example("inspectstd-audit.sql"));
    }

    @Test
    public void auditAddsTheMissingStandardRowsToFlaggedSchemeEntriesOnly() {
        assertTrue(TestHost.run("qcbd_inspectstd", "audit", OperateOption.create(), 1L).isSuccess());
        assertEquals(Arrays.asList("1001 | 11 | 1 | 1", "1001 | 12 | 2 | 2", "1001 | 13 | 3 | 3"), TestHost.rows(SCHEME_ROWS));
        assertEquals(Arrays.asList("C"), TestHost.rows("select fbillstatus from t_qcbd_inspectstd where fid = 1"));
    }

    @Test
    public void auditingAgainAddsNothing() {
        TestHost.run("qcbd_inspectstd", "audit", OperateOption.create(), 1L);
        TestHost.run("qcbd_inspectstd", "audit", OperateOption.create(), 1L);
        // Three rows after two audits is the count the single-audit test expects, so the second
        // audit added no rows.
        assertEquals(3, TestHost.rows(SCHEME_ROWS).size());
    }
}
