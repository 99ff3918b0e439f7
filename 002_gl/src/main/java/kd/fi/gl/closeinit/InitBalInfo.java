/*
 * Keeps one opening balance's key and amounts, read once from an algo Row, with the running end
 * amounts, the last carried period and the lists of balance rows that a caller collects while
 * carrying it forward. The constructor sets the end amounts and the per-currency end keys to the
 * begin values, and sets lastPeriodId to the start period, so carrying starts from the opening
 * figures. addInitBal folds further opening balances in field by field.
 */
package kd.fi.gl.closeinit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.consts.MCT;

/**
 * 期初余额信息: one opening balance (a gl_initbalance row) and the running state of carrying it
 * into the balance rows of its key, period by period from the start period on.
 */
public class InitBalInfo implements Cloneable {

    /**
     * Key fields are set only in the constructor and have no setters, so they stay as read from
     * the row.
     */
    private long org;
    private long bookType;
    private long accounttable;
    private long account;
    private long assgrp;
    private long currency;
    private long measureunit;
    /**
     * One value per common assist, read from comassist1 up to comassist{comsize} in that order.
     */
    private List<Long> comassist;

    /**
     * The opening amounts have no setters; after construction only addInitBal changes them.
     */
    private BigDecimal beginqty;
    private BigDecimal beginfor;
    private BigDecimal beginlocal;
    // The running end balance; before any period is carried it equals the opening balance.
    private BigDecimal endqty;
    private BigDecimal endfor;
    private BigDecimal endlocal;
    /**
     * Year totals start as read from the row and, unlike the begin amounts, can be replaced
     * through their setters.
     */
    private BigDecimal yeardebitqty;
    private BigDecimal yeardebitfor;
    private BigDecimal yeardebitlocal;
    private BigDecimal yearcreditqty;
    private BigDecimal yearcreditfor;
    private BigDecimal yearcreditlocal;

    /**
     * Per extra local currency, keyed by the balance field keys: begin, year debit, year credit
     * and the running end (first equal to begin).
     */
    private Map<String, BigDecimal> mulCurBal = new HashMap<>();

    // The key has balance rows already.
    private boolean exist;
    /**
     * The last period carried; the constructor starts it at the given start period.
     */
    private long lastPeriodId;

    // 处理中的余额、更新、删除、新增
    private List<BalInfo> infoTemp = new ArrayList<>();
    /**
     * These lists leave this object through getters that return the lists themselves, so callers
     * fill them directly.
     */
    private List<BalInfo> updateList = new ArrayList<>();
    private List<Long> rmvList = new ArrayList<>();
    private List<DynamicObject> inserts = new ArrayList<>();

    /**
     * Every amount goes through amount(), so a null value becomes zero and the later add calls in
     * addInitBal never meet null.
     */
    public InitBalInfo(Row initBal, long startPeriodId, int comsize, Collection<LocalCurrencyConfigVO> localCurList) {
        this.org = initBal.getLong("org");
        this.bookType = initBal.getLong("booktype");
        this.accounttable = initBal.getLong("accounttable");
        this.account = initBal.getLong("account");
        this.assgrp = initBal.getLong("assgrp");
        this.currency = initBal.getLong("currency");
        this.measureunit = initBal.getLong("measureunit");
        this.comassist = new ArrayList<>(comsize);
        // Column names are 1-based: comsize 3 reads comassist1, comassist2 and comassist3, while
        // comsize 0 leaves the list empty.
        for (int i = 1; i <= comsize; i++) {
            this.comassist.add(initBal.getLong("comassist" + i));
        }
        this.beginqty = amount(initBal, "beginqty");
        this.beginfor = amount(initBal, "beginfor");
        this.beginlocal = amount(initBal, "beginlocal");
        // BigDecimal is immutable, so sharing the begin instance means a later setEndqty replaces
        // the end value without touching beginqty.
        this.endqty = this.beginqty;
        this.endfor = this.beginfor;
        this.endlocal = this.beginlocal;
        this.yeardebitqty = amount(initBal, "yeardebitqty");
        this.yeardebitfor = amount(initBal, "yeardebitfor");
        this.yeardebitlocal = amount(initBal, "yeardebitlocal");
        this.yearcreditqty = amount(initBal, "yearcreditqty");
        this.yearcreditfor = amount(initBal, "yearcreditfor");
        this.yearcreditlocal = amount(initBal, "yearcreditlocal");
        // Four keys per extra local currency: begin, year debit and year credit read from the row,
        // plus the end key. Two currencies with distinct field keys give eight entries.
        for (LocalCurrencyConfigVO cur : localCurList) {
            BigDecimal begin = amount(initBal, cur.getBalanceField(MCT.BEGIN).getMetaId());
            this.mulCurBal.put(cur.getBalanceField(MCT.BEGIN).getMetaId(), begin);
            this.mulCurBal.put(cur.getBalanceField(MCT.YEAR_DEBIT).getMetaId(), amount(initBal, cur.getBalanceField(MCT.YEAR_DEBIT).getMetaId()));
            this.mulCurBal.put(cur.getBalanceField(MCT.YEAR_CREDIT).getMetaId(), amount(initBal, cur.getBalanceField(MCT.YEAR_CREDIT).getMetaId()));
            // The end key takes the begin value rather than a column of the row, in step with
            // endqty, endfor and endlocal.
            this.mulCurBal.put(cur.getBalanceField(MCT.END).getMetaId(), begin);
        }
        this.lastPeriodId = startPeriodId;
    }

