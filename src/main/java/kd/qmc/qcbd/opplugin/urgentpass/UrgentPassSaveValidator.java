/*
 * Requires a unit on every materialentry line. Overriding validate replaces the parent's material
 * check.
 */
package kd.qmc.qcbd.opplugin.urgentpass;

import kd.bos.dataentity.resource.ResManager;
import kd.qmc.qcbd.opplugin.validator.BillSaveValidator;

/**
 * @Description 紧急放行保存校验：物料明细每行须录入计量单位
 */
public class UrgentPassSaveValidator extends BillSaveValidator {
    @Override
    public void validate() {
        checkEntryFieldFilled("unit", ResManager.loadKDString("第“%1$s”行，计量单位不能为空。",
                "UrgentPassSaveValidator_0", "qmc-qcbd-opplugin"));
    }
}
