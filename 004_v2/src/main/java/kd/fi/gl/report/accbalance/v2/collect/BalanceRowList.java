package kd.fi.gl.report.accbalance.v2.collect;

import java.util.List;

import kd.fi.gl.report.accbalance.v2.model.BalanceRow;

/**
 * The rows of one subtree, its sum row first, with the value of the node they came from.
 */
public class BalanceRowList {
    private final Object value;
    private final List<BalanceRow> allData;

    /**
     * Without a node value, getValue gives null.
     */
    public BalanceRowList(List<BalanceRow> allData) {
        this(null, allData);
    }

    public BalanceRowList(Object value, List<BalanceRow> allData) {
        this.value = value;
        this.allData = allData;
    }

    public Object getValue() {
        return value;
    }

    public List<BalanceRow> getAllData() {
        return allData;
    }

    /**
     * The sum row must be first; an empty list throws here.
     */
    public BalanceRow getSumData() {
        return allData.get(0);
    }
}
