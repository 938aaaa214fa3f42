/*
 * Saves and submits qcpp_urgentpass bills seeded from urgentpass-save.sql and checks the base unit
 * and base quantity stored on bill 10's entries. With interfacecheck set to true, save fills those
 * fields for bill 10 and refuses bill 20 for entries lacking material or unit. Without that
 * option, entries are stored as given. The last test drives the plug-in directly to see which
 * fields it asks for.
 */
package kd.qmc.qcbd.opplugin.urgentpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.qmc.qcbd.opplugin.TestHost;

public class UrgentPassSaveOpTest {
    private static final String ROWS = "select fentryid, fbaseunit, fbaseqty from t_qcpp_urgentpass_e where fid = 10 order by fseq";

    @Before
    public void seed() throws Exception {
        TestHost.prepare(TestHost.example("urgentpass-save.sql"));
    }

    @Test
    public void interfaceSaveFillsBaseUnitAndQuantityAndStopsRowsWithoutMaterialOrUnit() {
        OperationResult result = TestHost.run("qcpp_urgentpass", "save", TestHost.option("interfacecheck", "true"), 10L, 20L);
        assertEquals(Collections.singletonList(10L), result.getSuccessPkIds());
        assertEquals(Arrays.asList("20: 第“1”行，物料不能为空。", "20: 第“2”行，计量单位不能为空。"), result.getMessages());
        // Compared with the submit test, entries 11 to 13 gain unit 1, entries 11 and 12 also gain
        // a quantity, and entry 14 is unchanged.
        assertEquals(Arrays.asList("11 | 1 | 5", "12 | 1 | 24", "13 | 1 | 0", "14 | 1 | 7"), TestHost.rows(ROWS));
    }

    @Test
    public void withoutInterfaceCheckRowsAreStoredAsGiven() {
        assertTrue(TestHost.run("qcpp_urgentpass", "submit", OperateOption.create(), 10L).isSuccess());
        assertEquals(Arrays.asList("11 | 0 | 0", "12 | 1 | 0", "13 | 0 | 0", "14 | 1 | 7"), TestHost.rows(ROWS));
    }

    @Test
    public void sourceFieldsAreRequestedOnlyWhenNotOperatingOnTheList() {
        for (String onList : new String[] {"false", "true"}) {
            Map<String, Object> meta = new HashMap<>();
            meta.put("type", "save");
            UrgentPassSaveOp op = new UrgentPassSaveOp();
            // The plug-in is set up by hand with the save type and the operateonlist option and
            // then asked for its fields. srcbillid must be requested only when the option is
            // false.
            op.initialize(EntityMetadataCache.getDataEntityType("qcpp_urgentpass"), meta, TestHost.option("operateonlist", onList), null);
            PreparePropertysEventArgs e = new PreparePropertysEventArgs();
            op.onPreparePropertys(e);
            assertEquals(onList, "false".equals(onList), e.getFieldKeys().contains("srcbillid"));
        }
    }
}
