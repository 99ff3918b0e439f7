/*
 * Read side of one balance row: its grouping ids and, for begin, debit, credit, end, year debit
 * and year credit, one amount each in quantity, original and local currency.
 */
package kd.fi.gl.report.accbalance.v2.model;

import java.math.BigDecimal;

/**
 * One balance row of the report's sources: its keys and its amounts in quantity, original and
 * local currency.
 */
public interface IBalanceRow {
    long getOrgId();

    long getAccountMid();

    long getCurrencyId();

    long getMeasureUnit();

    long getAssgrpId();

    /**
     * In StreamRow this holds one id per common assist key of the context, in key order.
     */
    long[] getComAssistIds();

    int getCount();

    BigDecimal getBeginQty();

    BigDecimal getBeginFor();

    BigDecimal getBeginLocal();

    BigDecimal getDebitQty();

    BigDecimal getDebitFor();

    BigDecimal getDebitLocal();

    BigDecimal getCreditQty();

    BigDecimal getCreditFor();

    BigDecimal getCreditLocal();

    BigDecimal getEndQty();

    BigDecimal getEndFor();

    BigDecimal getEndLocal();

    BigDecimal getYearDebitQty();

    BigDecimal getYearDebitFor();

    BigDecimal getYearDebitLocal();

    BigDecimal getYearCreditQty();

    BigDecimal getYearCreditFor();

    BigDecimal getYearCreditLocal();
}
