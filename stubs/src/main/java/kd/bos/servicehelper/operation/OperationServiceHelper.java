/*
 * Stand-in of the host platform: runs an operation as the host does. The plugins registered in the
 * metadata get the entity type, operation and option, then onPreparePropertys and onAddValidators;
 * the added and registered validators run, and bills with errors drop out; then
 * beforeExecuteOperationTransaction, one transaction (ids for new data on save and submit,
 * beginOperationTransaction, the operation's own work, endOperationTransaction), commit,
 * afterExecuteOperationTransaction and, always, onReturnOperation. An exception rolls the
 * transaction back and its message goes into the result.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.Orm;

public class OperationServiceHelper {
    private static final Map<String, String> STATUS = new HashMap<>();

    static {
        // The status each operation writes is fixed here by operation key, while the host takes it
        // from each operation's own settings.
        STATUS.put("submit", "B");
        STATUS.put("audit", "C");
        STATUS.put("unaudit", "A");
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        Map<String, Object> operateMeta = new HashMap<>();
        operateMeta.put("key", operationKey);
        operateMeta.put("type", operationKey);
        try {
            List<AbstractValidator> validators = new ArrayList<>();
            for (String className : type.getOperation(operationKey)) {
                Object o = Class.forName(className).getDeclaredConstructor().newInstance();
                if (o instanceof AbstractValidator) {
                    validators.add((AbstractValidator) o);
                } else {
                    ((AbstractOperationServicePlugIn) o).initialize(type, operateMeta, option, result);
                    plugins.add((AbstractOperationServicePlugIn) o);
                }
            }
            run(operationKey, type, dataEntities, plugins, validators, result);
        } catch (Exception e) {
            result.addError(null, e.getMessage() != null ? e.getMessage() : e.toString());
        }
        try {
            ReturnOperationArgs args = new ReturnOperationArgs(operationKey, dataEntities);
            plugins.forEach(p -> p.onReturnOperation(args));
        } catch (RuntimeException e) {
            result.addError(null, e.getMessage() != null ? e.getMessage() : e.toString());
        }
        return result;
    }

    private static void run(String operationKey, MainEntityType type, DynamicObject[] dataEntities,
            List<AbstractOperationServicePlugIn> plugins, List<AbstractValidator> validators, OperationResult result) {
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugins.forEach(p -> p.onPreparePropertys(prepare));
        AddValidatorsEventArgs add = new AddValidatorsEventArgs();
        plugins.forEach(p -> p.onAddValidators(add));
        validators.addAll(0, add.getValidators());
        ExtendedDataEntity[] extended = Arrays.stream(dataEntities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        for (AbstractValidator validator : validators) {
            validator.initialize(type.getName(), operationKey, extended, result);
            validator.validate();
        }
        DynamicObject[] bills = Arrays.stream(dataEntities).filter(b -> !result.hasError(b)).toArray(DynamicObject[]::new);
        if (bills.length == 0) {
            return;
        }
        BeforeOperationArgs before = new BeforeOperationArgs(operationKey, bills);
        plugins.forEach(p -> p.beforeExecuteOperationTransaction(before));
        boolean saving = "save".equals(operationKey) || "submit".equals(operationKey);
        try (TXHandle tx = TX.requiresNew()) {
            try {
                if (saving) {
                    Arrays.stream(bills).forEach(Orm::assignIds);
                }
                BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(operationKey, bills);
                // A cancelOperation that a plugin sets on these arguments is never read, so the
                // operation's own work still runs, while the host cancels the operation.
                plugins.forEach(p -> p.beginOperationTransaction(begin));
                String status = type.getProperty("billstatus") == null ? null : STATUS.get(operationKey);
                for (DynamicObject bill : bills) {
                    if (status != null) {
                        bill.set("billstatus", status);
                    }
                    if ("delete".equals(operationKey)) {
                        Orm.delete(type, "fid", bill.getPkValue());
                    } else if (!saving && status != null) {
                        DB.execute(DBRoute.of("orm"), new SqlBuilder().append("update " + type.getAlias()
                                + " set fbillstatus = ? where fid = ?", status, bill.getPkValue()));
                    }
                }
                if (saving) {
                    Orm.save(bills);
                }
                EndOperationTransactionArgs end = new EndOperationTransactionArgs(operationKey, bills);
                plugins.forEach(p -> p.endOperationTransaction(end));
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
        Arrays.stream(bills).forEach(b -> result.getSuccessPkIds().add(b.getPkValue()));
        AfterOperationArgs after = new AfterOperationArgs(operationKey, bills);
        plugins.forEach(p -> p.afterExecuteOperationTransaction(after));
    }
}
