/*
 * Wraps an IVoucher, forwards each plain header getter to it, and adds the multi-currency lookups.
 * The reuse flag, local currency id, its precision and the rate table id are cached in a
 * per-instance MCContext keyed by config and method name. Repeated calls for the same config
 * therefore compute each of these once for this wrapper. The rate date is not cached and reads the
 * option again on every call.
 */
package kd.fi.gl.business.vo.voucher.mc;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.business.service.voucher.mc.MCContext;
import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;
import kd.fi.gl.business.service.voucher.option.helper.VoucherArgConfigServiceHelper;
import kd.fi.gl.business.service.voucher.option.key.ArgKey;
import kd.fi.gl.business.vo.voucher.IVoucher;
import kd.fi.gl.util.ContextUtil;

public class MCVoucher implements IMCVoucher {

    private final IVoucher voucher;

    /**
     * Cache scoped to this wrapper, holding values per config and key; a setting that changes
     * later is not seen by further calls on the same instance for the same config.
     */
    private final MCContext<String> context = new MCContext<>();

    public MCVoucher(IVoucher voucher) {
        this.voucher = voucher;
    }

    @Override
    public long getId() {
        return voucher.getId();
    }

    @Override
    public long getOrgId() {
        return voucher.getOrgId();
    }

    @Override
    public long getBookTypeId() {
        return voucher.getBookTypeId();
    }

    @Override
    public Date getBookedDate() {
        return voucher.getBookedDate();
    }

    @Override
    public Date getBizDate() {
        return voucher.getBizDate();
    }

    @Override
    public long getLocalCurId() {
        return voucher.getLocalCurId();
    }

    @Override
    public String getSourceType() {
        return voucher.getSourceType();
    }

    @Override
    public DynamicObject getDynamicObject(String field) {
        return voucher.getDynamicObject(field);
    }

    @Override
    public boolean isUsingLocalCalcMulLocal(MulLocalConfig config) {
        // The flag depends on organization, book type and source type, all read through the
        // wrapped voucher.
        return context.computeIfAbsent(config, "isUsingLocalCalcMulLocal",
                k -> config.isUsingLocalCalcMulLocal(this.getOrgId(), this.getBookTypeId(), this.getSourceType()));
    }

    @Override
    public Date getMCExRateDate(MulLocalConfig config) {
        // Reads the ratebybizdate option for this organization and the current user; when it is
        // true the business date is used as the rate date, otherwise the booked date.
        if ((Boolean) VoucherArgConfigServiceHelper.getArgValue(this.getOrgId(), ContextUtil.getUserId(), ArgKey.ratebybizdate)) {
            return this.getBizDate();
        }
        return this.getBookedDate();
    }

    @Override
    public Long getMCLocalCurId(MulLocalConfig config) {
        // Local currency comes from the related record named by the config's currency field; its
        // id and its amtprecision are cached under separate keys.
        return context.computeIfAbsent(config, "getMCLocalCurId",
                k -> this.getDynamicObject(config.getCurrencyField()).getLong("id"));
    }

    @Override
    public int getMCLocalCurAmtPrecision(MulLocalConfig config) {
        return context.computeIfAbsent(config, "getMCLocalCurAmtPrecision",
                k -> this.getDynamicObject(config.getCurrencyField()).getInt("amtprecision"));
    }

    @Override
    public Long getMCExRateTableId(MulLocalConfig config) {
        return context.computeIfAbsent(config, "getMCExRateTableId",
                k -> config.getExRateTableId(this.getOrgId(), this.getBookTypeId()));
    }

}
