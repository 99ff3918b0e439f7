package kd.fi.gl.formplugin.voucher.list.enhancer;

import kd.fi.gl.formplugin.voucher.list.ctx.VoucherListContext;

/**
 * One step that rewrites a voucher list query context in place.
 */
public interface IContextEnhancer {

    /** Whether this enhancer applies to the context; by default it always does. */
    default boolean enable(VoucherListContext ctx) {
        return true;
    }

    /**
     * Changes the context in place; nothing is returned.
     */
    void enhance(VoucherListContext ctx);
}
