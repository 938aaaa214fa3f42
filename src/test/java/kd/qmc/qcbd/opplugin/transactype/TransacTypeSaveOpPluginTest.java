/*
 * Saves transaction types 1 and 2 in one operation and checks that fmatchmattype is recomputed
 * from each type's dimension entries, overriding the stored value.
 */
package kd.qmc.qcbd.opplugin.transactype;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.qmc.qcbd.opplugin.TestHost;

public class TransacTypeSaveOpPluginTest {
    @Test
    public void saveSetsMatchMatTypeOnlyWhenTheMaterialTypeDimensionIsChosen() {
        // Type 1 starts false but has an entry for the dimension numbered mattype. Type 2 starts
        // true with only the lot dimension. Both values must flip.
        TestHost.prepare("insert into t_qcbd_matchdimension (fid, fnumber) values (1599303399160004608, 'mattype'), (7, 'lot');"
                + "insert into t_qcbd_transactype (fid, fnumber, fmatchmattype) values (1, 'TT-1', false), (2, 'TT-2', true);"
                + "insert into t_qcbd_transactype_dimen (fentryid, fid, fseq, ffbasedataid) values"
                + " (11, 1, 1, 7), (12, 1, 2, 1599303399160004608), (21, 2, 1, 7)");
        TestHost.run("qcbd_transactype", "save", OperateOption.create(), 1L, 2L);
        assertEquals(Arrays.asList("1 | true", "2 | false"), TestHost.rows("select fid, fmatchmattype from t_qcbd_transactype order by fid"));
    }
}
