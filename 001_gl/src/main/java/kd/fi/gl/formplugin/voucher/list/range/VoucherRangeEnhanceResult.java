package kd.fi.gl.formplugin.voucher.list.range;

import kd.bos.orm.query.QFilter;

/**
 * The narrowed page query: its filters and its start within the rows they select.
 */
public class VoucherRangeEnhanceResult {
    /**
     * Counts rows selected by these filters, not by the list's original filters.
     */
    private int start;
    private QFilter[] filters;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }
}
