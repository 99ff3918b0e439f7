package kd.fi.gl.comassist.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.bd.vo.CommonAssist;

/**
 * The common assists an account table defines (t_gl_comassist), in their order.
 */
public class ComAssistTable {
    private static final DBRoute GL = DBRoute.of("gl");

    private final long accountTableId;
    private final List<CommonAssist> commonAssists;

    private ComAssistTable(long accountTableId, List<CommonAssist> commonAssists) {
        this.accountTableId = accountTableId;
        this.commonAssists = commonAssists;
    }

    public static ComAssistTable get(long accountTableId) {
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

    public List<CommonAssist> getCommonAssists() {
        return commonAssists;
    }
}
