/* Stand-in of the host platform: a row of a data set. */
package kd.bos.algo;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final RowMeta meta;
    private final Object[] values;

    Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object get(String name) {
        return values[meta.indexOf(name)];
    }

    public Long getLong(String name) {
        return DynamicObject.toLong(get(name));
    }

    public String getString(String name) {
        Object v = get(name);
        return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v == null ? null : String.valueOf(v);
    }
}
