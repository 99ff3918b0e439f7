package kd.fi.gl.util.voucher;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

/**
 * Voucher numbers and the code rules that make them.
 */
public class VoucherNumberUtils {

    /** The code rule that numbers a voucher of the org in the given status, or null when none applies. */
    public static CodeRuleInfo getCodeRuleInfo(Long orgId, String status) {
        DynamicObject voucher = BusinessDataServiceHelper.newDynamicObject("gl_voucher");
        voucher.set("org", orgId);
        voucher.set("billstatus", status);
        return CodeRuleServiceHelper.getCodeRule("gl_voucher", voucher, String.valueOf(orgId));
    }
}
