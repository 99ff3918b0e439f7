/*
 * Entry counterpart of IMCVoucher. It reads the source currency and amount, rate, local amount and
 * debit and credit amounts for the setting a MulLocalConfig describes, and writes back the rate
 * type, rate and local amount. getVoucher links each entry to its header, whose settings decide
 * some of these values.
 */
package kd.fi.gl.business.vo.voucher.mc;

import java.math.BigDecimal;

import kd.fi.bd.rate.RateType;
import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;
import kd.fi.gl.business.vo.voucher.IVoucherEntry;

public interface IMCVoucherEntry extends IVoucherEntry {

	IMCVoucher getVoucher();

	/**
	 * 获取凭证分录原币币别Id/本位币Id
	 */
	Long getMCOriCurId(MulLocalConfig config);

	/**
	 * 多币别计算原币金额/本位币金额
	 */
	BigDecimal getMCOriAmt(MulLocalConfig config);

	/**
	 * 获取多币别计算汇率
	 */
	BigDecimal getMCExRate(MulLocalConfig config);

	/**
	 * 获取多币别计算法人本位币金额
	 */
	BigDecimal getMCLocalAmount(MulLocalConfig config);

	/**
	 * 获取多币别计算借方金额
	 */
	BigDecimal getMCDebitAmount(MulLocalConfig config);

	/**
	 * 获取多币别计算贷方金额
	 */
	BigDecimal getMCCreditAmount(MulLocalConfig config);

	/**
	 * 设置汇率类型
	 */
	void setMCExRateType(MulLocalConfig config, RateType type);

	/**
	 * 设置汇率
	 */
	void setMCExRate(MulLocalConfig config, BigDecimal rate);

	/**
	 * 设置多币别计算本位币金额
	 */
	void setMCLocalAmount(MulLocalConfig config, BigDecimal amt);

}
