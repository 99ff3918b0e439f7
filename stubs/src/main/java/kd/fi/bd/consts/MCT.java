/* Stand-in for the finance base library's kinds of multi-local-currency field. */
package kd.fi.bd.consts;

public enum MCT {
    DEBIT,
    CREDIT,
    EX_RATE,
    EX_RATE_TYPE,
    CURRENCY,
    BEGIN,
    YEAR_DEBIT,
    YEAR_CREDIT,
    END
}
