package kd.fi.gl.enums;

/**
 * How an exchange-adjustment scheme (gl_adjustexchangerate.autoagainsttype) has its vouchers
 * reversed in the next period.
 */
public enum AutoAgainst {

    /**
     * The codes are the values stored in autoagainsttype; match them with getValue, not with the
     * constant's name.
     */
    NOT_AGAINST("0"),

    RED_AGAINST("1"),

    BLUE_AGAINST("2");

    private final String value;

    AutoAgainst(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
