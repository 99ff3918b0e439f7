/*
 * Falls back to a plain VoucherSqlQuery, with priority 8, when the context forces SQL querying or
 * the builder has no order-by.
 */
package kd.fi.gl.formplugin.voucher.list.query.fac;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.list.IQuery;
import kd.fi.gl.formplugin.voucher.VoucherSqlQuery;
import kd.fi.gl.formplugin.voucher.list.ctx.VoucherListContext;
import kd.fi.gl.formplugin.voucher.list.query.IQueryFactory;

public class DefaultSqlQueryFactory implements IQueryFactory {

    @Override
    public int priority() {
        return 8;
    }

    @Override
    public boolean enable(VoucherListContext ctx) {
        // StringUtils.isEmpty treats both null and "" as no order-by.
        return ctx.isForceSqlQuery() || StringUtils.isEmpty(ctx.getQueryBuilder().getOrderBys());
    }

    @Override
    public IQuery build(VoucherListContext ctx) {
        return new VoucherSqlQuery();
    }
}
