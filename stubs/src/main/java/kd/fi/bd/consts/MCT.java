/* Stand-in for the finance base library's kinds of multi-local-currency field. */
package kd.fi.bd.consts;

public enum MCT {
    BEGIN,
    DEBIT,
    CREDIT,
    YEAR_DEBIT,
    YEAR_CREDIT,
    END
}
