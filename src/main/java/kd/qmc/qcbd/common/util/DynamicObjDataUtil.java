/*
 * Field readers that return a default instead of failing on missing fields or values.
 */
package kd.qmc.qcbd.common.util;

import java.math.BigDecimal;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * @Description 动态对象取值工具
 */
public class DynamicObjDataUtil {
    /**
     * 多选基础资料的id：各行fbasedataid的主键
     */
    public static Set<Long> getDataModelMulbasedataIds(DynamicObjectCollection rows) {
        // The linked set keeps row order and drops repeated ids. Rows without a value are skipped.
        Set<Long> ids = new LinkedHashSet<>(rows.size());
        for (DynamicObject row : rows) {
            DynamicObject baseData = row.getDynamicObject("fbasedataid");
            if (baseData != null) {
                ids.add(baseData.getLong("id"));
            }
        }
        return ids;
    }

    /**
     * 基础资料字段的值，没有时为null
     */
    public static DynamicObject getDynamicObjectDynamicObjectData(DynamicObject obj, String key) {
        // A field that is not in the object's type gives null.
        return obj.containsProperty(key) ? obj.getDynamicObject(key) : null;
    }

    /**
     * 数值字段的值，没有时为0
     */
    public static BigDecimal getDynamicObjectBigDecimalData(DynamicObject obj, String key) {
        BigDecimal value = obj.containsProperty(key) ? obj.getBigDecimal(key) : null;
        // A missing field and a null value both give zero, so callers can do arithmetic without
        // null checks.
        return value == null ? BigDecimal.ZERO : value;
    }
}
