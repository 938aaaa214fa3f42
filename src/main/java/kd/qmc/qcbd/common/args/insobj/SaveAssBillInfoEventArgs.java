/*
 * Arguments for replacing link rows: the save arguments of the bill being processed, and two id
 * sets whose union names the bills whose old link rows are removed first. One set holds the bill's
 * own id from structDeleteParams, the other extra ids.
 */
package kd.qmc.qcbd.common.args.insobj;

import java.util.HashSet;
import java.util.Set;

/**
 * @Description 保存关联单据信息参数：先删除关联行的单据id（本单及页面指定的）
 */
public class SaveAssBillInfoEventArgs extends InspObjectEventArgs {
    private SaveInspObjectEventArgs saveInspArgs;
    private final Set<Object> deleteParams = new HashSet<>();
    private Set<Object> deleteAssID = new HashSet<>();

    public SaveInspObjectEventArgs getSaveInspArgs() {
        return saveInspArgs;
    }

    public void setSaveInspArgs(SaveInspObjectEventArgs saveInspArgs) {
        this.saveInspArgs = saveInspArgs;
    }

    public Set<Object> getDeleteParams() {
        return deleteParams;
    }

    public Set<Object> getDeleteAssID() {
        return deleteAssID;
    }

    public void setDeleteAssID(Set<Object> deleteAssID) {
        this.deleteAssID = deleteAssID;
    }
}
