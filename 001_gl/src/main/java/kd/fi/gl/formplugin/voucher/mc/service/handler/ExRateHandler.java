/*
 * Fills in the exchange-rate type and the exchange rate for every enabled multi-local-currency
 * config on voucher entry rows, both from the form edit path and during grid data binding, and
 * reports whether any row needs conversion. The public setters loop over the enabled configs and
 * delegate to per-config methods. Those methods look rates up through the rate service, using the
 * voucher model's currencies and the argument's rate date. A lookup that finds nothing leaves a
 * null rate type or a zero rate.
 */
package kd.fi.gl.formplugin.voucher.mc.service.handler;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.fi.bd.rate.ExchangeRate;
import kd.fi.bd.rate.RateServiceHelper;
import kd.fi.bd.rate.RateType;
import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;
import kd.fi.gl.business.vo.voucher.mc.IMCVoucherModel;
import kd.fi.gl.formplugin.voucher.args.EntryExRateArg;
import kd.fi.gl.formplugin.voucher.args.EntryGridBindDataExRateArg;

/**
 * 更新多本位币的汇率类型、汇率
 */
public class ExRateHandler extends AbstractMCFormEventHandler {

    public void setExRateType(EntryExRateArg arg) {
        for (MulLocalConfig config : getEnabledConfigs()) {
            setExRateType(arg, config);
        }
    }

    public void setExRateType(EntryExRateArg arg, MulLocalConfig config) {
        IMCVoucherModel voucherModel = getMCVoucherModel();
        // The rate type is looked up from the row's original currency for this config to the
        // config's local currency on the argument's date, and it is written to that row of the
        // edit model.
        getView().getVoucherEditModel().setValue(config.getExRateTypeField(), valueOf(RateServiceHelper.getRateType(voucherModel.getMCOriCurId(config,
                arg.getRowIndex()), voucherModel.getMCLocalCurId(config), arg.getExRateDate())), arg.getRowIndex());
    }

    public void setExRateType(EntryGridBindDataExRateArg arg) {
        for (MulLocalConfig config : getEnabledConfigs()) {
            IDataEntityProperty property = arg.getEntry().getDataEntityType().getProperties().get(config.getExRateTypeField());
            int ordinal = property.getOrdinal();
            property.setValue(arg.getEntry(), valueOf(getExRateType(arg, config)));
            // The value is written straight onto the entry during binding, so its business-changed
            // flag is cleared afterwards to keep the bound value from counting as a change.
            arg.getEntry().getDataEntityState().setBizChanged(ordinal, false);
        }
    }

    /**
     * The field holds the quotation's value, as the voucher entry stores it; null when no rate is in force.
     */
    private static String valueOf(RateType rateType) {
        return rateType == null ? null : rateType.getValue();
    }

    public void setExRate(EntryExRateArg arg) {
        for (MulLocalConfig config : getEnabledConfigs()) {
            setExRate(arg, config);
        }
    }

    public void setExRate(EntryExRateArg arg, MulLocalConfig config) {
        getView().getVoucherEditModel().setValue(config.getExRateField(), getExRate(arg, config), arg.getRowIndex());
    }

    public RateType getExRateType(EntryGridBindDataExRateArg arg, MulLocalConfig config) {
        IMCVoucherModel model = getMCVoucherModel();
        // When the config converts from the book's local currency, the source currency is the
        // voucher's local currency; otherwise it is the row currency carried by the argument.
        if (model.isUsingLocalCalcMulLocal(config)) {
            return RateServiceHelper.getRateType(model.getLocalCurId(), model.getMCLocalCurId(config), arg.getExRateDate());
        } else {
            return RateServiceHelper.getRateType(arg.getCurrencyId(), model.getMCLocalCurId(config), arg.getExRateDate());
        }
    }

    public BigDecimal getExRate(EntryExRateArg arg, MulLocalConfig config) {
        IMCVoucherModel model = getMCVoucherModel();
        int rowIndex = arg.getRowIndex();
        ExchangeRate exchangeRate = RateServiceHelper.getExchangeRate(model.getMCOriCurId(config,
                rowIndex), model.getMCLocalCurId(config), model.getMCExRateTableId(config), arg.getExRateDate());
        // A missing rate yields zero rather than null, so the field always receives a number.
        return exchangeRate == null ? BigDecimal.ZERO : exchangeRate.getValue();
    }

    /**
     * 分录存在单据原币维度的外币币别
     */
    public boolean isExistsForeignCurrencyEntry(DynamicObjectCollection entries) {
        MulLocalConfig[] enabledConfigs = getEnabledConfigs();
        IMCVoucherModel model = getMCVoucherModel();
        for (MulLocalConfig config : enabledConfigs) {
            long mulLocalCurrencyId = model.getMCLocalCurId(config);
            if (model.isUsingLocalCalcMulLocal(config)) {
                // Local-based configs need no row scan: a foreign entry exists as soon as the
                // book's local currency differs from the config's currency.
                if (model.getLocalCurId() != mulLocalCurrencyId) {
                    return true;
                }
            } else {
                if (entries.stream().anyMatch(row -> {
                    long currencyId = row.getLong("currency.id");
                    // Rows with currency id 0 have no currency yet and are skipped; any other
                    // currency that differs from the config's currency counts as foreign.
                    return currencyId != 0 && currencyId != mulLocalCurrencyId;
                })) {
                    return true;
                }
            }
        }
        return false;
    }
}
