package kd.fi.gl.util;

import kd.bos.orm.impl.EntitySql;

/**
 * Names of the common-assist columns.
 */
public class CommonAssistUtil {
    /** The column of a common assist, e.g. "comassist1" is "fcomassist1id". */
    public static String getAlias(String key) {
        return "f" + key + "id";
    }

    /** Whether a common assist's value-source entity has a master id (its rows are versions of a master). */
    public static boolean hasMasteridProp(String valueSource) {
        // True only when the value-source table has a column named exactly fmasterid; rows of
        // other tables are plain ids.
        return EntitySql.columns(EntitySql.table(valueSource)).contains("fmasterid");
    }

    /** The field of the index-th common assist of a voucher entry, e.g. 1 is "comassist1". */
    public static String getComassistField(int index) {
        return "comassist" + index;
    }
}
