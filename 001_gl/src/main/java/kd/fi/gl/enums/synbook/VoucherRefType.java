package kd.fi.gl.enums.synbook;

import java.util.function.Function;

import kd.bos.orm.ORMHint;
import kd.bos.orm.query.QFilter;

/**
 * Whether a voucher of the source book has its related voucher in a target book
 * (gl_voucher_relation): the values of the collaboration-check list's "reftype" filter. Each gives
 * the filter on the voucher list for a target book id.
 */
public enum VoucherRefType {
    /** Not yet synchronised: no relation row to the target book. */
    UNRELATED("0", destBookId -> join(destBookId, ORMHint.JoinHint.LEFT)
            .and(new QFilter("gl_voucher_relation.id", "is null", null))),
    /** Synchronised: a relation row to the target book. */
    RELATED("1", destBookId -> join(destBookId, ORMHint.JoinHint.INNER));

    /**
     * This value is stored in the list's "reftype" filter and mapped back through fromValue.
     */
    private final String value;
    private final Function<Long, QFilter> joinQFilterFunc;

    VoucherRefType(String value, Function<Long, QFilter> joinQFilterFunc) {
        this.value = value;
        this.joinQFilterFunc = joinQFilterFunc;
    }

    private static QFilter join(Long destBookId, ORMHint.JoinHint joinHint) {
        QFilter joinFilter = new QFilter("gl_voucher_relation.destbook", "=", destBookId);
        // The target book sits in the join condition, not in the WHERE clause. For UNRELATED this
        // means relations to other books do not count, and the null-id test keeps only vouchers
        // with no relation to this book.
        return QFilter.join("id", "gl_voucher_relation.srcvoucherid", joinFilter, joinHint, Boolean.TRUE);
    }

    public String getValue() {
        return value;
    }

    /** The filter on the vouchers for a target book id. */
    public Function<Long, QFilter> getJoinQFilterFunc() {
        return joinQFilterFunc;
    }

    public static VoucherRefType fromValue(String value) {
        for (VoucherRefType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        // A null or unknown value matches no constant and throws.
        throw new IllegalArgumentException("VoucherRefType " + value);
    }
}
