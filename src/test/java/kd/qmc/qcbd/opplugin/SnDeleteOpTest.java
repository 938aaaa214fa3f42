/*
 * Deletes bills 10 and 20 of qcpp_manuinspec in one operation and checks that bill 30 remains and
 * that only the serial-relation rows tied to the deleted bills are removed.
 */
package kd.qmc.qcbd.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;

public class SnDeleteOpTest {
    @Test
    public void deletingBillsRemovesTheirSerialRelationsOnly() throws Exception {
        TestHost.prepare(TestHost.example("sn-delete.sql"));
        assertTrue(TestHost.run("qcpp_manuinspec", "delete", OperateOption.create(), 10L, 20L).isSuccess());
        assertEquals(Collections.singletonList("30"), TestHost.rows("select fid from t_qcpp_manuinspec"));
        // Head 4 survives although its bill id is 10, because its bill type is another entity, so
        // relations are matched by type and id together.
        assertEquals(Arrays.asList("3 | qcpp_manuinspec | 30", "4 | qcpp_manubaddeal | 10"),
                TestHost.rows("select fid, fbilltype, fbillid from t_sbs_billsqnrelation order by fid"));
        // The entry table is checked too, so the delete must remove relation entries along with
        // their heads.
        assertEquals(Arrays.asList("4", "5"), TestHost.rows("select fentryid from t_sbs_billsqnrelation_e order by fentryid"));
    }
}
