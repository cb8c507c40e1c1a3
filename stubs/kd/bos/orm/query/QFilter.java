// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A condition on one property ("=", "!=", "in", "match"), with "and"/"or" conditions applied left
 * to right. Values compare loosely: 5, 5L, "5" and a reference with id 5 are equal.
 */
public class QFilter {

    private final String property;
    private final String compare;
    private final Object value;
    private final List<Object[]> nested = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nested.add(new Object[]{Boolean.TRUE, filter});
        return this;
    }

    public QFilter and(String property, String compare, Object value) {
        return and(new QFilter(property, compare, value));
    }

    public QFilter or(QFilter filter) {
        nested.add(new Object[]{Boolean.FALSE, filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject object) {
        boolean result = testOwn(object);
        for (Object[] next : nested) {
            boolean other = ((QFilter) next[1]).test(object);
            result = (Boolean) next[0] ? result && other : result || other;
        }
        return result;
    }

    /** All filters of the array must hold; null entries are skipped. */
    public static boolean test(DynamicObject object, QFilter[] filters) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null && !filter.test(object)) {
                return false;
            }
        }
        return true;
    }

    private boolean testOwn(DynamicObject object) {
        Object actual = object.get(property);
        switch (compare.toLowerCase()) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case "in":
                return values(value).stream().anyMatch(item -> same(actual, item));
            case "match":
                return actual != null && Arrays.asList(actual.toString().split(",")).contains(key(value));
            default:
                throw new IllegalArgumentException("unsupported compare " + compare);
        }
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
    }

    public static boolean same(Object left, Object right) {
        return key(left).equals(key(right));
    }

    /** The loose form of a value: a reference gives its id, booleans "1"/"0", null "0". */
    public static String key(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null) {
            return "0";
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        String text = value.toString();
        return "true".equals(text) ? "1" : "false".equals(text) ? "0" : text;
    }
}
