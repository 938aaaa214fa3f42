/*
 * Builds the JSON request for inspection-result processing: the processor, the bill flag, the
 * operation, the bill entity and bill ids, and a dockParam object carrying the inspection-result
 * event key.
 */
package kd.qmc.qcbd.business.commonmodel.helper.inspres;

import java.util.Arrays;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.qcbd.common.constant.inspres.InspectResProLogConst;

/**
 * @Description 检验结果处理请求
 */
public class InspectResultHelper {
    public static JSONObject buildRequestObj(String processor, String billFlag, String operation, DynamicObject[] bills) {
        JSONObject request = new JSONObject();
        request.put("processor", processor);
        request.put("billflag", billFlag);
        request.put("operation", operation);
        // bills must not be empty. The entity name comes from the first bill only, so one request
        // covers one bill type.
        request.put("entity", bills[0].getDataEntityType().getName());
        request.put("billids", Arrays.stream(bills).map(DynamicObject::getPkValue).toArray());
        JSONObject dockParam = new JSONObject();
        dockParam.put("event", InspectResProLogConst.EVENT);
        request.put("dockParam", dockParam);
        return request;
    }
}
