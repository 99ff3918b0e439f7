package kd.fi.gl.formplugin.voucher;

import java.util.Date;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.business.service.voucher.option.helper.VoucherArgConfigServiceHelper;
import kd.fi.gl.business.service.voucher.option.key.ArgKey;
import kd.fi.gl.util.ContextUtil;

/**
 * The voucher edit options of the voucher's org and the current user.
 */
public class VoucherEditArgHelper {

    /** Which date of the voucher an entry's expiry date takes (option expiredate). */
    public static ExpireDateOption getExpireDateOption(DynamicObject voucher) {
        // The option is read for the voucher's org and the current user.
        Object value = VoucherArgConfigServiceHelper.getArgValue(voucher.getLong("org.id"), ContextUtil.getUserId(), ArgKey.expiredate);
        // Only "bookeddate", in any case, gives BOOKEDDATE. A null value reads as "null", and it
        // and every other value give BIZDATE.
        return ExpireDateOption.BOOKEDDATE.name().equalsIgnoreCase(String.valueOf(value)) ? ExpireDateOption.BOOKEDDATE
                : ExpireDateOption.BIZDATE;
    }

    public enum ExpireDateOption {
        BIZDATE("bizdate"), BOOKEDDATE("bookeddate");

        private final String field;

        ExpireDateOption(String field) {
            this.field = field;
        }

        public Function<DynamicObject, Date> getDateParser() {
            // The constant's field is the voucher date property that is read.
            return voucher -> voucher.getDate(field);
        }
    }
}
