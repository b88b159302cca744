// Stand-in for the platform: a form's data model over one row.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public class IDataModel {
    private final DynamicObject dataEntity;

    public IDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }
}
