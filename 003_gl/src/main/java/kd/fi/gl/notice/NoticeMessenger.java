package kd.fi.gl.notice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Tells the inter-org notices (gl_acnotice) of vouchers' entries what happened to the vouchers.
 * The notices' own handling of a message belongs to the notice module, which is not part of this
 * project: the message goes to the log, with the notices it concerns.
 */
public class NoticeMessenger {
    private static final Log LOG = LogFactory.getLog(NoticeMessenger.class);

    /** Delivers the action to the notices of the vouchers. */
    public static void delivery(Long[] voucherIds, NoticeAction action) {
        List<String> notices = new ArrayList<>();
        // An empty array returns before querying.
        if (voucherIds.length == 0) {
            return;
        }
        // Notices are sorted by billno, so the logged list is in a fixed order.
        for (DynamicObject notice : QueryServiceHelper.query("gl_acnotice", "billno",
                new QFilter[] {new QFilter("voucher", "in", Arrays.asList(voucherIds))}, "billno")) {
            notices.add(notice.getString("billno"));
        }
        // The message is only logged, and only when some notice refers to the vouchers.
        if (!notices.isEmpty()) {
            LOG.info("notice message {} for vouchers {}: notices {}", action, Arrays.toString(voucherIds), notices);
        }
    }
}
