/*
 * Carries the inputs for narrowing a voucher list page: list filters, sort order, whether to count
 * entries instead of vouchers, whether to use the list cache, and the page window. Only the page
 * window is fixed at construction.
 */
package kd.fi.gl.formplugin.voucher.list.range;

import kd.bos.orm.query.QFilter;

public class VoucherRangeEnhanceParam {
    /** 列表过滤条件 */
    private QFilter[] filters;
    /** 列表排序 */
    private String orderBy;
    /** 根据分录数计数 */
    private boolean entryCounted;
    /**
     * First row of the page; with limit it spans rows start to start + limit - 1.
     */
    private final int start;
    private final int limit;
    /**
     * Off by default, so ranges are queried afresh unless a caller opts in.
     */
    private boolean usingListCache = false;

    public VoucherRangeEnhanceParam(int start, int limit) {
        this.start = start;
        this.limit = limit;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public boolean isEntryCounted() {
        return entryCounted;
    }

    public void setEntryCounted(boolean entryCounted) {
        this.entryCounted = entryCounted;
    }

    public int getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isUsingListCache() {
        return usingListCache;
    }

    public void setUsingListCache(boolean usingListCache) {
        this.usingListCache = usingListCache;
    }
}
