/*
 * Before a transaction type is saved, sets its matchmattype flag from its promatchdimen
 * multi-select: the flag is true only when the selected ids include one fixed dimension id, and
 * false otherwise. onPreparePropertys loads both fields so that the save pass can read and write
 * them.
 */
package kd.qmc.qcbd.opplugin.transactype;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;

/**
 * @Description 事务类型保存op插件
 */
public class TransacTypeSaveOpPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("promatchdimen");
        e.getFieldKeys().add("matchmattype");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // Collects the ids of the selected promatchdimen entries into a set. The flag is
            // rewritten on every save, so removing that dimension also clears the flag.
            Set<Long> promatchDimens = DynamicObjDataUtil.getDataModelMulbasedataIds(dataEntity.getDynamicObjectCollection("promatchdimen"));
            //匹配维度包含指定维度时勾选matchmattype
            if (promatchDimens.contains(1599303399160004608L)){
                dataEntity.set("matchmattype", true);
            }else {
                dataEntity.set("matchmattype", false);
            }
        }
    }
}
