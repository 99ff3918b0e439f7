package kd.fi.gl.report.accbalance.v2.collect;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;
import kd.fi.gl.vo.RateBean;

/**
 * Amount helpers of the account-balance collection.
 */
public class CollectUtils {

    /**
     * The debit or credit side of a signed balance (debit positive). Shown by the account's
     * direction, the whole balance stands on that side, negative if need be; otherwise a debit
     * balance goes to the debit side and a credit balance to the credit side.
     */
    public static BigDecimal balAdjust(BigDecimal amt, String dc, boolean showByDc, boolean debitSide) {
        // A null amount counts as zero.
        BigDecimal value = amt == null ? BigDecimal.ZERO : amt;
        // Only "1" (debit) and "-1" (credit) directions are shown by direction; any other value
        // falls to the sign rule. For -50 on a debit account, the debit side is -50 and the credit
        // side 0. Without direction, the debit side is 0 and the credit side 50.
        if (showByDc && ("1".equals(dc) || "-1".equals(dc))) {
            boolean debitAcct = "1".equals(dc);
            if (debitAcct != debitSide) {
                return BigDecimal.ZERO;
            }
            return debitAcct ? value : value.negate();
        }
        if (debitSide) {
            return value.signum() > 0 ? value : BigDecimal.ZERO;
        }
        // Zero goes to neither side.
        return value.signum() < 0 ? value.negate() : BigDecimal.ZERO;
    }

    /** The amounts that must not all be zero for a row to be shown, by the no-zero options. */
    public static List<Function<BalanceRow, BigDecimal>> getCheckAmtGetters(MulOrgQPRpt param) {
        // Options add up: with several set, a row passes when any amount of any set option is
        // non-zero.
        List<Function<BalanceRow, BigDecimal>> getters = new ArrayList<>();
        if (param.isNoZeroAmount()) {
            getters.add(BalanceRow::getDebitLocal);
            getters.add(BalanceRow::getCreditLocal);
            getters.add(BalanceRow::getDebitFor);
            getters.add(BalanceRow::getCreditFor);
        }
        if (param.isNoZeroBalance()) {
            getters.add(BalanceRow::getEndLocal);
            getters.add(BalanceRow::getEndFor);
        }
        if (param.isNoZeroYearBal()) {
            getters.add(BalanceRow::getYearDebitLocal);
            getters.add(BalanceRow::getYearCreditLocal);
            getters.add(BalanceRow::getYearDebitFor);
            getters.add(BalanceRow::getYearCreditFor);
        }
        return getters;
    }

    /** Whether the row passes: no getters, or one of them gives a non-zero amount. */
    public static boolean checkAmt(BalanceRow row, List<Function<BalanceRow, BigDecimal>> getters) {
        // Getters must not return null.
        return getters.isEmpty() || getters.stream().anyMatch(g -> g.apply(row).signum() != 0);
    }

    /**
     * All six report amounts use the same rate.
     */
    public static void setRptAmt(BalanceRow row, RateBean rate) {
        row.setBeginRpt(rate);
        row.setDebitRpt(rate);
        row.setCreditRpt(rate);
        row.setYearDebitRpt(rate);
        row.setYearCreditRpt(rate);
        row.setEndRpt(rate);
    }

    /** Adds the count and the money amounts the state chart queries (report currency from rows only). */
    public static void sumAmtTo(BalanceRow sum, IBalanceRow src, StateChart stateChart) {
        // The count is always added, whatever the chart queries.
        sum.addCount(src.getCount());
        if (stateChart.isQueryLocalCurrency()) {
            sum.addBeginLocal(src.getBeginLocal());
            sum.addDebitLocal(src.getDebitLocal());
            sum.addCreditLocal(src.getCreditLocal());
            sum.addYearDebitLocal(src.getYearDebitLocal());
            sum.addYearCreditLocal(src.getYearCreditLocal());
            sum.addEndLocal(src.getEndLocal());
        }
        if (stateChart.isQueryCurrency()) {
            sum.addBeginFor(src.getBeginFor());
            sum.addDebitFor(src.getDebitFor());
            sum.addCreditFor(src.getCreditFor());
            sum.addYearDebitFor(src.getYearDebitFor());
            sum.addYearCreditFor(src.getYearCreditFor());
            sum.addEndFor(src.getEndFor());
        }
        // Only BalanceRow sources carry report-currency amounts; other sources add none.
        if (stateChart.isShowRptCurr() && src instanceof BalanceRow) {
            BalanceRow row = (BalanceRow) src;
            sum.addBeginRpt(row.getBeginRpt());
            sum.addDebitRpt(row.getDebitRpt());
            sum.addCreditRpt(row.getCreditRpt());
            sum.addYearDebitRpt(row.getYearDebitRpt());
            sum.addYearCreditRpt(row.getYearCreditRpt());
            sum.addEndRpt(row.getEndRpt());
        }
    }

    /** As sumAmtTo, and the quantities too: for rows of one measure unit. */
    public static void sumTo(BalanceRow sum, IBalanceRow src, StateChart stateChart) {
        sumAmtTo(sum, src, stateChart);
        // Quantities add as plain numbers, so rows of different units must not be summed here.
        if (stateChart.isShowQty()) {
            sum.addBeginQty(src.getBeginQty());
            sum.addDebitQty(src.getDebitQty());
            sum.addCreditQty(src.getCreditQty());
            sum.addYearDebitQty(src.getYearDebitQty());
            sum.addYearCreditQty(src.getYearCreditQty());
            sum.addEndQty(src.getEndQty());
        }
    }
}
