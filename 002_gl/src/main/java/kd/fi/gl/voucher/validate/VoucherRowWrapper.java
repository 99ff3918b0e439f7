/*
 * Wraps one row of a voucher-entry query as an IVoucherEntry for large-batch validation. The
 * constructor copies fixed column positions into fields once, so the query's select list must keep
 * the column order that initValue expects. The account and cash-flow wrappers and the item objects
 * are not in the row; callers attach them later through the setters. The amount methods that take
 * an AmountField read columns by full property name through RowWrapper instead of using the cached
 * fields.
 */
package kd.fi.gl.voucher.validate;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.business.vo.voucher.Amount;
import kd.fi.gl.business.vo.voucher.AmountField;
import kd.fi.gl.business.vo.voucher.IVoucherEntry;
import kd.fi.gl.validate.bigdata.RowWrapper;

import org.apache.commons.lang3.NotImplementedException;

public class VoucherRowWrapper extends RowWrapper implements IVoucherEntry {

	private long entryId;

	/**
	 * Filled only by setAccount; stays null until a caller attaches it.
	 */
	private AccountWrapper account;
	private CfMainItemWrapper cfMainItem;

	private int seq;

	private long accId;
	private long cfMainItemId;
	private long currencyId;
	private int curAmtPrecision;
	private long flexGroupId;
	private long cfFlexGroupId;

	private String direction;

	private BigDecimal debitLocAmt;
	private BigDecimal creditLocAmt;
	private BigDecimal debitOriAmt;
	private BigDecimal creditOriAmt;
	private Date expireDate;

	private long mainCfItemId;
	private DynamicObject mainCfItem;
	private long suppCfItemId;
	private DynamicObject suppCfItem;
	private BigDecimal mainCfAmt;
	private BigDecimal suppCfAmt;

	public VoucherRowWrapper(Row row) {
		super(row);
		initValue();
	}

	// 按查询结果的列序号读取分录字段
	private void initValue() {
		// Reordering or inserting columns in the source query shifts these positions and silently
		// mixes up the fields.
		entryId = getRow().getLong(8);
		seq = getRow().getInteger(9);
		accId = getRow().getLong(7);
		// Reads column 14, the same column as mainCfItemId, so getCfMainItemId and getMainCfItemId
		// return the same value.
		cfMainItemId = getRow().getLong(14);
		currencyId = getRow().getLong(26);
		// A null precision in column 30 becomes 0.
		curAmtPrecision = null == getRow().getInteger(30) ? 0 : getRow().getInteger(30);
		flexGroupId = getRow().getLong(24);
		cfFlexGroupId = getRow().getLong(15);
		direction = getRow().getString(23);
		debitLocAmt = getRow().getBigDecimal(12);
		// Local credit is in column 10, original credit in 11, local debit in 12 and original
		// debit in 13.
		creditLocAmt = getRow().getBigDecimal(10);
		debitOriAmt = getRow().getBigDecimal(13);
		creditOriAmt = getRow().getBigDecimal(11);
		expireDate = getRow().getDate(21);

		mainCfItemId = getRow().getLong(14);
		mainCfAmt = getRow().getBigDecimal(16);
		suppCfItemId = getRow().getLong(17);
		suppCfAmt = getRow().getBigDecimal(18);
	}

	public long getEntryId() {
		return entryId;
	}

	public AccountWrapper getAccount() {
		return account;
	}

	public void setAccount(AccountWrapper account) {
		this.account = account;
	}

	public CfMainItemWrapper getCfMainItem() {
		return cfMainItem;
	}

	public void setCfMainItem(CfMainItemWrapper cfMainItem) {
		this.cfMainItem = cfMainItem;
	}

	public int getSeq() {
		return seq;
	}

	public long getAccId() {
		return accId;
	}

	public long getCfMainItemId() {
		return cfMainItemId;
	}

	@Override
	public long getCurrencyId() {
		return currencyId;
	}

	public int getCurAmtPrecision() {
		return curAmtPrecision;
	}

	public long getFlexGroupId() {
		return flexGroupId;
	}

	public long getCfFlexGroupId() {
		return cfFlexGroupId;
	}

	public String getDirection() {
		return direction;
	}

	public BigDecimal getDebitLocAmt() {
		return debitLocAmt;
	}

	public BigDecimal getCreditLocAmt() {
		return creditLocAmt;
	}

	public BigDecimal getDebitOriAmt() {
		return debitOriAmt;
	}

	public BigDecimal getCreditOriAmt() {
		return creditOriAmt;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public long getMainCfItemId() {
		return mainCfItemId;
	}

	public long getSuppCfItemId() {
		return suppCfItemId;
	}

	public DynamicObject getMainCfItem() {
		return mainCfItem;
	}

	public void setMainCfItem(DynamicObject mainCfItem) {
		this.mainCfItem = mainCfItem;
	}

	public DynamicObject getSuppCfItem() {
		return suppCfItem;
	}

	public void setSuppCfItem(DynamicObject suppCfItem) {
		this.suppCfItem = suppCfItem;
	}

	public BigDecimal getMainCfAmt() {
		return mainCfAmt;
	}

	public BigDecimal getSuppCfAmt() {
		return suppCfAmt;
	}

	@Override
	public BigDecimal getDebit(AmountField field) {
		// Reads the column named by the field's debit property, independently of the cached local
		// and original amounts.
		return this.getBigDecimal(field.getDebitProp().toFullName());
	}

	@Override
	public BigDecimal getCredit(AmountField field) {
		return this.getBigDecimal(field.getCreditProp().toFullName());
	}

	@Override
	public Amount getAmount(AmountField field) {
		// The Amount is built with the debit value first and the credit value second.
		return new Amount(this.getBigDecimal(field.getDebitProp().toFullName()),
				this.getBigDecimal(field.getCreditProp().toFullName()));
	}

	public void set(String key, Object value) {
		throw new NotImplementedException();
	}

	public void setBigDecimal(String field, BigDecimal decimal) {
		throw new NotImplementedException();
	}

	@Override
	public String getEntryDC() {
		// Reads column 23 again, the same column cached in direction.
		return getString(23);
	}
}
