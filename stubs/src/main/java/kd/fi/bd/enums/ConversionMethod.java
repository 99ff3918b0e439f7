/*
 * Stand-in for the finance base library's conversion methods of an extra local currency: from the
 * entry's original amount, or from the book's local (base) amount.
 */
package kd.fi.bd.enums;

public enum ConversionMethod {
    ORIGINAL("0"),
    BASE("1");

    private final String value;

    ConversionMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
