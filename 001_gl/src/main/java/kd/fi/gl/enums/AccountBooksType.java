package kd.fi.gl.enums;

/**
 * The kinds of account book type (bd_accountbookstype.accounttype).
 */
public enum AccountBooksType {
    /** The main book of an org. */
    MAIN_BOOK("1");

    private final String value;

    /**
     * This is the code stored in accounttype. Compare stored values with getValue.
     */
    AccountBooksType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
