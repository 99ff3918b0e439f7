/*
 * Holds one row of the account balance report: its dimension keys, its row flags and amounts
 * summed in four parallel sets (local, foreign, quantity and reporting currency), each with begin,
 * period debit and credit, year debit and credit, and end values. A row is made through create,
 * which takes its id from the query context, and its figures are then built up through the add
 * methods. Organization, account, currency, unit and assist ids are read through the two group
 * objects, not stored on the row. Year-begin values and the rate-based reporting amounts are
 * derived from the summed figures, so they belong after all adding is done.
 */
package kd.fi.gl.report.accbalance.v2.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.vo.RateBean;

/**
 * 余额表行:行上具体列出会计科目,组织,币别,辅助核算等维度信息及各项金额.
 */
public class BalanceRow implements IBalanceRow, Serializable {
    private static final long serialVersionUID = 8028656156612308683L;

    /**
     * Starts at 0 and is set by create from the query context's counter; a row built with the
     * plain constructor keeps 0 unless setRowId is called.
     */
    private int rowId = 0;
    private int pid = 0;
    private boolean sumRow = false;
    private RowType rowType = RowType.DEFAULT;

    /**
     * Both groups start as their EMPTY instances, so the delegating id getters below have an
     * object to call before the real groups are set.
     */
    private BalSumGroup balSumGroup = BalSumGroup.EMPTY;
    private BalDetailGroup balDetailGroup = BalDetailGroup.EMPTY;

    private String orgLongNum = "";
    private String acctLongNum = "";
    private int count = 0;
    private int orgLevel = 0;

    /**
     * Every amount starts at zero so the add methods can sum straight away; a row that gets no
     * data reports zeros, not nulls.
     */
    private BigDecimal beginLocal = BigDecimal.ZERO;
    private BigDecimal debitLocal = BigDecimal.ZERO;
    private BigDecimal creditLocal = BigDecimal.ZERO;
    private BigDecimal yearDebitLocal = BigDecimal.ZERO;
    private BigDecimal yearCreditLocal = BigDecimal.ZERO;
    private BigDecimal endLocal = BigDecimal.ZERO;

    private BigDecimal beginFor = BigDecimal.ZERO;
    private BigDecimal debitFor = BigDecimal.ZERO;
    private BigDecimal creditFor = BigDecimal.ZERO;
    private BigDecimal yearDebitFor = BigDecimal.ZERO;
    private BigDecimal yearCreditFor = BigDecimal.ZERO;
    private BigDecimal endFor = BigDecimal.ZERO;

    private BigDecimal beginQty = BigDecimal.ZERO;
    private BigDecimal debitQty = BigDecimal.ZERO;
    private BigDecimal creditQty = BigDecimal.ZERO;
    private BigDecimal yearDebitQty = BigDecimal.ZERO;
    private BigDecimal yearCreditQty = BigDecimal.ZERO;
    private BigDecimal endQty = BigDecimal.ZERO;

    /**
     * Reporting-currency amounts are filled either by summing through the add methods or by
     * converting the local amount through the RateBean setters further down.
     */
    private BigDecimal beginRpt = BigDecimal.ZERO;
    private BigDecimal debitRpt = BigDecimal.ZERO;
    private BigDecimal creditRpt = BigDecimal.ZERO;
    private BigDecimal yearDebitRpt = BigDecimal.ZERO;
    private BigDecimal yearCreditRpt = BigDecimal.ZERO;
    private BigDecimal endRpt = BigDecimal.ZERO;

    // 年初余额按需计算并缓存
    private BigDecimal yearBeginQty = null;
    private BigDecimal yearBeginFor = null;
    private BigDecimal yearBeginLocal = null;
    private BigDecimal yearBeginRpt = null;
    private String accountDc = "0";

    /**
     * Defaults to the largest int, so until setAccountLevel is called the row compares as deeper
     * than any real level.
     */
    private int accountLevel = Integer.MAX_VALUE;
    private boolean detailRow = false;// 是否明细行
    private boolean detailOrg = false;// 是否明细组织
    private boolean detailSumRow = false;// 是否当前组织下明细父行
    private boolean leafAcctRow = false;// 是否末级科目

    private boolean link = true;// 是否有穿透权限

    /**
     * Factory for normal use: each call draws the next id from the shared context, so rows made
     * from one context get distinct ids.
     */
    public static BalanceRow create(AccBalQueryContext ctx) {
        BalanceRow newRow = new BalanceRow();
        newRow.setRowId(ctx.nextRowId());
        return newRow;
    }

