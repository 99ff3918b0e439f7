package kd.fi.gl.formplugin.voucher.list.enums;

/**
 * What the list asks of its data provider: a page of rows, an export, all rows for select-all, the
 * real count, the bill count, or the summary row.
 */
public enum QueryType {
    /**
     * SEARCH is what the data provider sets; the first-page and multi-org factories take only it.
     */
    SEARCH,
    EXPORT,
    SELECT_ALL,
    GET_REAL_COUNT,
    GET_BILL_DATA_COUNT,
    GET_SUMMARY_RESULTS
}
