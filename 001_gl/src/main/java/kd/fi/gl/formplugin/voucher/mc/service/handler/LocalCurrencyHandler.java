package kd.fi.gl.formplugin.voucher.mc.service.handler;

import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;
import kd.fi.gl.business.vo.voucher.mc.IMCVoucherModel;

/**
 * 设置多本位币
 */
public class LocalCurrencyHandler extends AbstractMCFormEventHandler {

    /**
     * Every enabled config's currency field gets the currency the org's book of this book type
     * keeps for it, cleared where the book keeps none.
     */
    public void setLocalCurrency() {
        IMCVoucherModel voucherModel = getMCVoucherModel();
        // Goes through all of MulLocalConfig's enabled configs, not this handler's
        // getEnabledConfigs().
        for (MulLocalConfig config : MulLocalConfig.enabledConfigs()) {
            // The currency is looked up from the voucher's current org and book type, so it
            // matches whatever book the voucher is on when this runs.
            getView().getVoucherEditModel().setValue(config.getCurrencyField(),
                    config.getCurrencyId(voucherModel.getOrgId(), voucherModel.getBookTypeId()));
        }
    }
}
