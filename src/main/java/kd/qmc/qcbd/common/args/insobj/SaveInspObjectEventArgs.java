/*
 * Arguments for saving one bill: the bill object and, in line order, the inspection object each
 * line maps to. afterSaveInspObject fills the map, and afterSaveAssBillInfo walks it to add link
 * rows and write ids back onto the lines.
 */
package kd.qmc.qcbd.common.args.insobj;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 保存单据时的检验对象参数：单据及其各分录对应的检验对象
 */
public class SaveInspObjectEventArgs extends InspObjectEventArgs {
    private Long saveBillID;
    private DynamicObject saveBillObj;
    private final Map<DynamicObject, DynamicObject> entryInspObjects = new LinkedHashMap<>();

    public void setSaveBillID(Long saveBillID) {
        this.saveBillID = saveBillID;
    }

    public DynamicObject getSaveBillObj() {
        return saveBillObj;
    }

    public void setSaveBillObj(DynamicObject saveBillObj) {
        this.saveBillObj = saveBillObj;
    }

    /**
     * 单据分录 -> 检验对象
     */
    public Map<DynamicObject, DynamicObject> getEntryInspObjects() {
        return entryInspObjects;
    }
}
