// Stand-in for the platform: a query condition, tested on rows in memory.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        ors.add(false);
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        ors.add(true);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the row passes; the and/or chain is read left to right, each added filter one group. */
    public boolean test(DynamicObject row) {
        boolean result = matches(row);
        for (int i = 0; i < nests.size(); i++) {
            result = ors.get(i) ? result || nests.get(i).test(row) : result && nests.get(i).test(row);
        }
        return result;
    }

    /** A field that is not on the row but on its entry rows matches when any entry row matches. */
    private boolean matches(DynamicObject row) {
        List<DynamicObject> entries = row.getValues().containsKey(property.split("\\.")[0]) ? new ArrayList<>()
                : row.getValues().values().stream().filter(v -> v instanceof DynamicObjectCollection)
                .flatMap(v -> ((DynamicObjectCollection) v).stream()).collect(Collectors.toList());
        return entries.isEmpty() ? compare(row.get(property)) : entries.stream().anyMatch(this::matches);
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "in":
                return items().stream().anyMatch(item -> same(actual, item));
            case "not in":
                return items().stream().noneMatch(item -> same(actual, item));
            case "is null":
                return actual == null;
            default:
                throw new IllegalArgumentException(cp);
        }
    }

    private Collection<?> items() {
        return value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
    }

    private static boolean same(Object left, Object right) {
        return Objects.equals(normal(left), normal(right));
    }

    /** A row compares by its id, numbers by long value, a Boolean as the "1"/"0" the platform stores. */
    private static Object normal(Object value) {
        if (value instanceof DynamicObject) {
            return normal(((DynamicObject) value).get("id"));
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value instanceof Number ? (Object) ((Number) value).longValue() : value;
    }
}