    public BalSumGroup getBalSumGroup() {
        return balSumGroup;
    }

    public void setBalSumGroup(BalSumGroup balSumGroup) {
        this.balSumGroup = balSumGroup;
    }

    public BalDetailGroup getBalDetailGroup() {
        return balDetailGroup;
    }

    public void setBalDetailGroup(BalDetailGroup balDetailGroup) {
        this.balDetailGroup = balDetailGroup;
    }

    /**
     * The org, account and currency getters read through balSumGroup, and Jackson skips them via
     * JsonIgnore, so they do not appear as separate properties in the JSON from toString.
     */
    @JsonIgnore
    @Override
    public long getOrgId() {
        return this.balSumGroup.getOrgId();
    }

    @JsonIgnore
    @Override
    public long getAccountMid() {
        return this.balSumGroup.getAccountId();
    }

    @JsonIgnore
    @Override
    public long getCurrencyId() {
        return this.balSumGroup.getCurrencyId();
    }

    /**
     * Unit, assist group and common assist ids come from balDetailGroup, which is EMPTY until
     * setBalDetailGroup is called.
     */
    @JsonIgnore
    @Override
    public long getMeasureUnit() {
        return this.balDetailGroup.getMeasureUnit();
    }

    @JsonIgnore
    @Override
    public long getAssgrpId() {
        return this.balDetailGroup.getAssgrpId();
    }

    @JsonIgnore
    @Override
    public long[] getComAssistIds() {
        return this.balDetailGroup.getComAssistIds();
    }

    @Override
    public BigDecimal getBeginQty() {
        return beginQty;
    }

    /**
     * Every add method sums into the current value with BigDecimal.add, so repeated calls give a
     * running total; a null argument throws NullPointerException.
     */
    public void addBeginQty(BigDecimal beginQty) {
        this.beginQty = this.beginQty.add(beginQty);
    }

    @Override
    public BigDecimal getBeginFor() {
        return beginFor;
    }

    public void addBeginFor(BigDecimal beginFor) {
        this.beginFor = this.beginFor.add(beginFor);
    }

    @Override
    public BigDecimal getBeginLocal() {
        return beginLocal;
    }

    public void addBeginLocal(BigDecimal beginLocal) {
        this.beginLocal = this.beginLocal.add(beginLocal);
    }

    @Override
    public BigDecimal getDebitQty() {
        return debitQty;
    }

    public void addDebitQty(BigDecimal debitQty) {
        this.debitQty = this.debitQty.add(debitQty);
    }

    @Override
    public BigDecimal getDebitFor() {
        return debitFor;
    }

    public void addDebitFor(BigDecimal debitFor) {
        this.debitFor = this.debitFor.add(debitFor);
    }

    @Override
    public BigDecimal getDebitLocal() {
        return debitLocal;
    }

    public void addDebitLocal(BigDecimal debitLocal) {
        this.debitLocal = this.debitLocal.add(debitLocal);
    }

    @Override
    public BigDecimal getCreditQty() {
        return creditQty;
    }

    public void addCreditQty(BigDecimal creditQty) {
        this.creditQty = this.creditQty.add(creditQty);
    }

    @Override
    public BigDecimal getCreditFor() {
        return creditFor;
    }

    public void addCreditFor(BigDecimal creditFor) {
        this.creditFor = this.creditFor.add(creditFor);
    }

    @Override
    public BigDecimal getCreditLocal() {
        return creditLocal;
    }

    public void addCreditLocal(BigDecimal creditLocal) {
        this.creditLocal = this.creditLocal.add(creditLocal);
    }

    @Override
    public BigDecimal getEndQty() {
        return endQty;
    }

    public void addEndQty(BigDecimal endQty) {
        this.endQty = this.endQty.add(endQty);
    }

    @Override
    public BigDecimal getEndFor() {
        return endFor;
    }

    public void addEndFor(BigDecimal endFor) {
        this.endFor = this.endFor.add(endFor);
    }

    @Override
    public BigDecimal getEndLocal() {
        return endLocal;
    }

    public void addEndLocal(BigDecimal endLocal) {
        this.endLocal = this.endLocal.add(endLocal);
    }

    @Override
    public BigDecimal getYearDebitQty() {
        return yearDebitQty;
    }

    public void addYearDebitQty(BigDecimal yearDebitQty) {
        this.yearDebitQty = this.yearDebitQty.add(yearDebitQty);
    }

    @Override
    public BigDecimal getYearDebitFor() {
        return yearDebitFor;
    }

