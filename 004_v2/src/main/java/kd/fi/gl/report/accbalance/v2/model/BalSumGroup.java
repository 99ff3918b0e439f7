/*
 * Value key of org, account master id and currency, compared and hashed on the three ids.
 */
package kd.fi.gl.report.accbalance.v2.model;

import java.io.Serializable;
import java.util.Objects;

import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;

/**
 * The summary key of a balance row: org, account master id and currency (0 for "any").
 */
public class BalSumGroup implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final BalSumGroup EMPTY = new BalSumGroup(0L, 0L, 0L);

    private final long orgId;
    private final long accountId;
    private final long currencyId;

    /**
     * Null parts are stored as 0.
     */
    public BalSumGroup(Long org, Long acct, Long cur) {
        this.orgId = org == null ? 0L : org;
        this.accountId = acct == null ? 0L : acct;
        this.currencyId = cur == null ? 0L : cur;
    }

    public static BalSumGroup createGrp(AccBalQueryContext context, long org, long acctMid, long cur) {
        // All three zero returns the shared EMPTY instance; any other mix makes a new group, e.g.
        // org 0, account 5, currency 0.
        return org == 0L && acctMid == 0L && cur == 0L ? EMPTY : new BalSumGroup(org, acctMid, cur);
    }

    public long getOrgId() {
        return orgId;
    }

    public long getAccountId() {
        return accountId;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BalSumGroup)) {
            return false;
        }
        BalSumGroup other = (BalSumGroup) o;
        // Compares ids, not identity, so a separately built all-zero group equals EMPTY.
        return orgId == other.orgId && accountId == other.accountId && currencyId == other.currencyId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(orgId, accountId, currencyId);
    }
}
