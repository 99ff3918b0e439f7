package kd.fi.gl.constant;

/**
 * Field-name helpers of the general ledger's entities.
 */
public class GLField {
    /** The id property of a base-data field: "org" gives "org_id". */
    public static String id_(String field) {
        // This only appends: "org_id" would become "org_id_id".
        return field + "_id";
    }
}
