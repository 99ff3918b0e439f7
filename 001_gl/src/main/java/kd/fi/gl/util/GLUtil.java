package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * General-ledger helpers shared by the plug-ins.
 */
public class GLUtil {
    /**
     * The start (启用) periods of the org's account book of the book type: the periods a voucher
     * may be in while the book's current period has moved past them.
     */
    public static List<Long> getOpenPeriod(long orgId, long bookTypeId) {
        List<Long> periods = new ArrayList<>(1);
        for (DynamicObject book : QueryServiceHelper.query("gl_accountbook", "startperiod",
                new QFilter[]{new QFilter("org", "=", orgId), new QFilter("bookstype", "=", bookTypeId)})) {
            periods.add(book.getLong("startperiod"));
        }
        return periods;
    }
}
