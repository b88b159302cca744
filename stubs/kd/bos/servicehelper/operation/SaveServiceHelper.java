// Stand-in for the platform: saves rows to the in-memory store, setting the new ids on them.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {
    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            DataStore.save(dataEntity);
        }
    }
}
