package kd.fi.gl.model.schema;

/**
 * A field of an entity schema, named by its path from the entity, e.g. "entries.debitlocal" for a
 * field of the entry "entries".
 */
public class SchemaProp {

    private final String parent;

    private final String name;

    public SchemaProp(String parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public String toFullName() {
        // A null parent names a field of the entity itself: (null, "org") gives "org", ("entries",
        // "debitlocal") gives "entries.debitlocal".
        return parent == null ? name : parent + "." + name;
    }

    /**
     * The path of the id of the base data this field refers to.
     */
    public String toStringWithID() {
        // For example, ("entries", "account") gives "entries.account.id".
        return toFullName() + ".id";
    }

    @Override
    public String toString() {
        return toFullName();
    }
}
