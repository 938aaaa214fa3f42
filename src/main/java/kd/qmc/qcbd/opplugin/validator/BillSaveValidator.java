/*
 * Save validation that reports materialentry lines missing a base-data value, with one message per
 * bill.
 */
package kd.qmc.qcbd.opplugin.validator;

import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @Description 单据保存校验：物料明细每行须录入物料
 */
public class BillSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        checkEntryFieldFilled("materialid", ResManager.loadKDString("第“%1$s”行，物料不能为空。",
                "BillSaveValidator_0", "qmc-qcbd-opplugin"));
    }

    /**
     * 物料明细中该字段为空的行，每张单据一条提示
     */
    protected void checkEntryFieldFilled(String fieldKey, String message) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            StringJoiner seqs = new StringJoiner(",");
            for (DynamicObject entry : dataEntity.getDataEntity().getDynamicObjectCollection("materialentry")) {
                // A field counts as empty when its base-data reference is null.
                if (entry.getDynamicObject(fieldKey) == null) {
                    seqs.add(entry.getString("seq"));
                }
            }
            if (seqs.length() > 0) {
                addErrorMessage(dataEntity, String.format(message, seqs));
            }
        }
    }
}
