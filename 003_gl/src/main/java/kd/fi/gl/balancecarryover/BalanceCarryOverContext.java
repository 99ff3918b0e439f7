/*
 * Carries the key data of one balance row through the carry-over: organization, book, account
 * table, periods, account and number, currencies, local and original debit and credit amounts,
 * quantity and unit, the account's assist values and the shared assist ids it belongs to. It has
 * only getters and setters plus an add method for the id list, with no checks on any value.
 */
package kd.fi.gl.balancecarryover;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录期末余额表关键字段
 *
 */
public class BalanceCarryOverContext {

	// 余额数据Id
	private long balanceId;
	// 核算组织
	private long orgId;
	// 核算账簿
	private long bookTypeId;
	// 科目表
	private long accountTableId;
	// 期间
	private long periodId;
	// 取数所在期间
	private long searchPeriodId;
	// 源科目
	private long accountMasterId;
	// 源科目辅助核算值
	private Map<String, Object[]> curAccountAssist = new HashMap<>(8);
	// 同一科目同辅助核算比较不同的辅助项
	private AssistDifferentMsgContext assistDifferentMsg;

	/**
	 * Assist-group id; like the other long ids it reads as 0 until it is set.
	 */
	private long assgrpId;
	// 币别
	private long currencyId;
	// 本位币
	private long localCurrencyId;

	// 借方本币
	private BigDecimal debitLocal;
	// 贷方本币
	private BigDecimal creditLocal;
	// 借方原币
	private BigDecimal debitFor;
	// 贷方原币
	private BigDecimal creditFor;
	// 科目编码
	private String accountNumber;
	// 期末数量
	private BigDecimal endqty;
	// 计量单位
	private long measureunit;
	// 隶属的共用辅助核算id
	private List<Long> comassistIds = new ArrayList<Long>(10);

	public long getBalanceId() {
		return this.balanceId;
	}

	public void setBalanceId(long balanceId) {
		this.balanceId = balanceId;
	}

	public long getOrgId() {
		return this.orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public long getBookTypeId() {
		return this.bookTypeId;
	}

	public void setBookTypeId(long bookTypeId) {
		this.bookTypeId = bookTypeId;
	}

	public long getAccountTableId() {
		return this.accountTableId;
	}

	public void setAccountTableId(long accountTableId) {
		this.accountTableId = accountTableId;
	}

	public long getPeriodId() {
		return this.periodId;
	}

	public void setPeriodId(long periodId) {
		this.periodId = periodId;
	}

	public long getSearchPeriodId() {
		return this.searchPeriodId;
	}

	public void setSearchPeriodId(long searchPeriodId) {
		this.searchPeriodId = searchPeriodId;
	}

	public long getAccountMasterId() {
		return this.accountMasterId;
	}

	public void setAccountMasterId(long accountMasterId) {
		this.accountMasterId = accountMasterId;
	}

	public long getAssgrpId() {
		return this.assgrpId;
	}

	public void setAssgrpId(long assgrpId) {
		this.assgrpId = assgrpId;
	}

	public long getCurrencyId() {
		return this.currencyId;
	}

	public void setCurrencyId(long currencyId) {
		this.currencyId = currencyId;
	}

	public long getLocalCurrencyId() {
		return this.localCurrencyId;
	}

	public void setLocalCurrencyId(long localCurrencyId) {
		this.localCurrencyId = localCurrencyId;
	}

	/**
	 * Null until set; no default object is created.
	 */
	public AssistDifferentMsgContext getAssistDifferentMsg() {
		return this.assistDifferentMsg;
	}

	public void setAssistDifferentMsg(AssistDifferentMsgContext assistDifferentMsg) {
		this.assistDifferentMsg = assistDifferentMsg;
	}

	/**
	 * Returns the live map, so changes made by the caller change this context's state.
	 */
	public Map<String, Object[]> getCurAccountAssist() {
		return this.curAccountAssist;
	}

	/**
	 * Replaces the map reference and discards the default empty map; passing null leaves the field
	 * null.
	 */
	public void setCurAccountAssist(Map<String, Object[]> curAccountAssist) {
		this.curAccountAssist = curAccountAssist;
	}

	/**
	 * The BigDecimal amounts and the quantity stay null until they are set, unlike the long ids,
	 * which default to 0.
	 */
	public BigDecimal getDebitLocal() {
		return this.debitLocal;
	}

	public void setDebitLocal(BigDecimal debitLocal) {
		this.debitLocal = debitLocal;
	}

	public BigDecimal getCreditLocal() {
		return this.creditLocal;
	}

	public void setCreditLocal(BigDecimal creditLocal) {
		this.creditLocal = creditLocal;
	}

	public BigDecimal getDebitFor() {
		return this.debitFor;
	}

	public void setDebitFor(BigDecimal debitFor) {
		this.debitFor = debitFor;
	}

	public BigDecimal getCreditFor() {
		return this.creditFor;
	}

	public void setCreditFor(BigDecimal creditFor) {
		this.creditFor = creditFor;
	}

	public String getAccountNumber() {
		return this.accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public long getMeasureunit() {
		return this.measureunit;
	}

	public void setMeasureunit(long measureunit) {
		this.measureunit = measureunit;
	}

	public BigDecimal getEndqty() {
		return this.endqty;
	}

	public void setEndqty(BigDecimal endqty) {
		this.endqty = endqty;
	}

	/**
	 * Appends without checking for duplicates, so the same id can appear more than once, and a
	 * null id is accepted.
	 */
	public void addComassistId(Long comassistId) {
		this.comassistIds.add(comassistId);
	}

	/**
	 * Returns the live list, not a copy; there is no setter, so entries are added only here or
	 * through this returned reference.
	 */
	public List<Long> getComassistIds() {
		return this.comassistIds;
	}
}
