/*
 * Holds one balance row as typed values: id, period, end period, and quantity, original-currency
 * and local-currency amounts for opening, period debit, period credit, closing and year-to-date
 * debit and credit. The constructor fills everything from a Row in one pass. Each configured local
 * currency adds six extra amounts, read from row columns named by that currency's balance-field
 * metadata ids and kept in a map under those ids. Two flat arrays are built from these values: one
 * with every amount and one with only the opening, closing and yearly amounts.
 */
package kd.fi.gl.closeinit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.consts.MCT;

import org.apache.commons.collections4.list.UnmodifiableList;

/**
 * 余额信息
 */
public class BalInfo {

    /**
     * 主键ID
     */
    private long id;

    /**
     * 期间
     */
    private long period;

    /**
     * 结束期间
     */
    private long endperiod;

    /**
     * 期初数量
     */
    private BigDecimal beginqty;

    /**
     * 期初原币
     */
    private BigDecimal beginfor;


    /**
     * 期初本位币
     */
    private BigDecimal beginlocal;

    /**
     * 借方数量
     */
    private BigDecimal debitqty;

    /**
     * 借方原币
     */
    private BigDecimal debitfor;

    /**
     * 借方本位币
     */
    private BigDecimal debitlocal;

    /**
     * 贷方数量
     */
    private BigDecimal creditqty;

    /**
     * 贷方原币
     */
    private BigDecimal creditfor;

    /**
     * 贷方本位币
     */
    private BigDecimal creditlocal;

    /**
     * 期末数量
     */
    private BigDecimal endqty;

    /**
     * 期末原币
     */
    private BigDecimal endfor;

    /**
     * 期末本位币
     */
    private BigDecimal endlocal;

    /**
     * 年累计借方数量
     */
    private BigDecimal yeardebitqty;

    /**
     * 年累计借方原币
     */
    private BigDecimal yeardebitfor;

    /**
     * 年累计借方本位币
     */
    private BigDecimal yeardebitlocal;

    /**
     * 年累计贷方数量
     */
    private BigDecimal yearcreditqty;

    /**
     * 年累计贷方原币
     */
    private BigDecimal yearcreditfor;

    /**
     * 年累计贷方本位币
     */
    private BigDecimal yearcreditlocal;

    /**
     * Everything is filled through init, so an instance is complete as soon as the constructor
     * returns.
     */
    public BalInfo(Row row, UnmodifiableList<LocalCurrencyConfigVO> localCur){
        init(row, localCur);
    }

    /**
     * Final because the constructor calls it, so a subclass cannot override it and run before its
     * own fields are set.
     */
    public final void init(Row row, UnmodifiableList<LocalCurrencyConfigVO> localCur){
        // The fixed fields are stored exactly as the row returns them and get no null-to-zero
        // default, unlike the multi-currency amounts in the loop below.
        this.id = row.getLong("id");
        this.period = row.getLong("period");
        this.endperiod = row.getLong("endperiod");
        this.beginqty = row.getBigDecimal("beginqty");
        this.beginfor = row.getBigDecimal("beginfor");
        this.beginlocal = row.getBigDecimal("beginlocal");
        this.endqty = row.getBigDecimal("endqty");
        this.endfor = row.getBigDecimal("endfor");
        this.endlocal = row.getBigDecimal("endlocal");

        this.debitqty = row.getBigDecimal("debitqty");
        this.debitfor = row.getBigDecimal("debitfor");
        this.debitlocal = row.getBigDecimal("debitlocal");
        this.creditqty = row.getBigDecimal("creditqty");
        this.creditfor = row.getBigDecimal("creditfor");
        this.creditlocal = row.getBigDecimal("creditlocal");

        this.yeardebitqty = row.getBigDecimal("yeardebitqty");
        this.yeardebitfor = row.getBigDecimal("yeardebitfor");
        this.yeardebitlocal = row.getBigDecimal("yeardebitlocal");

        this.yearcreditqty = row.getBigDecimal("yearcreditqty");
        this.yearcreditfor = row.getBigDecimal("yearcreditfor");
        this.yearcreditlocal = row.getBigDecimal("yearcreditlocal");

        // Every config contributes six entries: begin, debit, credit, year debit, year credit and
        // end. A null column becomes ZERO, so one config yields six non-null values. Configs that
        // share a metadata id overwrite each other's entry.
        for (LocalCurrencyConfigVO cur : localCur) {
            this.mulCurBal.put(cur.getBalanceField(MCT.BEGIN).getMetaId(), row.getBigDecimal(cur.getBalanceField(MCT.BEGIN).getMetaId()) == null ? BigDecimal.ZERO : row.getBigDecimal(cur.getBalanceField(MCT.BEGIN).getMetaId()));
            this.mulCurBal.put(cur.getBalanceField(MCT.DEBIT).getMetaId(), row.getBigDecimal(cur.getBalanceField(MCT.DEBIT).getMetaId()) == null ? BigDecimal.ZERO : row.getBigDecimal(cur.getBalanceField(MCT.DEBIT).getMetaId()));
            this.mulCurBal.put(cur.getBalanceField(MCT.CREDIT).getMetaId(), row.getBigDecimal(cur.getBalanceField(MCT.CREDIT).getMetaId()) == null ? BigDecimal.ZERO :row.getBigDecimal(cur.getBalanceField(MCT.CREDIT).getMetaId()));
            this.mulCurBal.put(cur.getBalanceField(MCT.YEAR_DEBIT).getMetaId(), row.getBigDecimal(cur.getBalanceField(MCT.YEAR_DEBIT).getMetaId()) == null ? BigDecimal.ZERO :row.getBigDecimal(cur.getBalanceField(MCT.YEAR_DEBIT).getMetaId()));
            this.mulCurBal.put(cur.getBalanceField(MCT.YEAR_CREDIT).getMetaId(), row.getBigDecimal(cur.getBalanceField(MCT.YEAR_CREDIT).getMetaId()) == null ?BigDecimal.ZERO :  row.getBigDecimal(cur.getBalanceField(MCT.YEAR_CREDIT).getMetaId()));
            this.mulCurBal.put(cur.getBalanceField(MCT.END).getMetaId(), row.getBigDecimal(cur.getBalanceField(MCT.END).getMetaId()) == null ?BigDecimal.ZERO : row.getBigDecimal(cur.getBalanceField(MCT.END).getMetaId()));
        }
    }

