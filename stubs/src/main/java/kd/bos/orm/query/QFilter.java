/*
 * Stand-in of the host platform: a filter "path op value" (op "=" or "in") with the filters joined
 * to it by and. Values compare by their text, a referenced object by its id.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    void addPaths(List<String> paths) {
        paths.add(property);
        ands.forEach(f -> f.addPaths(paths));
    }

    /** Whether this filter and its and-parts hold on the values that the paths give. */
    boolean test(Function<String, Object> values) {
        String actual = text(values.apply(property));
        Collection<?> allowed = !QCP.in.equalsIgnoreCase(cp) ? Collections.singleton(value)
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
        return allowed.stream().anyMatch(v -> text(v).equals(actual)) && ands.stream().allMatch(f -> f.test(values));
    }

    static String text(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v);
    }
}
