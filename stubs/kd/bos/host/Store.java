// Stand-in for the host platform: the one in-memory store of all entities' rows, by table.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class Store {

    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();
    private static long nextId = 1000L;

    public static synchronized void clear() {
        TABLES.clear();
    }

    private static List<DynamicObject> rows(String entity) {
        return TABLES.computeIfAbsent(Metadata.of(entity).table, k -> new ArrayList<>());
    }

    /** A new object of the entity, its declared fields at their defaults. */
    public static DynamicObject newObject(String entity) {
        return Metadata.of(entity).newObject();
    }

    /** Stores a copy of the object, giving it an id when it has none, and marks it as read from the store. */
    public static synchronized void save(DynamicObject object) {
        Long id = pk(object.getPkValue());
        if (id == null || id == 0L) {
            id = nextId++;
        }
        object.set("id", id);
        List<DynamicObject> rows = rows(object.getDataEntityType().getName());
        Long key = id;
        rows.removeIf(row -> key.equals(row.getPkValue()));
        rows.add(copy(object));
        object.getDataEntityState().setFromDatabase(true);
    }

    /** A copy of the stored row with that pk, or null. */
    public static synchronized DynamicObject load(String entity, Object pk) {
        DynamicObject row = find(entity, pk(pk));
        return row == null ? null : copy(row);
    }

    /** Copies of the stored rows that match every filter. */
    public static synchronized List<DynamicObject> find(String entity, QFilter... filters) {
        return rows(entity).stream().filter(row -> Arrays.stream(filters).allMatch(f -> f.test(row)))
                .map(Store::copy).collect(Collectors.toList());
    }

    private static DynamicObject find(String entity, Long pk) {
        return rows(entity).stream().filter(row -> row.getPkValue().equals(pk)).findFirst().orElse(null);
    }

    /** The values at a dotted path: references are followed to their stored rows, collections to each row. */
    public static synchronized List<Object> values(DynamicObject row, String path) {
        List<Object> current = List.of(row);
        for (String part : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object value : current) {
                List<?> objects = value instanceof DynamicObjectCollection ? (List<?>) value
                        : value instanceof DynamicObject ? List.of(value) : List.of();
                if (objects.isEmpty()) {
                    next.add(null);
                }
                objects.forEach(o -> next.add(stored((DynamicObject) o).get(part)));
            }
            current = next;
        }
        return current;
    }

    private static DynamicObject stored(DynamicObject object) {
        Long id = pk(object.getPkValue());
        DynamicObject row = id == null || !TABLES.containsKey(Metadata.of(object.getDataEntityType().getName()).table)
                ? null : find(object.getDataEntityType().getName(), id);
        return row == null ? object : row;
    }

    /** A pk as a Long: numbers by value, numeric text parsed, a data object by its id. */
    static Long pk(Object pk) {
        if (pk instanceof DynamicObject) {
            return pk(((DynamicObject) pk).getPkValue());
        }
        return pk == null || "".equals(pk) ? null : new BigDecimal(pk.toString()).longValue();
    }

    static DynamicObject copy(DynamicObject object) {
        DynamicObject copy = new DynamicObject(object.getDataEntityType());
        for (String name : object.getPropertyNames()) {
            Object value = object.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getRowType());
                ((DynamicObjectCollection) value).forEach(r -> rows.add(copy(r)));
                value = rows;
            }
            copy.set(name, value);
        }
        copy.getDataEntityState().setFromDatabase(true);
        return copy;
    }
}
