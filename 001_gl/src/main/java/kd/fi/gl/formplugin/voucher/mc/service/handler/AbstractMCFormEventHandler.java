package kd.fi.gl.formplugin.voucher.mc.service.handler;

import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;
import kd.fi.gl.business.vo.voucher.mc.IMCVoucherModel;
import kd.fi.gl.formplugin.voucher.VoucherEditView;
import kd.fi.gl.formplugin.voucher.mc.service.MCVoucherFormService;

/**
 * A handler of the multi-local-currency form service; it reaches the form, its voucher and the
 * configs in force for the voucher's org and book type through the service.
 */
public abstract class AbstractMCFormEventHandler {

    /**
     * Set by MCVoucherFormService right after construction; the getters below throw
     * NullPointerException before that.
     */
    private MCVoucherFormService service;

    public void setService(MCVoucherFormService service) {
        this.service = service;
    }

    public MCVoucherFormService getService() {
        return service;
    }

    public VoucherEditView getView() {
        return service.getView();
    }

    public IMCVoucherModel getMCVoucherModel() {
        return service.getMCVoucherModel();
    }

    /**
     * The configs enabled for the voucher's org and book type.
     */
    public MulLocalConfig[] getEnabledConfigs() {
        // The model is made anew on each call, so the configs follow the voucher's current org and
        // book type.
        IMCVoucherModel model = getMCVoucherModel();
        return MulLocalConfig.enabledConfigs(model.getOrgId(), model.getBookTypeId());
    }
}
