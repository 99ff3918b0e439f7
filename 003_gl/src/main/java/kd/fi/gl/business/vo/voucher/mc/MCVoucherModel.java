package kd.fi.gl.business.vo.voucher.mc;

import java.math.BigDecimal;

import kd.fi.bd.rate.ExchangeRate;
import kd.fi.bd.rate.RateServiceHelper;
import kd.fi.bd.rate.RateType;
import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;
import kd.fi.gl.business.vo.voucher.IVoucherModel;

/**
 * Multi-currency view of a voucher model: the header values as MCVoucher gives them, and per entry
 * row the source currency and the rate type and rate in force on the voucher's rate date.
 */
public class MCVoucherModel extends MCVoucher implements IMCVoucherModel {

    private final IVoucherModel voucherModel;

    public MCVoucherModel(IVoucherModel voucherModel) {
        super(voucherModel);
        // Kept besides the super call, to read the currency of each entry row.
        this.voucherModel = voucherModel;
    }

    @Override
    public Long getMCOriCurId(MulLocalConfig config, int rowIndex) {
        // As for an entry: the local currency when the config converts local amounts.
        if (this.isUsingLocalCalcMulLocal(config)) {
            return this.getLocalCurId();
        }
        // Otherwise the currency of the entry row at rowIndex.
        return voucherModel.getCurrencyId(rowIndex);
    }

    @Override
    public RateType getMCExRateType(MulLocalConfig config, int rowIndex) {
        // Looked up on every call, from the row's source currency to the config's local currency
        // on the config's rate date.
        return RateServiceHelper.getRateType(getMCOriCurId(config, rowIndex), getMCLocalCurId(config),
                getMCExRateDate(config));
    }

    /**
     * A missing rate reads as zero.
     */
    @Override
    public BigDecimal getMCExRate(MulLocalConfig config, int rowIndex) {
        // The rate table is the config's. The source currency follows getMCOriCurId, so a config
        // converting local amounts looks up from the local currency.
        ExchangeRate exchangeRate = RateServiceHelper.getExchangeRate(getMCOriCurId(config, rowIndex),
                getMCLocalCurId(config), getMCExRateTableId(config), getMCExRateDate(config));
        return exchangeRate == null ? BigDecimal.ZERO : exchangeRate.getValue();
    }
}
