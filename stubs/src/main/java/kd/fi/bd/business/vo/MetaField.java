/* Stand-in for the finance base library's field of an entity: its key (meta id) and column (db id). */
package kd.fi.bd.business.vo;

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
}
