package kd.fi.gl.util.voucher;

import java.util.Set;

import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.bos.xdb.sharding.sql.FilterType;

/**
 * Sharding hints on the voucher table.
 */
public class VoucherHintBuilder {
    /** A hint that routes a query on voucher data by the vouchers' ids. */
    public static ShardingHintContext buildPKHint(Set<Long> voucherIds) {
        // The ids become an in-range condition on fid, the voucher table's id column, that the
        // sharding layer routes by.
        return ShardingHintContext.create("t_gl_voucher", new HintCondition("fid", FilterType.in_range, voucherIds));
    }
}
