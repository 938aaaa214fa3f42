/*
 * Shared by all bills of one operation: the bills and the inspection objects gathered for them,
 * keyed by id in insertion order, so that each object is held once and saved at the end.
 */
package kd.qmc.qcbd.common.args.insobj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 一次操作所有单据共用：单据及涉及的检验对象（按id），最后一并保存
 */
public class GlobalSaveInspObjectEventArgs {
    private final List<DynamicObject> billObjs = new ArrayList<>();
    private final Map<Object, DynamicObject> inspObjects = new LinkedHashMap<>();

    public List<DynamicObject> getBillObjs() {
        return billObjs;
    }

    public Map<Object, DynamicObject> getInspObjects() {
        return inspObjects;
    }
}
