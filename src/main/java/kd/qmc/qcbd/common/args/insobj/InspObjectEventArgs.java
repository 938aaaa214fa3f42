/*
 * Base arguments for inspection-object events: the operation and bill type set by the caller, and
 * a cancel flag with a message that a factory sets to stop the operation, as beforeSaveInspObject
 * does.
 */
package kd.qmc.qcbd.common.args.insobj;

import kd.bos.entity.MainEntityType;

/**
 * @Description 检验对象事件参数：操作、单据类型、是否取消及提示
 */
public class InspObjectEventArgs {
    private String operator;
    private MainEntityType billEntityType;
    private boolean cancle;
    private String message;

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setBillEntityType(MainEntityType billEntityType) {
        this.billEntityType = billEntityType;
    }

    public boolean isCancle() {
        return cancle;
    }

    public void setCancle(boolean cancle) {
        this.cancle = cancle;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
