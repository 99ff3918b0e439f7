/* Stand-in for the finance base library's field description: the entity field and its column. */
package kd.fi.bd.business.vo;

import java.util.Objects;

public class MetaField {
    private final String metaId;
    private final String dbId;

    public MetaField(String metaId, String dbId) {
        this.metaId = metaId;
        this.dbId = dbId;
    }

    public String getMetaId() {
        return metaId;
    }

    public String getDbId() {
        return dbId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MetaField && metaId.equals(((MetaField) o).metaId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(metaId);
    }
}
