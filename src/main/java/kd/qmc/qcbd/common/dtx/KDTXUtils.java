/*
 * Runs a service class by name: it logs the call, creates the class through its no-argument
 * constructor and passes the parameter to accept.
 */
package kd.qmc.qcbd.common.dtx;

import java.util.List;
import java.util.function.Consumer;

import kd.bos.kdtx.common.CommonParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @Description 分布式事务工具：没有事务协调器时，服务类（Consumer<CommonParam>）随即以参数执行
 */
public class KDTXUtils {
    private static final Log logger = LogFactory.getLog(KDTXUtils.class);

    @SuppressWarnings("unchecked")
    public static void executeEC(String businessType, String businessKey, String cloudId, String appId, String serviceCloudId,
            String serviceClass, String entityNumber, List<String> billNos, CommonParam param, Object extParam, boolean async) {
        logger.info("executeEC " + businessType + "/" + businessKey + " " + serviceClass + " " + entityNumber + " " + billNos);
        // The class must implement Consumer<CommonParam>, or the cast throws an unwrapped
        // ClassCastException. Reflection failures, such as a missing class, become
        // IllegalStateException.
        try {
            ((Consumer<CommonParam>) Class.forName(serviceClass).getDeclaredConstructor().newInstance()).accept(param);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(serviceClass, e);
        }
    }
}
