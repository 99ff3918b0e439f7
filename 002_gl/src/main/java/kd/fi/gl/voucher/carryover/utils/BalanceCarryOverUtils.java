package kd.fi.gl.voucher.carryover.utils;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Vouchers made by the balance carry-over (余额结转).
 */
public class BalanceCarryOverUtils {

    /** The voucher source type of the balance carry-over. */
    public static final String CARRY_OVER_SOURCE_TYPE = "7";

    public static boolean isCarryOverVoucher(DynamicObject voucher) {
        // Only the source type decides, and a null source type is not a carry-over voucher.
        return CARRY_OVER_SOURCE_TYPE.equals(voucher.getString("sourcetype"));
    }
}