    public void addYearDebitFor(BigDecimal yearDebitFor) {
        this.yearDebitFor = this.yearDebitFor.add(yearDebitFor);
    }

    @Override
    public BigDecimal getYearDebitLocal() {
        return yearDebitLocal;
    }

    public void addYearDebitLocal(BigDecimal yearDebitLocal) {
        this.yearDebitLocal = this.yearDebitLocal.add(yearDebitLocal);
    }

    @Override
    public BigDecimal getYearCreditQty() {
        return yearCreditQty;
    }

    public void addYearCreditQty(BigDecimal yearCreditQty) {
        this.yearCreditQty = this.yearCreditQty.add(yearCreditQty);
    }

    @Override
    public BigDecimal getYearCreditFor() {
        return yearCreditFor;
    }

    public void addYearCreditFor(BigDecimal yearCreditFor) {
        this.yearCreditFor = this.yearCreditFor.add(yearCreditFor);
    }

    @Override
    public BigDecimal getYearCreditLocal() {
        return yearCreditLocal;
    }

    public void addYearCreditLocal(BigDecimal yearCreditLocal) {
        this.yearCreditLocal = this.yearCreditLocal.add(yearCreditLocal);
    }

    /**
     * Renders the whole row as a JSON string, which puts every amount and flag in one readable
     * dump.
     */
    @Override
    public String toString() {
        return GLUtil.toJsonStr(this);
    }

    public String getOrgLongNum() {
        return orgLongNum;
    }

    public void setOrgLongNum(String orgLongNum) {
        this.orgLongNum = orgLongNum;
    }

    public String getAcctLongNum() {
        return acctLongNum;
    }

