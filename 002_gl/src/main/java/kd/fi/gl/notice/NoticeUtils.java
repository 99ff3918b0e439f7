package kd.fi.gl.notice;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Lookups between vouchers and inter-org notices (gl_acnotice).
 */
public class NoticeUtils {
    /**
     * The vouchers of an action that can be linked to a notice at all: the stored ones (a new
     * voucher has no notice yet).
     */
    public static Set<Long> preFilterVouchersForNotice(DynamicObject[] vouchers, String voucherAction) {
        Set<Long> ids = new HashSet<>(vouchers.length);
        for (DynamicObject voucher : vouchers) {
            // An id of 0 marks a voucher that is not yet stored, which no notice can point to. A
            // voucher given twice appears once in the set.
            if (voucher.getLong("id") != 0L) {
                ids.add(voucher.getLong("id"));
            }
        }
        return ids;
    }

    /** The vouchers linked to a notice that has been checked (checkstatus "1"). */
    public static Set<Long> getNoticeCheckedVoucherIdSet(List<Long> voucherIds) {
        Set<Long> ids = new HashSet<>();
        // Only notices with checkstatus "1" count, and a voucher with several checked notices
        // appears once.
        for (DynamicObject row : QueryServiceHelper.query("gl_acnotice", "voucher",
                new QFilter[]{new QFilter("voucher", "in", voucherIds), new QFilter("checkstatus", "=", "1")})) {
            ids.add(row.getLong("voucher"));
        }
        return ids;
    }

    /** The length of a text with each Chinese character counted twice. */
    public static int getChineseStrLen(String value) {
        int length = 0;
        for (char c : value.toCharArray()) {
            // A HAN-script character counts 2 and any other counts 1, so "总账ab" gives 6. A null
            // value throws.
            length += Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN ? 2 : 1;
        }
        return length;
    }
}
