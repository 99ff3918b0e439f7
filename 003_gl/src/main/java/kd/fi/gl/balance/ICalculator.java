package kd.fi.gl.balance;

import java.util.Set;

/**
 * A balance calculator of one kind of balance (account balances, cash-flow balances).
 */
public interface ICalculator {

    /** Applies the book's log rows not yet calculated; returns the number of log rows read. */
    int calculate(long orgId, long bookTypeId);

    /** Rebuilds a period's balances from the vouchers; returns the number of voucher rows read. */
    int reCalculate(long orgId, long bookTypeId, long periodId);

    /** Rebuilds a period's balances of some accounts (master ids) from the vouchers. */
    int reCalculateByAccount(long orgId, long bookTypeId, long periodId, Set<Long> accountMasterIds);
}
