/*
 * Converts a line's quantity to the material's base unit, caching conversion records per material
 * and unit in a map the caller supplies.
 */
package kd.qmc.qcbd.common.util;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @Description 基本单位数量换算
 */
public class BaseUnitQtyConVertUtil {
    /**
     * 按物料的基本单位换算数量：单位相同取数量，否则取物料的单位换算关系；无物料、单位或换算关系时返回null
     */
    public static BigDecimal getBaseQty(DynamicObject entry, String matKey, String unitKey, String qtyKey,
            Map<String, DynamicObject> cacheUnitConvertMap) {
        DynamicObject material = entry.getDynamicObject(matKey);
        DynamicObject unit = entry.getDynamicObject(unitKey);
        // A missing quantity field reads as zero.
        BigDecimal qty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entry, qtyKey);
        if (material == null || unit == null) {
            return null;
        }
        DynamicObject baseUnit = material.getDynamicObject("baseunit");
        // When the unit already is the base unit, the quantity is returned as it is.
        if (baseUnit != null && baseUnit.getLong("id") == unit.getLong("id")) {
            return qty;
        }
        // 换算关系按物料+单位缓存，没有的也缓存为null
        String key = material.getPkValue() + "_" + unit.getPkValue();
        if (!cacheUnitConvertMap.containsKey(key)) {
            QFilter filter = new QFilter("material", "=", material.getPkValue());
            filter.and("unit", "=", unit.getPkValue());
            // When the material has no base unit, the filter uses 0.
            filter.and("baseunit", "=", baseUnit == null ? 0L : baseUnit.getPkValue());
            DynamicObject[] convs = BusinessDataServiceHelper.load("bd_measureunitconv", "rate", filter.toArray());
            cacheUnitConvertMap.put(key, convs.length > 0 ? convs[0] : null);
        }
        DynamicObject conv = cacheUnitConvertMap.get(key);
        // For example, 3 units at rate 12 give 36. When no conversion record exists, the result is
        // null.
        return conv == null ? null : qty.multiply(conv.getBigDecimal("rate"));
    }
}
