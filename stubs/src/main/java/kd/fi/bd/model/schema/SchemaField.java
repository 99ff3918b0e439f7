/* Stand-in for the finance base library's schema field: a field of an entity that makes filters on itself. */
package kd.fi.bd.model.schema;

import kd.bos.orm.query.QFilter;

public class SchemaField {
    private final String name;

    public SchemaField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public QFilter toFilter(String cp, Object value) {
        return new QFilter(name, cp, value);
    }
}
