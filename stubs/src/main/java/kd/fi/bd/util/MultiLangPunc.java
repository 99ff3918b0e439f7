/* Stand-in for the finance base library's punctuation of the user's language (Chinese here). */
package kd.fi.bd.util;

public class MultiLangPunc {
    public static String fullStop() {
        return "。";
    }
}