    public void setAcctLongNum(String acctLongNum) {
        this.acctLongNum = acctLongNum;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public boolean isSumRow() {
        return sumRow;
    }

    public void setSumRow(boolean sumRow) {
        this.sumRow = sumRow;
    }

    public boolean isDetailRow() {
        return detailRow;
    }

    public void setDetailRow(boolean detailRow) {
        this.detailRow = detailRow;
    }

    public boolean isDetailOrg() {
        return detailOrg;
    }

    public void setDetailOrg(boolean detailOrg) {
        this.detailOrg = detailOrg;
    }

    public boolean isDetailSumRow() {
        return detailSumRow;
    }

    public void setDetailSumRow(boolean detailSumRow) {
        this.detailSumRow = detailSumRow;
    }

    public boolean isLeafAcctRow() {
        return leafAcctRow;
    }

    public void setLeafAcctRow(boolean leafAcctRow) {
        this.leafAcctRow = leafAcctRow;
    }

    /**
     * Derives the year-begin balance as end minus the year's net debit: end 100, year debit 30 and
     * year credit 10 give 100 - (30 - 10) = 80. The result is kept after the first call and later
     * add calls do not refresh it, so call this only once the row is fully summed.
     */
    public BigDecimal getYearBeginQty() {
        if (yearBeginQty == null) {
            yearBeginQty = getEndQty().subtract(getYearDebitQty().subtract(getYearCreditQty()));
        }
        return yearBeginQty;
    }

    public BigDecimal getYearBeginFor() {
        if (yearBeginFor == null) {
            yearBeginFor = getEndFor().subtract(getYearDebitFor().subtract(getYearCreditFor()));
        }
        return yearBeginFor;
    }

    public BigDecimal getYearBeginLocal() {
        if (yearBeginLocal == null) {
            yearBeginLocal = getEndLocal().subtract(getYearDebitLocal().subtract(getYearCreditLocal()));
        }
        return yearBeginLocal;
    }

    /**
     * Uses the reporting-currency end, year debit and year credit, so it reflects conversion only
     * if the setRpt methods or addRpt calls ran before the first read.
     */
    public BigDecimal getYearBeginRpt() {
        if (yearBeginRpt == null) {
            yearBeginRpt = getEndRpt().subtract(getYearDebitRpt().subtract(getYearCreditRpt()));
        }
        return yearBeginRpt;
    }

    public String getAccountDc() {
        return accountDc;
    }

    public void setAccountDc(String accountDc) {
        this.accountDc = accountDc;
    }

    public RowType getRowType() {
        return rowType;
    }

    public void setRowType(RowType rowType) {
        this.rowType = rowType;
    }

    public BigDecimal getBeginRpt() {
        return beginRpt;
    }

    public void addBeginRpt(BigDecimal beginRpt) {
        this.beginRpt = this.beginRpt.add(beginRpt);
    }

    /**
     * Converts the current local begin amount and replaces any value summed by addBeginRpt. A
     * direct rate multiplies with no rounding; otherwise it divides, rounding HALF_UP to the
     * rate's precision. For example, local 100 at rate 7 gives 700 if direct, or 14.29 with
     * precision 2 if not. A zero rate on the divide path throws ArithmeticException.
     */
    public void setBeginRpt(RateBean rate) {
        BigDecimal localAmt = getBeginLocal();
        this.beginRpt = rate.isDirect() ? localAmt.multiply(rate.getRateVal())
            : localAmt.divide(rate.getRateVal(), rate.getPrecision(), RoundingMode.HALF_UP);
    }

    public BigDecimal getDebitRpt() {
        return debitRpt;
    }

    public void addDebitRpt(BigDecimal debitRpt) {
        this.debitRpt = this.debitRpt.add(debitRpt);
    }

    /**
     * Same conversion as setBeginRpt, applied to the local period debit.
     */
    public void setDebitRpt(RateBean rate) {
        BigDecimal localAmt = getDebitLocal();
        this.debitRpt = rate.isDirect() ? localAmt.multiply(rate.getRateVal())
            : localAmt.divide(rate.getRateVal(), rate.getPrecision(), RoundingMode.HALF_UP);
    }

    public BigDecimal getCreditRpt() {
        return creditRpt;
    }

    public void addCreditRpt(BigDecimal creditRpt) {
        this.creditRpt = this.creditRpt.add(creditRpt);
    }

    /**
     * Same conversion, applied to the local period credit; run it after the local credit is final,
     * as it reads the current value once.
     */
    public void setCreditRpt(RateBean rate) {
        BigDecimal localAmt = getCreditLocal();
        this.creditRpt = rate.isDirect() ? localAmt.multiply(rate.getRateVal())
            : localAmt.divide(rate.getRateVal(), rate.getPrecision(), RoundingMode.HALF_UP);
    }

    public BigDecimal getYearDebitRpt() {
        return yearDebitRpt;
    }

    public void addYearDebitRpt(BigDecimal yearDebitRpt) {
        this.yearDebitRpt = this.yearDebitRpt.add(yearDebitRpt);
    }

    /**
     * Same conversion for the year's local debit; the year-begin reporting value uses this result
     * if it is read after this call.
     */
    public void setYearDebitRpt(RateBean rate) {
        BigDecimal localAmt = getYearDebitLocal();
        this.yearDebitRpt = rate.isDirect() ? localAmt.multiply(rate.getRateVal())
            : localAmt.divide(rate.getRateVal(), rate.getPrecision(), RoundingMode.HALF_UP);
    }

    public BigDecimal getYearCreditRpt() {
        return yearCreditRpt;
    }

    public void addYearCreditRpt(BigDecimal yearCreditRpt) {
        this.yearCreditRpt = this.yearCreditRpt.add(yearCreditRpt);
    }

    /**
     * Same conversion for the year's local credit.
     */
    public void setYearCreditRpt(RateBean rate) {
        BigDecimal localAmt = getYearCreditLocal();
        this.yearCreditRpt = rate.isDirect() ? localAmt.multiply(rate.getRateVal())
            : localAmt.divide(rate.getRateVal(), rate.getPrecision(), RoundingMode.HALF_UP);
    }

    public BigDecimal getEndRpt() {
        return endRpt;
    }

    public void addEndRpt(BigDecimal endRpt) {
        this.endRpt = this.endRpt.add(endRpt);
    }

    /**
     * Same conversion for the local end balance, which also feeds the year-begin reporting value.
     */
    public void setEndRpt(RateBean rate) {
        BigDecimal localAmt = getEndLocal();
        this.endRpt = rate.isDirect() ? localAmt.multiply(rate.getRateVal())
            : localAmt.divide(rate.getRateVal(), rate.getPrecision(), RoundingMode.HALF_UP);
    }

    public int getAccountLevel() {
        return accountLevel;
    }

    public void setAccountLevel(int accountLevel) {
        this.accountLevel = accountLevel;
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Adds to the current count instead of replacing it, so merging rows sums their counts.
     */
    public void addCount(int count) {
        this.count += count;
    }

    public int getOrgLevel() {
        return orgLevel;
    }

    public void setOrgLevel(int orgLevel) {
        this.orgLevel = orgLevel;
    }

    public boolean isLink() {
        return link;
    }

    /**
     * Starts as true, so a row allows drill-through unless this is called with false.
     */
    public void setLink(boolean link) {
        this.link = link;
    }
}
