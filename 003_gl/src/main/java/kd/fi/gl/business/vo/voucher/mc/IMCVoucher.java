/*
 * Voucher header extended for multi-currency calculation. Each added method takes a MulLocalConfig
 * that selects the local currency setting to resolve: the exchange-rate date, the local currency
 * and its precision, the rate table, and whether local amounts are reused.
 */
package kd.fi.gl.business.vo.voucher.mc;

import java.util.Date;

import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;
import kd.fi.gl.business.vo.voucher.IVoucher;

public interface IMCVoucher extends IVoucher {

    /**
     * 多币别计算复用本币是否启用
     */
    boolean isUsingLocalCalcMulLocal(MulLocalConfig config);

    /**
     * 多币别计算汇率日期
     */
    Date getMCExRateDate(MulLocalConfig config);

    /**
     * 多币别计算本位币
     */
    Long getMCLocalCurId(MulLocalConfig config);

    /**
     * 多币别计算本位币精度
     */
    int getMCLocalCurAmtPrecision(MulLocalConfig config);

    /**
     * 查找多币别汇率表
     */
    Long getMCExRateTableId(MulLocalConfig config);
}
