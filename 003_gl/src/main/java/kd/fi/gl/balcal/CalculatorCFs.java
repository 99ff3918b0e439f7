package kd.fi.gl.balcal;

import kd.fi.gl.balance.ICalculator;

/**
 * Picks the calculator of a log and runs it for one book: incrementally over the log, or, with
 * reCal, rebuilding the given period from the vouchers.
 */
public class CalculatorCFs {

    private static final String BALANCE_LOG = "gl_balance_log";
    private static final String CASHFLOW_LOG = "gl_cashflow_log";

    /**
     * Runs the calculator of a log entity ("gl_balance_log" or "gl_cashflow_log"); returns the
     * number of log or voucher rows read.
     */
    public static int calculator(long orgId, long bookTypeId, Long periodId, String logName, boolean reCal) {
        // A name other than the two log entities throws rather than falling back to either
        // calculator.
        ICalculator calculator;
        if (CASHFLOW_LOG.equals(logName)) {
            calculator = new CashflowCalculator();
        } else if (BALANCE_LOG.equals(logName)) {
            calculator = new BalanceCalculator();
        } else {
            throw new IllegalArgumentException("no calculator for " + logName);
        }
        // periodId is passed on only when reCal; an incremental run takes just the org and book
        // type.
        return reCal ? calculator.reCalculate(orgId, bookTypeId, periodId) : calculator.calculate(orgId, bookTypeId);
    }
}