    /**
     * The field initializer runs before the constructor body, so the map already exists when init
     * is reached from the constructor, even though it is declared further down. Calling init again
     * overwrites entries with the same keys and keeps any others.
     */
    private Map<String, BigDecimal> mulCurBal = new HashMap<>();
    public BigDecimal[] getAllValues(){
        // The order of the fixed amounts is opening, closing, year debit, year credit, period
        // debit, then period credit, each as quantity, original and local. That is 18 values; any
        // of them may be null.
        List<BigDecimal> list= Arrays.asList(this.beginqty, this.beginfor, this.beginlocal,
                this.endqty, this.endfor, this.endlocal,
                this.yeardebitqty, this.yeardebitfor, this.yeardebitlocal,
                this.yearcreditqty,this.yearcreditfor,this.yearcreditlocal,
                this.debitqty, this.debitfor, this.debitlocal,
                this.creditqty,this.creditfor,this.creditlocal
        );
        // Arrays.asList returns a fixed-size list whose addAll throws
        // UnsupportedOperationException, so it is copied into an ArrayList first.
        list = new ArrayList<>(list);
        // The multi-currency amounts follow in HashMap iteration order, which is not fixed. With
        // one currency config the array has 18 + 6 = 24 elements.
        list.addAll(this.mulCurBal.values());
        return list.toArray(new BigDecimal[0]);

    }

    /**
     * The 12 values match the first 12 of getAllValues in the same order; period debit, period
     * credit and multi-currency amounts are left out.
     */
    public BigDecimal[] getNocurValues(){
        return new BigDecimal[]{this.beginqty, this.beginfor, this.beginlocal,
                this.endqty, this.endfor, this.endlocal,
                this.yeardebitqty, this.yeardebitfor, this.yeardebitlocal,
                this.yearcreditqty,this.yearcreditfor,this.yearcreditlocal
        };
    }

    /**
     * The live map is returned, so changes made through it show up in later getAllValues calls.
     */
    public Map<String, BigDecimal> getMulCurBal() {
        return mulCurBal;
    }

    /**
     * This replaces the map reference itself; later reads use the new map.
     */
    public void setMulCurBal(Map<String, BigDecimal> mulCurBal) {
        this.mulCurBal = mulCurBal;
    }

    public BigDecimal getDebitqty() {
        return debitqty;
    }

    public void setDebitqty(BigDecimal debitqty) {
        this.debitqty = debitqty;
    }

    public BigDecimal getDebitfor() {
        return debitfor;
    }

    public void setDebitfor(BigDecimal debitfor) {
        this.debitfor = debitfor;
    }

    public BigDecimal getDebitlocal() {
        return debitlocal;
    }

    public void setDebitlocal(BigDecimal debitlocal) {
        this.debitlocal = debitlocal;
    }

    public BigDecimal getCreditqty() {
        return creditqty;
    }

    public void setCreditqty(BigDecimal creditqty) {
        this.creditqty = creditqty;
    }

    public BigDecimal getCreditfor() {
        return creditfor;
    }

    public void setCreditfor(BigDecimal creditfor) {
        this.creditfor = creditfor;
    }

    public BigDecimal getCreditlocal() {
        return creditlocal;
    }

    public void setCreditlocal(BigDecimal creditlocal) {
        this.creditlocal = creditlocal;
    }

    /**
     * Period has no setter and id has none either, so both keep the values init read from the row.
     */
    public long getPeriod() {
        return period;
    }

    public long getEndperiod() {
        return endperiod;
    }

    public void setEndperiod(long endperiod) {
        this.endperiod = endperiod;
    }

    public BigDecimal getBeginqty() {
        return beginqty;
    }

    public void setBeginqty(BigDecimal beginqty) {
        this.beginqty = beginqty;
    }

    public BigDecimal getBeginfor() {
        return beginfor;
    }

    public void setBeginfor(BigDecimal beginfor) {
        this.beginfor = beginfor;
    }

    public BigDecimal getBeginlocal() {
        return beginlocal;
    }

    public void setBeginlocal(BigDecimal beginlocal) {
        this.beginlocal = beginlocal;
    }

    public BigDecimal getEndqty() {
        return endqty;
    }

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

    public long getId() {
        return id;
    }
}
