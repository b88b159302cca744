// Stand-in for the platform: loads whole rows from the in-memory store.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /** Whole rows; the selected fields are not needed here. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return DataStore.select(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = load(entityName, selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }

    /** The rows of the ids, in their order. */
    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        return Arrays.stream(pkArray).map(id -> DataStore.select(type.getName(), new QFilter("id", "=", id).toArray()))
                .flatMap(List::stream).toArray(DynamicObject[]::new);
    }
}
