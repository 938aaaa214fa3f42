/*
 * Carries the form id to a factory at setup. QcppInspObjectFactory keeps it for tagging link rows.
 */
package kd.qmc.qcbd.common.args.insobj;

/**
 * @Description 检验对象初始化参数
 */
public class IniInspObjectEventArgs {
    private final String appId;
    private String formId;

    public IniInspObjectEventArgs(String appId) {
        this.appId = appId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
