/*
 * Mutable carrier of one reciprocal row. The reading handler fills every field from one queried
 * row, and the same shape serves as the old row, closed at the switch date, and as the new row
 * under the new account, open from that date. The class has no logic beyond getters and setters,
 * so any field stays null until it is set.
 */
package kd.fi.gl.accountref.constant;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One reciprocal (T_GL_ACCCURRENT) row as the switch reads and writes it.
 */
public class AcccurrentData extends AbstractBalData {

    /**
     * Period of the row as read; the new copy keeps the same period.
     */
    private Long periodId;
    /**
     * Account id; on the new copy it is replaced by the mapped new account id, on the old copy it
     * stays the old one.
     */
    private Long acctMasterId;
    /**
     * Assist group id as read; both copies carry the same group.
     */
    private Long assgrpId;
    private Long currencyId;
    /**
     * Local currency id, read from the localcurrency field.
     */
    private Long localCurrency;
    private Long masterId;
    /**
     * Amounts and remaining balances are copied as read, so the new copy starts with the same open
     * balance the old copy ends with.
     */
    private BigDecimal amountFor;
    private BigDecimal amountBalFor;
    private BigDecimal amount;
    private BigDecimal amountBal;
    private Date bizDate;
    private Date expireDate;
    /**
     * Set only on the new copy, to the switch date; on the old copy it stays null.
     */
    private Date effectivedate;
    /**
     * End of validity: the switch date on the old copy, the open end date from
     * BalanceTransferUtils on the new copy.
     */
    private Date uneffectivedate;
    private Date bookedDate;
    private String bizNum;
    private String description;
    private String status;
    /**
     * Voucher entry id from the voucherentry field; both copies point at the same entry and
     * voucher.
     */
    private Long vchEntryId;
    private String sourceType;
    private Long voucherId;
    /**
     * Side of the entry as read from the entrydc field, kept unchanged.
     */
    private String entryDc;
    private Long creator;
    /**
     * Id read from the writeoffperson field, copied to both rows.
     */
    private Long writeOffPerson;

    /**
     * Plain accessors with no checks, so null may be set or returned for any field.
     */
    public Long getPeriodId() { return periodId; }
    public void setPeriodId(Long periodId) { this.periodId = periodId; }
    public Long getAcctMasterId() { return acctMasterId; }
    public void setAcctMasterId(Long acctMasterId) { this.acctMasterId = acctMasterId; }
    public Long getAssgrpId() { return assgrpId; }
    public void setAssgrpId(Long assgrpId) { this.assgrpId = assgrpId; }
    public Long getCurrencyId() { return currencyId; }
    public void setCurrencyId(Long currencyId) { this.currencyId = currencyId; }
    public Long getLocalCurrency() { return localCurrency; }
    public void setLocalCurrency(Long localCurrency) { this.localCurrency = localCurrency; }
    public Long getMasterId() { return masterId; }
    public void setMasterId(Long masterId) { this.masterId = masterId; }
    public BigDecimal getAmountFor() { return amountFor; }
    public void setAmountFor(BigDecimal amountFor) { this.amountFor = amountFor; }
    public BigDecimal getAmountBalFor() { return amountBalFor; }
    public void setAmountBalFor(BigDecimal amountBalFor) { this.amountBalFor = amountBalFor; }
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
    public BigDecimal getAmountBal() { return amountBal; }
    public void setAmountBal(BigDecimal amountBal) { this.amountBal = amountBal; }
    public Date getBizDate() { return bizDate; }
    public void setBizDate(Date bizDate) { this.bizDate = bizDate; }
    public Date getExpireDate() { return expireDate; }
    public void setExpireDate(Date expireDate) { this.expireDate = expireDate; }
    public Date getEffectivedate() { return effectivedate; }
    public void setEffectivedate(Date effectivedate) { this.effectivedate = effectivedate; }
    public Date getUneffectivedate() { return uneffectivedate; }
    public void setUneffectivedate(Date uneffectivedate) { this.uneffectivedate = uneffectivedate; }
    public Date getBookedDate() { return bookedDate; }
    public void setBookedDate(Date bookedDate) { this.bookedDate = bookedDate; }
    public String getBizNum() { return bizNum; }
    public void setBizNum(String bizNum) { this.bizNum = bizNum; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public Long getVchEntryId() { return vchEntryId; }
    public void setVchEntryId(Long vchEntryId) { this.vchEntryId = vchEntryId; }
    public String getSourceType() { return sourceType; }
    public void setSourceType(String sourceType) { this.sourceType = sourceType; }
    public Long getVoucherId() { return voucherId; }
    public void setVoucherId(Long voucherId) { this.voucherId = voucherId; }
    public String getEntryDc() { return entryDc; }
    public void setEntryDc(String entryDc) { this.entryDc = entryDc; }
    public Long getCreator() { return creator; }
    public void setCreator(Long creator) { this.creator = creator; }
    public Long getWriteOffPerson() { return writeOffPerson; }
    public void setWriteOffPerson(Long writeOffPerson) { this.writeOffPerson = writeOffPerson; }
}
