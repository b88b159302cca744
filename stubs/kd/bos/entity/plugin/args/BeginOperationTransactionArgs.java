// Stand-in for the platform: the rows an operation works on.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeginOperationTransactionArgs {
    private final DynamicObject[] dataEntities;

    public BeginOperationTransactionArgs(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
