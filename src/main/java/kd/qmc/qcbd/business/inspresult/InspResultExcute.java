/*
 * Keeps the status on inspection-object link rows in step with their bills across an unaudit.
 * Before the operation, the rows of each bill are set to A in a new transaction, and the bill ids
 * are kept in an option variable. After the operation, the stored status of each successful bill
 * is copied onto its rows. On rollback, the kept ids are used to restore the rows from the bills'
 * stored status.
 */
package kd.qmc.qcbd.business.inspresult;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @Description 检验对象关联行的单据状态与单据保持一致
 */
public class InspResultExcute {
    /**
     * 反审核前记下的单据id
     */
    private static final String KEPT_BILLIDS = "trigger_kept_billids";
    /**
     * The bill type whose name tags link rows in ass_entity and whose records supply billstatus.
     */
    private final MainEntityType billEntityType;

    public InspResultExcute(MainEntityType billEntityType) {
        this.billEntityType = billEntityType;
    }

    /**
     * 反审核前：关联行立即（独立事务）置为A，并记下单据id
     */
    public void mainBeforeExecuteResOperationTransaction(BeforeOperationArgs e, AbstractOperationServicePlugIn plugin) {
        Map<String, String> statusByBillId = new HashMap<>();
        // Keys are string ids so that they match the string ass_billid values.
        Arrays.stream(e.getDataEntities()).forEach(bill -> statusByBillId.put(String.valueOf(bill.getPkValue()), "A"));
        // Stored as a JSON array, for example ["1001","1002"], so that mainRollbackResOperation
        // can read the ids back.
        plugin.getOption().setVariableValue(KEPT_BILLIDS, JSON.toJSONString(statusByBillId.keySet()));
        // The update runs in a new transaction, separate from the operation's own.
        try (TXHandle tx = TX.requiresNew()) {
            setAssBillStatus(statusByBillId);
        }
    }

    /**
     * 操作完成后：成功单据的状态写到关联行
     */
    public void mainAfterExecuteOperationTransaction(AbstractOperationServicePlugIn plugin) {
        // Only successful bills are re-read here, so a failed bill's rows keep the A written
        // before the operation.
        writeStoredStatus(plugin.getOperationResult().getSuccessPkIds());
        plugin.getOption().setVariableValue("trigger_after_execute", "true");
    }

    /**
     * 操作未完成：记下的单据按已保存的状态恢复关联行
     */
    public void mainRollbackResOperation(AbstractOperationServicePlugIn plugin) {
        // The value is empty when the before step never ran, and then nothing is restored.
        String billIds = plugin.getOption().getVariableValue(KEPT_BILLIDS, "");
        if (!StringUtils.isEmpty(billIds)) {
            writeStoredStatus(JSON.parseArray(billIds));
        }
    }

    private void writeStoredStatus(Collection<Object> billIds) {
        Map<String, String> statusByBillId = new HashMap<>();
        // Bills are re-read from the database, so the status written is the stored one.
        for (DynamicObject bill : QueryServiceHelper.query(billEntityType.getName(), "id,billstatus",
                new QFilter("id", "in", billIds).toArray())) {
            statusByBillId.put(bill.getString("id"), bill.getString("billstatus"));
        }
        setAssBillStatus(statusByBillId);
    }

    private void setAssBillStatus(Map<String, String> statusByBillId) {
        QFilter filter = new QFilter("entryentity.ass_entity", "=", billEntityType.getName());
        filter.and("entryentity.ass_billid", "in", statusByBillId.keySet());
        DynamicObject[] inspObjects = BusinessDataServiceHelper.load("qcbd_insobj_qcpp", "entryentity.ass_billstatus", filter.toArray());
        for (DynamicObject inspObject : inspObjects) {
            for (DynamicObject row : inspObject.getDynamicObjectCollection("entryentity")) {
                String status = statusByBillId.get(row.getString("ass_billid"));
                // Each row is checked again because a loaded object may also hold rows of other
                // bills or forms.
                if (status != null && billEntityType.getName().equals(row.getString("ass_entity"))) {
                    row.set("ass_billstatus", status);
                }
            }
        }
        SaveServiceHelper.save(inspObjects);
    }
}
