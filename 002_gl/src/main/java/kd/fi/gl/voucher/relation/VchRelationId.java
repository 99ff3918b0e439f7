package kd.fi.gl.voucher.relation;

/**
 * One relation of a voucher to the bill it was generated from (gl_voucherrelation).
 */
public class VchRelationId {

    private final Long billId;

    private final Long voucherId;

    private final String type;

    /**
     * Immutable. Any of the three values may be null, as the constructor does not check them.
     */
    public VchRelationId(Long billId, Long voucherId, String type) {
        this.billId = billId;
        this.voucherId = voucherId;
        this.type = type;
    }

    public Long getBillId() {
        return billId;
    }

    public Long getVoucherId() {
        return voucherId;
    }

    public String getType() {
        return type;
    }
}
