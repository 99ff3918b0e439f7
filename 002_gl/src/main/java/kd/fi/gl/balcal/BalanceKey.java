/*
 * Holds the six fields that identify one account balance and turns them into ordered Long values
 * for key columns. It has two forms: the detail form with the assist group and the summary form
 * without it. getSumupKey builds the same key with assist group 0, so detail keys that differ only
 * in assist group collapse to one summary key under equals and hashCode. equals, hashCode and
 * toString all use the same fields, so the key can be used in maps.
 */
package kd.fi.gl.balcal;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The key of an account balance: account (master id), account table, currency, assist group,
 * measure unit and the common assists. The summary balance merges the assist groups, so its key
 * leaves the assist group out.
 */
public class BalanceKey implements Key {

    protected final long account;
    protected final long accountTable;
    protected final long currency;
    protected final long assgrp;
    protected final long measureUnit;
    /**
     * Compared with List.equals, so the same assists in another order make a different key; the
     * list passed in is stored as is, not copied.
     */
    protected final List<Long> comassists;

    public BalanceKey(long account, long accountTable, long currency, long assgrp, long measureUnit, List<Long> comassists) {
        this.account = account;
        this.accountTable = accountTable;
        this.currency = currency;
        this.assgrp = assgrp;
        this.measureUnit = measureUnit;
        this.comassists = comassists;
    }

    /** The key of the summary balance this balance is merged into. */
    public BalanceKey getSumupKey() {
        // Assist group 0 stands for the merged balance; e.g. two keys that differ only in assist
        // groups 7 and 9 give equal summary keys.
        return new BalanceKey(account, accountTable, currency, 0L, measureUnit, comassists);
    }

    @Override
    public Long[] getKeyValues() {
        // Five fixed values come first, then each common assist in list order; with two assists
        // the array holds seven values.
        List<Long> values = new ArrayList<>(5 + comassists.size());
        values.add(account);
        values.add(accountTable);
        values.add(currency);
        values.add(assgrp);
        values.add(measureUnit);
        values.addAll(comassists);
        return values.toArray(new Long[0]);
    }

    @Override
    public Long[] getSumupKeyValues() {
        // Same order as getKeyValues without the assist group, which the summary table's key
        // leaves out.
        List<Long> values = new ArrayList<>(4 + comassists.size());
        values.add(account);
        values.add(accountTable);
        values.add(currency);
        values.add(measureUnit);
        values.addAll(comassists);
        return values.toArray(new Long[0]);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact classes, so a BalanceKey never equals a subclass instance such as a
        // BalanceLogKey, which keeps equals symmetric.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        BalanceKey other = (BalanceKey) o;
        return account == other.account && accountTable == other.accountTable && currency == other.currency
                && assgrp == other.assgrp && measureUnit == other.measureUnit && comassists.equals(other.comassists);
    }

    @Override
    public int hashCode() {
        return Objects.hash(account, accountTable, currency, assgrp, measureUnit, comassists);
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(getKeyValues());
    }
}
