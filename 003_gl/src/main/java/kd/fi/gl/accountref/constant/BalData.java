/*
 * Balance row used for both the detail and the summary table: it is read from the database, filed
 * by its key, and can add the amounts of another row with the same key. Every amount starts at
 * zero and the assist group starts at 0. A summary row, which never reads an assist group, still
 * builds a key with 0 in that place, and add works on rows whose amounts were never set. If a
 * setter stores a null amount, add throws a NullPointerException for that field.
 */
package kd.fi.gl.accountref.constant;

import java.math.BigDecimal;

/**
 * A balance row (detail or summary) with the key and amounts the switch carries.
 */
public class BalData extends AbstractBalData {

    /**
     * Last period the balance row covers, read from the FENDPERIODID column.
     */
    private Long endPeriodId;
    private Long acctMasterId;
    /**
     * Defaults to 0 because only detail rows read an assist group; summary rows keep this value.
     */
    private Long assgrpId = 0L;
    private Long currencyId;
    private Long measureUnitId;
    /**
     * Begin, year debit, year credit and end amounts, each in three measures: For, Local and Qty,
     * twelve fields in all.
     */
    private BigDecimal beginFor = BigDecimal.ZERO;
    private BigDecimal beginLocal = BigDecimal.ZERO;
    private BigDecimal beginQty = BigDecimal.ZERO;
    private BigDecimal yearDebitFor = BigDecimal.ZERO;
    private BigDecimal yearDebitLocal = BigDecimal.ZERO;
    private BigDecimal yearDebitQty = BigDecimal.ZERO;
    private BigDecimal yearCreditFor = BigDecimal.ZERO;
    private BigDecimal yearCreditLocal = BigDecimal.ZERO;
    private BigDecimal yearCreditQty = BigDecimal.ZERO;
    private BigDecimal endFor = BigDecimal.ZERO;
    private BigDecimal endLocal = BigDecimal.ZERO;
    private BigDecimal endQty = BigDecimal.ZERO;

    /** The key of a balance under its account: account, assist group, currency and unit. */
    public String getKey() {
        // For example, account 10, group 0, currency 1 and a null unit give "10_0_1_null"; a null
        // part prints as "null", so two rows without a unit still share a key.
        return acctMasterId + "_" + assgrpId + "_" + currencyId + "_" + measureUnitId;
    }

    /** Adds the amounts of another row with the same key. */
    public void add(BalData other) {
        // Sums the twelve amounts field by field into this row; id, key fields and end period stay
        // this row's own.
        beginFor = beginFor.add(other.beginFor);
        beginLocal = beginLocal.add(other.beginLocal);
        beginQty = beginQty.add(other.beginQty);
        yearDebitFor = yearDebitFor.add(other.yearDebitFor);
        yearDebitLocal = yearDebitLocal.add(other.yearDebitLocal);
        yearDebitQty = yearDebitQty.add(other.yearDebitQty);
        yearCreditFor = yearCreditFor.add(other.yearCreditFor);
        yearCreditLocal = yearCreditLocal.add(other.yearCreditLocal);
        yearCreditQty = yearCreditQty.add(other.yearCreditQty);
        endFor = endFor.add(other.endFor);
        endLocal = endLocal.add(other.endLocal);
        endQty = endQty.add(other.endQty);
    }

    public Long getEndPeriodId() { return endPeriodId; }
    public void setEndPeriodId(Long endPeriodId) { this.endPeriodId = endPeriodId; }
    public Long getAcctMasterId() { return acctMasterId; }
    public void setAcctMasterId(Long acctMasterId) { this.acctMasterId = acctMasterId; }
    public Long getAssgrpId() { return assgrpId; }
    public void setAssgrpId(Long assgrpId) { this.assgrpId = assgrpId; }
    public Long getCurrencyId() { return currencyId; }
    public void setCurrencyId(Long currencyId) { this.currencyId = currencyId; }
    public Long getMeasureUnitId() { return measureUnitId; }
    public void setMeasureUnitId(Long measureUnitId) { this.measureUnitId = measureUnitId; }
    public BigDecimal getBeginFor() { return beginFor; }
    public void setBeginFor(BigDecimal beginFor) { this.beginFor = beginFor; }
    public BigDecimal getBeginLocal() { return beginLocal; }
    public void setBeginLocal(BigDecimal beginLocal) { this.beginLocal = beginLocal; }
    public BigDecimal getBeginQty() { return beginQty; }
    public void setBeginQty(BigDecimal beginQty) { this.beginQty = beginQty; }
    public BigDecimal getYearDebitFor() { return yearDebitFor; }
    public void setYearDebitFor(BigDecimal yearDebitFor) { this.yearDebitFor = yearDebitFor; }
    public BigDecimal getYearDebitLocal() { return yearDebitLocal; }
    public void setYearDebitLocal(BigDecimal yearDebitLocal) { this.yearDebitLocal = yearDebitLocal; }
    public BigDecimal getYearDebitQty() { return yearDebitQty; }
    public void setYearDebitQty(BigDecimal yearDebitQty) { this.yearDebitQty = yearDebitQty; }
    public BigDecimal getYearCreditFor() { return yearCreditFor; }
    public void setYearCreditFor(BigDecimal yearCreditFor) { this.yearCreditFor = yearCreditFor; }
    public BigDecimal getYearCreditLocal() { return yearCreditLocal; }
    public void setYearCreditLocal(BigDecimal yearCreditLocal) { this.yearCreditLocal = yearCreditLocal; }
    public BigDecimal getYearCreditQty() { return yearCreditQty; }
    public void setYearCreditQty(BigDecimal yearCreditQty) { this.yearCreditQty = yearCreditQty; }
    public BigDecimal getEndFor() { return endFor; }
    public void setEndFor(BigDecimal endFor) { this.endFor = endFor; }
    public BigDecimal getEndLocal() { return endLocal; }
    public void setEndLocal(BigDecimal endLocal) { this.endLocal = endLocal; }
    public BigDecimal getEndQty() { return endQty; }
    public void setEndQty(BigDecimal endQty) { this.endQty = endQty; }
}
