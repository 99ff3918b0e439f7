/* Stand-in for the finance base library's multi-local-currency field kinds. */
package kd.fi.bd.consts;

public enum MCT {
    DEBIT, CREDIT, BEGIN, YEAR_DEBIT, YEAR_CREDIT, END
}
