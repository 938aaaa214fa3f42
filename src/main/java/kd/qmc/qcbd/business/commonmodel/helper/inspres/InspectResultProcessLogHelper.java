/*
 * Keeps a processing log of inspection-result handling for each bill. Each new batch marks the
 * bill's open processing rows invalid and adds a fresh processing row stamped with the start time.
 * A processing row goes stale once a configured number of seconds has passed.
 * TriggerInspResultValidator calls processDateLegal to decide whether a bill may be audited again,
 * and InspResultSendInfoEvt later sets the row to done.
 */
package kd.qmc.qcbd.business.commonmodel.helper.inspres;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.qcbd.common.constant.inspres.InspectResProLogConst;
import kd.qmc.qcbd.common.util.ParameterUtil;

/**
 * @Description 检验结果处理记录
 */
public class InspectResultProcessLogHelper {
    /**
     * 处理中记录的有效秒数：系统属性inspresult_effective_seconds，默认60
     */
    public static int getEffectiveSeconds() {
        String seconds = ParameterUtil.getQmcSystemProp("inspresult_effective_seconds");
        // A missing or blank property gives 60 seconds. A non-numeric value makes Integer.parseInt
        // throw NumberFormatException.
        return seconds == null || seconds.trim().isEmpty() ? 60 : Integer.parseInt(seconds.trim());
    }

    /**
     * 开始处理时间为空或已超过有效秒数
     */
    public static boolean processDateLegal(Date processDate) {
        // With 60 seconds, a row started 59,999 ms ago still counts as in progress, and one
        // started 60,000 ms ago does not. Multiplying by a long literal keeps large settings from
        // overflowing int.
        return processDate == null
                || KDDateUtils.now().getTime() - processDate.getTime() >= getEffectiveSeconds() * 1000L;
    }

    /**
     * 每张单据：处理中的记录失效，新增一条处理中的记录
     */
    public static void batchInsertNew(DynamicObject[] bills, String operation) {
        // The entity comes from the first bill, so all bills are expected to share one type. An
        // empty array throws.
        String entity = bills[0].getDataEntityType().getName();
        QFilter filter = new QFilter("billentity", "=", entity);
        filter.and("billid", "in", Arrays.stream(bills).map(DynamicObject::getPkValue).toArray());
        filter.and("feedback_status", "=", InspectResProLogConst.STATUS_PROCESSING);
        // The loaded rows are copied into an ArrayList because new rows are appended below, and
        // Arrays.asList returns a fixed-size list.
        List<DynamicObject> logs = new ArrayList<>(Arrays.asList(
                BusinessDataServiceHelper.load(InspectResProLogConst.ENTITY, InspectResProLogConst.SELECT, filter.toArray())));
        // Old processing rows of these bills are invalidated whatever their operation, and they
        // are saved in the same call as the new rows.
        logs.forEach(log -> log.set("feedback_status", InspectResProLogConst.STATUS_INVALID));
        for (DynamicObject bill : bills) {
            DynamicObject log = new DynamicObject(EntityMetadataCache.getDataEntityType(InspectResProLogConst.ENTITY));
            log.set("billentity", entity);
            log.set("billid", bill.getPkValue());
            log.set("billno", bill.getString("billno"));
            log.set("operation", operation);
            log.set("feedback_status", InspectResProLogConst.STATUS_PROCESSING);
            log.set("processstartdate", KDDateUtils.now());
            logs.add(log);
        }
        SaveServiceHelper.save(logs.toArray(new DynamicObject[0]));
    }
}
