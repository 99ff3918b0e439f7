package kd.fi.gl.business.vo.voucher.mc;

import java.math.BigDecimal;

import kd.fi.bd.rate.RateType;
import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;

/**
 * Multi-currency view of a voucher model, whose entry values are read by row index.
 */
public interface IMCVoucherModel extends IMCVoucher {

    /**
     * 分录行的多币别计算原币币别Id/本位币Id
     */
    Long getMCOriCurId(MulLocalConfig config, int rowIndex);

    /**
     * 分录行的多币别汇率类型
     */
    RateType getMCExRateType(MulLocalConfig config, int rowIndex);

    /**
     * 分录行的多币别汇率
     */
    BigDecimal getMCExRate(MulLocalConfig config, int rowIndex);
}
