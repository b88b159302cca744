// Stand-in for the platform: a data row, a map of fields read by dotted paths.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** The row's own fields, for the stand-in data layer. */
    public Map<String, Object> getValues() {
        return values;
    }

    /** A dotted path walks the referenced rows; a missing field reads null. */
    public Object get(String name) {
        int dot = name.indexOf('.');
        if (values.containsKey(name) || dot < 0) {
            return values.get(name);
        }
        Object head = values.get(name.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, key -> new DynamicObjectCollection(type));
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }
}
