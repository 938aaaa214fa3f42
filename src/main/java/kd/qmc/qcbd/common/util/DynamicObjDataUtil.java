package kd.qmc.qcbd.common.util;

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
        Set<Long> ids = new LinkedHashSet<>(rows.size());
        for (DynamicObject row : rows) {
            DynamicObject baseData = row.getDynamicObject("fbasedataid");
            if (baseData != null) {
                ids.add(baseData.getLong("id"));
            }
        }
        return ids;
    }
}
