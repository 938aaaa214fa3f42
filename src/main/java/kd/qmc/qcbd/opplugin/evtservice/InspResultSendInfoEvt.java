/*
 * Completes inspection-result processing for a request built by InspectResultHelper. Log rows that
 * are still processing for the request's entity, bills and operation are set to done and saved.
 */
package kd.qmc.qcbd.opplugin.evtservice;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.qcbd.common.constant.inspres.InspectResProLogConst;

/**
 * @Description 检验结果处理：请求中单据该操作处理中的记录置为已处理
 */
public class InspResultSendInfoEvt {
    public static void callhandleEvent(JSONObject request) {
        QFilter filter = new QFilter("billentity", "=", request.getString("entity"));
        filter.and("billid", "in", request.getJSONArray("billids"));
        // Only rows of the same operation change, so processing rows of any other operation stay
        // open.
        filter.and("operation", "=", request.getString("operation"));
        filter.and("feedback_status", "=", InspectResProLogConst.STATUS_PROCESSING);
        DynamicObject[] logs = BusinessDataServiceHelper.load(InspectResProLogConst.ENTITY, InspectResProLogConst.SELECT, filter.toArray());
        for (DynamicObject log : logs) {
            log.set("feedback_status", InspectResProLogConst.STATUS_DONE);
        }
        SaveServiceHelper.save(logs);
    }
}
