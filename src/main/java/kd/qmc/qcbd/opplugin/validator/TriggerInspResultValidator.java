/*
 * Blocks audit and unaudit of a bill while its newest inspection-result log row is still
 * processing within the effective window. Other operations pass.
 */
package kd.qmc.qcbd.opplugin.validator;

import java.util.Date;
import java.util.Iterator;

import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.qmc.qcbd.business.commonmodel.helper.inspres.InspectResultProcessLogHelper;
import kd.qmc.qcbd.common.constant.inspres.InspectResProLogConst;

/**
 * @Description 审核、反审核时，单据最新的检验结果记录仍在处理中则不允许操作
 */
public class TriggerInspResultValidator extends AbstractValidator {
    @Override
    public void validate() {
        if (!"audit".equals(getOperateKey()) && !"unaudit".equals(getOperateKey())) {
            return;
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            QFilter filter = new QFilter("billentity", "=", getEntityKey());
            filter.and("billid", "=", dataEntity.getDataEntity().getPkValue());
            // Rows are sorted by start date descending, so the first row is the newest. A bill
            // with no rows passes.
            Iterator<Row> logs = QueryServiceHelper.queryDataSet(getClass().getSimpleName(), InspectResProLogConst.ENTITY,
                    "feedback_status,processstartdate", filter.toArray(), "processstartdate desc").iterator();
            Row newest = logs.hasNext() ? logs.next() : null;
            // A processing row older than the window no longer blocks. For example, with 60
            // seconds, a row started 90 seconds ago lets the operation proceed.
            if (newest != null && InspectResProLogConst.STATUS_PROCESSING.equals(newest.getString("feedback_status"))
                    && !InspectResultProcessLogHelper.processDateLegal((Date) newest.get("processstartdate"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("检验结果正在处理中，请稍后再试。",
                        "TriggerInspResultValidator_0", "qmc-qcbd-opplugin"));
            }
        }
    }
}
