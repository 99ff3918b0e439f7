package kd.fi.gl.balcal;

import java.math.BigDecimal;

/**
 * A stored account-balance row. Its amounts are indexed [field][kind]: fields begin, debit,
 * credit, year debit, year credit, end; kinds quantity, original, local, then each extra local
 * currency.
 */
class BalanceData implements Data {

    static final int BEGIN = 0;
    static final int DEBIT = 1;
    static final int CREDIT = 2;
    static final int YEAR_DEBIT = 3;
    static final int YEAR_CREDIT = 4;
    static final int END = 5;

    private final long id;
    private final long periodId;
    private final long endPeriodId;
    private final int count;
    final BigDecimal[][] amounts;

    BalanceData(long id, long periodId, long endPeriodId, int count, BigDecimal[][] amounts) {
        this.id = id;
        this.periodId = periodId;
        this.endPeriodId = endPeriodId;
        this.count = count;
        this.amounts = amounts;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getPeriodId() {
        return periodId;
    }

    @Override
    public long getEndPeriodId() {
        return endPeriodId;
    }

    @Override
    public int getCount() {
        return count;
    }
}
