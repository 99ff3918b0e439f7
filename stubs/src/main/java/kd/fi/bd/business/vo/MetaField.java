/* Stand-in for the finance base library's field of an entity: its key (meta id) and column (db id). */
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
        if (!(o instanceof MetaField)) {
            return false;
        }
        MetaField that = (MetaField) o;
        return Objects.equals(metaId, that.metaId) && Objects.equals(dbId, that.dbId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(metaId, dbId);
    }
}
