package kd.fi.gl.balcal;

import java.math.BigDecimal;

/**
 * A stored account-balance row. Its amounts are indexed [field][kind]: fields begin, debit,
 * credit, year debit, year credit, end; kinds quantity, original, local, then each extra local
 * currency.
 */
class BalanceData extends AbstractData {

    static final int BEGIN = 0;
    static final int DEBIT = 1;
    static final int CREDIT = 2;
    static final int YEAR_DEBIT = 3;
    static final int YEAR_CREDIT = 4;
    static final int END = 5;

    final BigDecimal[][] amounts;

    /**
     * The array is kept as passed, not copied, so the caller must not reuse it for another row.
     */
    BalanceData(long id, long periodId, long endPeriodId, int count, BigDecimal[][] amounts) {
        super(id, periodId, endPeriodId, count);
        this.amounts = amounts;
    }
}
