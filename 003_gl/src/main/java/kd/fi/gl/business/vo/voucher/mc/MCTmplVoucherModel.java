/*
 * Variant of MCVoucherModel that throws NotImplementedException from the rate date, rate type and
 * rate lookups, so any calculation that needs them fails at once. Every other behaviour is
 * inherited unchanged from MCVoucherModel.
 */
package kd.fi.gl.business.vo.voucher.mc;

import java.math.BigDecimal;
import java.util.Date;

import kd.fi.bd.rate.RateType;
import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;
import kd.fi.gl.business.vo.voucher.IVoucherModel;

import org.apache.commons.lang3.NotImplementedException;

public class MCTmplVoucherModel extends MCVoucherModel {

    public MCTmplVoucherModel(IVoucherModel voucherModel) {
        super(voucherModel);
    }

    @Override
    public Date getMCExRateDate(MulLocalConfig config) {
        throw new NotImplementedException();
    }

    @Override
    public RateType getMCExRateType(MulLocalConfig config, int rowIndex) {
        throw new NotImplementedException();
    }

    @Override
    public BigDecimal getMCExRate(MulLocalConfig config, int rowIndex) {
        throw new NotImplementedException();
    }
}
