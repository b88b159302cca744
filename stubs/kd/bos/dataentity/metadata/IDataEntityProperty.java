// Stand-in for the platform: a field of a form or entity.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
