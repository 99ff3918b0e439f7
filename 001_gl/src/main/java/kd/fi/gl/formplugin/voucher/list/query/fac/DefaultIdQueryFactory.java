package kd.fi.gl.formplugin.voucher.list.query.fac;

import kd.bos.entity.list.IQuery;
import kd.fi.gl.formplugin.voucher.list.ctx.VoucherListContext;
import kd.fi.gl.formplugin.voucher.list.query.IQueryFactory;
import kd.fi.gl.formplugin.voucher.list.query.impl.VoucherIdQuery;

/**
 * The last resort: the query by ids, for any context no other factory takes.
 */
public class DefaultIdQueryFactory implements IQueryFactory {

    @Override
    public int priority() {
        // The highest number here, so every other factory is asked first.
        return 16;
    }

    @Override
    public boolean enable(VoucherListContext ctx) {
        // Always enabled, so every context gets a query.
        return true;
    }

    @Override
    public IQuery build(VoucherListContext ctx) {
        return new VoucherIdQuery();
    }
}
