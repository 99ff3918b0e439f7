package kd.fi.gl.comassist.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.bd.vo.CommonAssist;

/**
 * The common assists an account table defines (t_gl_comassist), in their order.
 */
public class ComAssistTable {
    /**
     * All queries here go to the gl route.
     */
    private static final DBRoute GL = DBRoute.of("gl");

    private final long accountTableId;
    private final List<CommonAssist> commonAssists;

    private ComAssistTable(long accountTableId, List<CommonAssist> commonAssists) {
        this.accountTableId = accountTableId;
        this.commonAssists = commonAssists;
    }

    public static ComAssistTable get(long accountTableId) {
        // Ordered by fseq, so the list follows the table's own sequence; a table with no assists
        // gives an empty list.
        List<CommonAssist> assists = DB.query(GL, "select fkey, fvaluesource from t_gl_comassist where faccounttableid = ? order by fseq",
                new Object[]{accountTableId}, rs -> {
                    List<CommonAssist> list = new ArrayList<>();
                    while (rs.next()) {
                        list.add(new CommonAssist(rs.getString(1), rs.getString(2)));
                    }
                    return list;
                });
        return new ComAssistTable(accountTableId, assists);
    }

    /** The common assists of the account table an org's book of the book type uses; empty when there is no book. */
    public static Optional<ComAssistTable> get(long orgId, long bookTypeId) {
        List<Long> tables = DB.query(GL, "select faccounttableid from t_gl_accountbook where forgid = ? and fbookstypeid = ?",
                new Object[]{orgId, bookTypeId}, rs -> {
                    List<Long> list = new ArrayList<>();
                    while (rs.next()) {
                        list.add(rs.getLong(1));
                    }
                    return list;
                });
        // When several books match, only the first row returned is used.
        return tables.isEmpty() ? Optional.empty() : Optional.of(get(tables.get(0)));
    }

    /**
     * The common-assist keys any account table uses, in key order; their number is the number of
     * fcomassistNid columns the voucher, log and balance rows carry.
     */
    public static List<String> getMaxCommonAssistKeys() {
        // Distinct over every account table, sorted by key: tables using k1, k2 and k2, k3 give
        // [k1, k2, k3], which is three columns. Null means the query has no parameters.
        return DB.query(GL, "select distinct fkey from t_gl_comassist order by fkey", null, rs -> {
            List<String> keys = new ArrayList<>();
            while (rs.next()) {
                keys.add(rs.getString(1));
            }
            return keys;
        });
    }

    public List<CommonAssist> getCommonAssists() {
        // The list itself, not a copy.
        return commonAssists;
    }
}
