// Stand-in for the platform: the type of a row, named by its entity.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicObjectType {
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
