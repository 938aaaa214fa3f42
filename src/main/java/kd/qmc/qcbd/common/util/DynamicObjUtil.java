/*
 * Helpers for collecting dynamic objects and their primary keys.
 */
package kd.qmc.qcbd.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 动态对象集合工具
 */
public class DynamicObjUtil {
    /**
     * 转为列表，同一主键只取一次（map记下主键 -> 对象）
     */
    public static List<DynamicObject> getListObj(DynamicObject[] objs, Map<Object, DynamicObject> pkObjMap) {
        for (DynamicObject obj : objs) {
            // The first object per key wins, and entries already in the caller's map stay. The
            // list can therefore contain objects that are not in objs.
            pkObjMap.putIfAbsent(obj.getPkValue(), obj);
        }
        return new ArrayList<>(pkObjMap.values());
    }

    public static List<Object> getIDList(DynamicObject[] objs) {
        return Arrays.stream(objs).map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