    /**
     * Null-to-zero guard: after construction every amount field and every map value is non-null.
     */
    private static BigDecimal amount(Row row, String field) {
        BigDecimal value = row.getBigDecimal(field);
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * Shallow: the copy shares the work lists and the per-currency map; BatchInitInfo.copy gives it
     * a map of its own.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** Starts the work lists afresh; the amounts stay. */
    public void clear() {
        // New lists rather than clearing the old ones, so a clone made earlier keeps the lists and
        // entries it shares.
        this.infoTemp = new ArrayList<>();
        this.updateList = new ArrayList<>();
        this.rmvList = new ArrayList<>();
        this.inserts = new ArrayList<>();
    }

    /** Adds another opening balance's amounts, per extra currency too, onto this one. */
    public void addInitBal(InitBalInfo other) {
        // Begin and end are each summed with the other's same field: begin local 100 plus 50 gives
        // 150, and end local 120 plus 50 gives 170. Key, exist, lastPeriodId and the work lists
        // stay as they are.
        this.beginqty = this.beginqty.add(other.beginqty);
        this.beginfor = this.beginfor.add(other.beginfor);
        this.beginlocal = this.beginlocal.add(other.beginlocal);
        this.endqty = this.endqty.add(other.endqty);
        this.endfor = this.endfor.add(other.endfor);
        this.endlocal = this.endlocal.add(other.endlocal);
        this.yeardebitqty = this.yeardebitqty.add(other.yeardebitqty);
        this.yeardebitfor = this.yeardebitfor.add(other.yeardebitfor);
        this.yeardebitlocal = this.yeardebitlocal.add(other.yeardebitlocal);
        this.yearcreditqty = this.yearcreditqty.add(other.yearcreditqty);
        this.yearcreditfor = this.yearcreditfor.add(other.yearcreditfor);
        this.yearcreditlocal = this.yearcreditlocal.add(other.yearcreditlocal);
        // A key only in the other map is added with its value, a key in both is summed, and a key
        // only here keeps its value.
        other.mulCurBal.forEach((key, value) -> this.mulCurBal.merge(key, value, BigDecimal::add));
    }

    /**
     * Returns the live list, not a copy; the same holds for the other list getters.
     */
    public List<BalInfo> getInfoTemp() {
        return infoTemp;
    }

    public List<BalInfo> getUpdateList() {
        return updateList;
    }

    public List<Long> getRmvList() {
        return rmvList;
    }

    public List<DynamicObject> getInserts() {
        return inserts;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public long getLastPeriodId() {
        return lastPeriodId;
    }

    public void setLastPeriodId(long lastPeriodId) {
        this.lastPeriodId = lastPeriodId;
    }

    public long getOrg() {
        return org;
    }

    public long getBookType() {
        return bookType;
    }

    public long getAccounttable() {
        return accounttable;
    }

    public long getAccount() {
        return account;
    }

    public long getAssgrp() {
        return assgrp;
    }

    public long getCurrency() {
        return currency;
    }

    public long getMeasureunit() {
        return measureunit;
    }

    public List<Long> getComassist() {
        return comassist;
    }

    public BigDecimal getBeginqty() {
        return beginqty;
    }

    public BigDecimal getBeginfor() {
        return beginfor;
    }

    public BigDecimal getBeginlocal() {
        return beginlocal;
    }

    public BigDecimal getEndqty() {
        return endqty;
    }

    /**
     * The end setters replace the running end after a period is carried; the begin amounts are not
     * affected.
     */
    public void setEndqty(BigDecimal endqty) {
        this.endqty = endqty;
    }

    public BigDecimal getEndfor() {
        return endfor;
    }

    public void setEndfor(BigDecimal endfor) {
        this.endfor = endfor;
    }

    public BigDecimal getEndlocal() {
        return endlocal;
    }

    public void setEndlocal(BigDecimal endlocal) {
        this.endlocal = endlocal;
    }

    public BigDecimal getYeardebitqty() {
        return yeardebitqty;
    }

    public void setYeardebitqty(BigDecimal yeardebitqty) {
        this.yeardebitqty = yeardebitqty;
    }

    public BigDecimal getYeardebitfor() {
        return yeardebitfor;
    }

    public void setYeardebitfor(BigDecimal yeardebitfor) {
        this.yeardebitfor = yeardebitfor;
    }

    public BigDecimal getYeardebitlocal() {
        return yeardebitlocal;
    }

    public void setYeardebitlocal(BigDecimal yeardebitlocal) {
        this.yeardebitlocal = yeardebitlocal;
    }

    public BigDecimal getYearcreditqty() {
        return yearcreditqty;
    }

    public void setYearcreditqty(BigDecimal yearcreditqty) {
        this.yearcreditqty = yearcreditqty;
    }

    public BigDecimal getYearcreditfor() {
        return yearcreditfor;
    }

    public void setYearcreditfor(BigDecimal yearcreditfor) {
        this.yearcreditfor = yearcreditfor;
    }

    public BigDecimal getYearcreditlocal() {
        return yearcreditlocal;
    }

    public void setYearcreditlocal(BigDecimal yearcreditlocal) {
        this.yearcreditlocal = yearcreditlocal;
    }

    /**
     * Returns the map itself, not a copy, so changes made through it show here and in any clone
     * still sharing it.
     */
    public Map<String, BigDecimal> getMulCurBal() {
        return mulCurBal;
    }

    /**
     * Swaps the reference only; the old map, and any clone holding it, is not changed.
     */
    public void setMulCurBal(Map<String, BigDecimal> mulCurBal) {
        this.mulCurBal = mulCurBal;
    }
}
