// Stand-in for the platform's database: the rows of each entity, in memory for the life of the JVM.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class DataStore {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
    private static long lastId;

    private DataStore() {
    }

    /** Host: empties every entity. */
    public static void clear() {
        TABLES.clear();
    }

    /** Keeps a copy of the row, inserted or replaced by its id; a referenced row is kept as its id. */
    public static void save(DynamicObject row) {
        DynamicObject copy = copy(row);
        table(row.getDataEntityType().getName()).put(copy.getLong("id"), copy);
    }

    /** The rows that pass every filter, each reference that the metadata names loaded as its row. */
    public static List<DynamicObject> select(String entity, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        return table(entity).values().stream().map(row -> load(row, type))
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .collect(Collectors.toList());
    }

    public static int delete(String entity, QFilter[] filters) {
        List<DynamicObject> rows = select(entity, filters);
        rows.forEach(row -> table(entity).remove(row.getLong("id")));
        return rows.size();
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }

    private static DynamicObject copy(DynamicObject row) {
        long id = row.getLong("id");
        if (id == 0) {
            row.set("id", ++lastId);
        }
        lastId = Math.max(lastId, id);
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        row.getValues().forEach((field, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection entries = copy.getDynamicObjectCollection(field);
                ((DynamicObjectCollection) value).forEach(entry -> entries.add(copy(entry)));
            } else {
                copy.set(field, value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
            }
        });
        return copy;
    }

    private static DynamicObject load(DynamicObject row, MainEntityType type) {
        DynamicObject loaded = new DynamicObject(type);
        row.getValues().forEach((field, value) -> {
            String target = type.getReferences().get(field);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection entries = loaded.getDynamicObjectCollection(field);
                ((DynamicObjectCollection) value).forEach(entry -> entries.add(load(entry, type)));
            } else if (target != null && value != null) {
                DynamicObject referenced = table(target).get(((Number) value).longValue());
                loaded.set(field, referenced == null ? null : load(referenced, EntityMetadataCache.getDataEntityType(target)));
            } else {
                loaded.set(field, value);
            }
        });
        return loaded;
    }
}
