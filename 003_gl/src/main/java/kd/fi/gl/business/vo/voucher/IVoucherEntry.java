/*
 * Access to one voucher entry row: ids, sequence, currency, debit or credit direction, local and
 * original amounts, and generic reads and writes by property name.
 */
package kd.fi.gl.business.vo.voucher;

import java.math.BigDecimal;

public interface IVoucherEntry {

    long getId();

    long getEntryId();

    int getSeq();

    long getCurrencyId();

    String getEntryDC();

    BigDecimal getDebitLocAmt();

    BigDecimal getDebitOriAmt();

    BigDecimal getCreditLocAmt();

    BigDecimal getCreditOriAmt();

    default BigDecimal getLocAmt() {
        // Direction "1", in any case, picks the debit amount; every other value, null included,
        // picks the credit amount. getOriAmt below uses the same rule.
        return "1".equalsIgnoreCase(getEntryDC()) ? getDebitLocAmt() : getCreditLocAmt();
    }

    default BigDecimal getOriAmt() {
        return "1".equalsIgnoreCase(getEntryDC()) ? getDebitOriAmt() : getCreditOriAmt();
    }

    BigDecimal getDebit(AmountField field);

    BigDecimal getCredit(AmountField field);

    Amount getAmount(AmountField field);

    BigDecimal getBigDecimal(String prop);

    Object get(String key);

    void set(String key, Object value);

    void setBigDecimal(String key, BigDecimal value);
}
