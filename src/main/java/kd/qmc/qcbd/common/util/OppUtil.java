/*
 * Helpers for operation plugins: reading a flag from operation options and adding fields to load.
 */
package kd.qmc.qcbd.common.util;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * @Description 操作插件工具
 */
public class OppUtil {
    /**
     * 是否接口调用：接口创建单据时设置选项变量interfacecheck为true
     */
    public static Boolean interFaceCheck(OperateOption option) {
        // The check ignores case. A missing variable reads as empty, which gives false.
        return "true".equalsIgnoreCase(option.getVariableValue("interfacecheck", ""));
    }

    /**
     * 加载字段，已有的不重复添加
     */
    public static void setFieldKeys(PreparePropertysEventArgs e, String[] fieldKeys) {
        // Edits the event's own list so the added keys get loaded.
        List<String> keys = e.getFieldKeys();
        for (String fieldKey : fieldKeys) {
            if (!keys.contains(fieldKey)) {
                keys.add(fieldKey);
            }
        }
    }
}
