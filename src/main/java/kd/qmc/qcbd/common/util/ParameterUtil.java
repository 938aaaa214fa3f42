/*
 * Reads settings from JVM system properties, optionally scoped by a suffix such as an entity
 * number. An unset property gives null.
 */
package kd.qmc.qcbd.common.util;

/**
 * @Description 系统参数：取系统属性
 */
public class ParameterUtil {
    public static String getQmcSystemProp(String key) {
        return System.getProperty(key);
    }

    /**
     * 按范围取，例如 key.实体编码
     */
    public static String getQmcSystemProp(String key, String scope) {
        return System.getProperty(key + "." + scope);
    }
}
