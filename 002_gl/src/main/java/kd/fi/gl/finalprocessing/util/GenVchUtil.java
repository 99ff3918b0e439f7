package kd.fi.gl.finalprocessing.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.enums.VoucherRelationTypeEnum;

/**
 * Checks before a period-end scheme generates vouchers.
 */
public class GenVchUtil {
    /** Whether a voucher the scheme generated in the period, by relations of the type, is still temporarily saved ("A"). */
    public static boolean existsRelationTempVoucher(VoucherRelationTypeEnum type, long schemeId, long periodId) {
        // The voucher ids of the relations that link the scheme, the type and the period.
        List<Object> voucherIds = QueryServiceHelper.query("gl_voucherrelation", "targentity",
                new QFilter[]{new QFilter("srcentity", "=", schemeId), new QFilter("type", "=", type.getValue()),
                        new QFilter("period", "=", periodId)})
                .stream().map(x -> x.get("targentity")).collect(Collectors.toList());
        // When no relation is found the answer is false, and no "in" query is made with an empty
        // list.
        return !voucherIds.isEmpty() && QueryServiceHelper.exists("gl_voucher",
                new QFilter[]{new QFilter("id", "in", voucherIds), new QFilter("billstatus", "=", "A")});
    }

    /** Whether the book of the org and book type has a voucher in the period that is not posted (cancelled ones aside). */
    public static boolean existsNonPostVoucher(long orgId, long bookTypeId, long periodId) {
        // Every voucher that is not posted counts, in any bill status except D.
        return QueryServiceHelper.exists("gl_voucher", new QFilter[]{new QFilter("org", "=", orgId),
                new QFilter("booktype", "=", bookTypeId), new QFilter("period", "=", periodId),
                new QFilter("ispost", "=", Boolean.FALSE), new QFilter("billstatus", "!=", "D")});
    }
}
