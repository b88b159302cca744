// Stand-in for the platform: an entity's metadata, its reference fields.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private final Map<String, String> references;

    public MainEntityType(String name, Map<String, String> references) {
        super(name);
        this.references = references;
    }

    /** Each reference field, header or entry, with the entity it points at. */
    public Map<String, String> getReferences() {
        return references;
    }
}
