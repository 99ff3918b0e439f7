/* Stand-in for the platform's metadata cache: every entity is described by the entity map convention. */
package kd.bos.entity;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityName) {
        return new BasedataEntityType(entityName);
    }
}
