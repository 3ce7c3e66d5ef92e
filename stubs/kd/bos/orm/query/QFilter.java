// Stand-in for the host platform: a filter condition on a property path; and/or parts apply left to right.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

/**
 * Tests rows in memory, following paths through Store, whereas the platform's QFilter is turned
 * into a database query. Boolean values count as 1 and 0, and numeric text counts as a number.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether a row matches; a path through a collection matches when any of its rows does. */
    public boolean test(DynamicObject row) {
        boolean result = Store.values(row, property).stream().anyMatch(this::matches);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean matches(Object actual) {
        switch (cp) {
            case "in":
                return values().stream().anyMatch(v -> compare(actual, v) == 0);
            case "not in":
                return values().stream().noneMatch(v -> compare(actual, v) == 0);
            // Values that can't be compared count as unequal here, null among them, so "!="
            // matches a null value; in a database, a comparison with null matches nothing.
            case "!=":
                return compare(actual, value) != 0;
            case "=":
                return compare(actual, value) == 0;
            default:
                Integer order = compare(actual, value);
                return order != Integer.MIN_VALUE && (">".equals(cp) ? order > 0 : ">=".equals(cp)
                        ? order >= 0 : "<".equals(cp) ? order < 0 : order <= 0);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
    }

    /** Compares after normalising; Integer.MIN_VALUE when the two can't be compared. */
    private static Integer compare(Object a, Object b) {
        Object x = normalise(a);
        Object y = normalise(b);
        if (x instanceof BigDecimal && y instanceof BigDecimal) {
            return ((BigDecimal) x).compareTo((BigDecimal) y);
        }
        if (x instanceof Date && y instanceof Date) {
            return ((Date) x).compareTo((Date) y);
        }
        if (x instanceof String && y instanceof String) {
            return ((String) x).compareTo((String) y);
        }
        return Integer.MIN_VALUE;
    }

    private static Object normalise(Object value) {
        if (value instanceof DynamicObject) {
            return normalise(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Number || value instanceof String && ((String) value).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(value.toString());
        }
        return value;
    }
}
