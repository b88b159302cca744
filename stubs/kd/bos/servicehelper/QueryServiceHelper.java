// Stand-in for the platform: flat queries on the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    /** Rows of just the selected fields, a reference as its id, a dotted field under its dotted key. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entityName));
        for (DynamicObject row : DataStore.select(entityName, filters)) {
            DynamicObject flat = result.addNew();
            for (String field : selectFields.split(",")) {
                Object value = row.get(field.trim());
                flat.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
            }
        }
        return result;
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !DataStore.select(entityName, filters).isEmpty();
    }
}
