/* Stand-in for the platform's data entity type: a named type of entity. */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();
}
