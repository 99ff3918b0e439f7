/*
 * Identifies a cash-flow balance row and compares by value: keys with the same item, currency,
 * assist group and common assists, in the same order, are equal and hash alike.
 */
package kd.fi.gl.balcal;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The key of a cash-flow balance: item master id, currency, assist group and the common assists.
 * Cash flows have no summary table, so the summary values are the detail values.
 */
public class CashflowKey implements Key {

    protected final long item;
    protected final long currency;
    protected final long assgrp;
    protected final List<Long> comassists;

    public CashflowKey(long item, long currency, long assgrp, List<Long> comassists) {
        this.item = item;
        this.currency = currency;
        this.assgrp = assgrp;
        // The list is kept as passed, so changing it afterwards changes this key's equality and
        // hash.
        this.comassists = comassists;
    }

    @Override
    public Long[] getKeyValues() {
        // Same order as the calculator's key columns, so each value lines up with its column.
        List<Long> values = new ArrayList<>(3 + comassists.size());
        values.add(item);
        values.add(currency);
        values.add(assgrp);
        values.addAll(comassists);
        return values.toArray(new Long[0]);
    }

    @Override
    public Long[] getSumupKeyValues() {
        return getKeyValues();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class check: an instance of a subclass is never equal to a plain CashflowKey.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        CashflowKey other = (CashflowKey) o;
        return item == other.item && currency == other.currency && assgrp == other.assgrp && comassists.equals(other.comassists);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, currency, assgrp, comassists);
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(getKeyValues());
    }
}
