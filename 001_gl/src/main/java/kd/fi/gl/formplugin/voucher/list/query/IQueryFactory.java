package kd.fi.gl.formplugin.voucher.list.query;

import kd.bos.entity.list.IQuery;
import kd.fi.gl.formplugin.voucher.list.ctx.VoucherListContext;

/**
 * Makes the query of a voucher list context. Factories are asked in ascending priority; the first
 * that is enabled for the context builds the query.
 */
public interface IQueryFactory {

    /**
     * Lower numbers are asked first: multi-org 1, first page 2, default id 16.
     */
    int priority();

    boolean enable(VoucherListContext ctx);

    IQuery build(VoucherListContext ctx);
}
