/*
 * Carries the primary keys of deleted bills to afterDeleteInspObject, which strips their link
 * rows.
 */
package kd.qmc.qcbd.common.args.insobj;

import java.util.List;

/**
 * @Description 删除单据时的检验对象参数
 */
public class DeleteInspObjectEventArgs extends InspObjectEventArgs {
    private List<Object> pkVals;

    public List<Object> getPkVals() {
        return pkVals;
    }

    public void setPkVals(List<Object> pkVals) {
        this.pkVals = pkVals;
    }
}
