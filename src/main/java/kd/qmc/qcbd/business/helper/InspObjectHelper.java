/*
 * Two lookups for inspection-object handling: whether an operation runs from a list, read from an
 * option variable, and which inspection-object factory serves a given form.
 */
package kd.qmc.qcbd.business.helper;

import kd.bos.dataentity.OperateOption;
import kd.qmc.qcbd.business.insobj.QcppInspObjectFactory;
import kd.qmc.qcbd.common.factory.InspObjectFactory;

/**
 * @Description 检验对象帮助类
 */
public class InspObjectHelper {
    /**
     * 是否列表上操作：列表操作时设置选项变量operateonlist为true
     */
    public static Boolean isOperateOnList(OperateOption option) {
        // The check ignores case. A missing variable reads as an empty string, which gives false.
        return "true".equalsIgnoreCase(option.getVariableValue("operateonlist", ""));
    }

    /**
     * 单据的检验对象服务：检验单、不良处理单、紧急放行单，其他单据为null
     */
    public static InspObjectFactory getInspObjectFactory(String formId) {
        // Each supported form gets a factory with its own bill flag and the entry key its lines
        // are read from. Any other form id yields null, so callers must check the result.
        switch (formId) {
            case "qcpp_manuinspec":
                return new QcppInspObjectFactory("inspect", "matintoentity");
            case "qcpp_manubaddeal":
                return new QcppInspObjectFactory("baddeal", "materialentry");
            case "qcpp_urgentpass":
                return new QcppInspObjectFactory("urgentpass", "materialentry");
            default:
                return null;
        }
    }
}
