package kd.qmc.qcbd.business.helper;

import kd.bos.dataentity.OperateOption;

/**
 * @Description 检验对象帮助类
 */
public class InspObjectHelper {
    /**
     * 是否列表上操作：列表操作时设置选项变量operateonlist为true
     */
    public static Boolean isOperateOnList(OperateOption option) {
        return "true".equalsIgnoreCase(option.getVariableValue("operateonlist", ""));
    }
}
