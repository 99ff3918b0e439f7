package kd.fi.gl.formplugin.voucher.list.query.fac;

import kd.bos.entity.list.IQuery;
import kd.bos.orm.query.hugein.HugeInConfig;
import kd.fi.gl.formplugin.voucher.list.ctx.VoucherListContext;
import kd.fi.gl.formplugin.voucher.list.enums.QueryType;
import kd.fi.gl.formplugin.voucher.list.query.IQueryFactory;
import kd.fi.gl.formplugin.voucher.list.query.impl.MultiOrgQuery;

/**
 * A page of a search over more orgs than the huge-IN threshold is read org batch by org batch.
 */
public class MultiOrgQueryFactory implements IQueryFactory {

    @Override
    public int priority() {
        // Asked before all others, so a search over many orgs is read by org batches even on its
        // first page.
        return 1;
    }

    @Override
    public boolean enable(VoucherListContext ctx) {
        // The range enhancer takes the searches up to the threshold, this query those above it.
        return ctx.getQueryType() == QueryType.SEARCH && ctx.getFilterOrgIds() != null
                && ctx.getFilterOrgIds().size() > HugeInConfig.inThreshold();
    }

    @Override
    public IQuery build(VoucherListContext ctx) {
        // The only factory here that passes the context on to its query.
        return new MultiOrgQuery(ctx);
    }
}
