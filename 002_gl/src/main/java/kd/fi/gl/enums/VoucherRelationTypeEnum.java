package kd.fi.gl.enums;

/**
 * The kinds of source that a voucher relation (gl_voucherrelation) links a generated voucher to,
 * by the code stored in its type.
 */
public enum VoucherRelationTypeEnum {
    /**
     * The codes are the values gl_voucherrelation.type holds; GenVchUtil filters the relations by
     * them.
     */
    AUTO_TRANS("1"),
    TRANS_PL_PROGRAM("2");

    private final String value;

    VoucherRelationTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
