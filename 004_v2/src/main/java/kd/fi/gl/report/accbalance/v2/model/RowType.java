package kd.fi.gl.report.accbalance.v2.model;

/**
 * The kind of a report row.
 */
public enum RowType {
    /**
     * ACCT_SUMMARY marks the parent rows of the account tree, ORG_SUMMARY those of the org tree.
     */
    DEFAULT, TOTAL, ACCT_SUMMARY, CURRENCY_SUMMARY, ORG_SUMMARY, DETAIL_SUMMARY
}
