/*
 * Runs manualhandle on log records seeded from inspresult-manualhandle.sql and checks which ones
 * the validator refuses. Record 1 is refused for its status, record 2 because it is still
 * processing inside the time window, and records 3 and 4 pass.
 */
package kd.qmc.qcbd.opplugin.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.qmc.qcbd.opplugin.TestHost;

public class InspResultFeedBackValidatorTest {
    @Before
    public void seed() throws Exception {
        TestHost.prepare(TestHost.example("inspresult-manualhandle.sql"));
    }

    @Test
    public void manualHandlingRefusesSupersededRecordsAndRecordsStillInTheWindow() {
        OperationResult result = TestHost.run("qcbd_inspresprolog", "manualhandle", OperateOption.create(), 1L, 2L, 3L, 4L);
        assertEquals(Arrays.asList(3L, 4L), result.getSuccessPkIds());
        assertEquals("1: 不允许手工处理“失效”状态的记录。", result.getMessages().get(0));
        // The remaining wait is matched as 50 or 49 seconds, since time passes between seeding and
        // validation.
        assertTrue(result.getMessages().get(1), result.getMessages().get(1).matches("2: 检验结果状态为“处理中”，请(50|49)秒钟后再试。"));
    }

    @Test
    public void theWindowComesFromTheSystemProperty() {
        // A 5-second window lets record 2 through, so the seeded record must already be older than
        // 5 seconds.
        System.setProperty("inspresult_effective_seconds", "5");
        try {
            OperationResult result = TestHost.run("qcbd_inspresprolog", "manualhandle", OperateOption.create(), 2L);
            assertTrue(result.getMessages().toString(), result.isSuccess());
        } finally {
            System.clearProperty("inspresult_effective_seconds");
        }
    }
}
