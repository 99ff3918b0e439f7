/*
 * Shows or hides each multi-local-currency column on the voucher entry grid, one config at a time,
 * according to whether that config is enabled for the current voucher's organization and book
 * type.
 */
package kd.fi.gl.formplugin.voucher.mc.service.handler;

import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;
import kd.fi.gl.business.vo.voucher.mc.IMCVoucherModel;

/**
 * 设置多本位字段可见性
 */
public class ColumnVisibleHandler extends AbstractMCFormEventHandler {

    public void initVisible() {
        IMCVoucherModel voucherModel = getMCVoucherModel();
        for (MulLocalConfig config : MulLocalConfig.enabledConfigs()) {
            getService().getMCVoucherFormView()
                    .setMCEntryColumnVisible(config, config.isEnabled(voucherModel.getOrgId(), voucherModel
                            .getBookTypeId()));
        }
    }
}
