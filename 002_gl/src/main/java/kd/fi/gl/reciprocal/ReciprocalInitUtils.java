package kd.fi.gl.reciprocal;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The reciprocal (open item) opening state of a book's accounts.
 */
public class ReciprocalInitUtils {

    /**
     * The accounts of the book (org, book type, account table) whose reciprocal opening items are
     * finished: columns account, isendinit, booktype, endinitperiod.
     */
    public static DataSet queryAllEndInitReciprocalInit(long orgId, long bookTypeId, long accountTableId) {
        // Returns only the finished (isendinit) rows of the book, in no set order. The caller owns
        // the DataSet and must close it.
        return QueryServiceHelper.queryDataSet(ReciprocalInitUtils.class.getName(), "gl_reci_init_state",
                "account, isendinit, booktype, endinitperiod", new QFilter[]{new QFilter("org", "=", orgId),
                        new QFilter("booktype", "=", bookTypeId), new QFilter("accounttable", "=", accountTableId),
                        new QFilter("isendinit", "=", Boolean.TRUE)}, null);
    }
}
