package kd.fi.gl.util;

import java.util.Arrays;
import java.util.List;

/**
 * The local-amount columns reports read, by the local currency type asked for. The book's first
 * local currency ("LocalCurrency", or none given) is the only one kept in the tables.
 */
public class MulCurReportUtil {

    /** The local year and profit-and-loss year amounts of the opening balances. */
    public static List<String> getInitBalanceLocalAmountFields(String localeCurType) {
        // The type asked for does not change the result: every type gets these same four columns.
        return Arrays.asList("yeardebitlocal", "yearcreditlocal", "yearprofitdebitlocal", "yearprofitcreditlocal");
    }

    /** The local debit and credit of voucher entries. */
    public static List<String> getVoucherLocalAmountFields(String localeCurType) {
        // Each entry is a field followed by its alias, so the rows carry the plain names
        // debitlocal and creditlocal.
        return Arrays.asList("entries.debitlocal debitlocal", "entries.creditlocal creditlocal");
    }
}
