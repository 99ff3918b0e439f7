package kd.fi.gl.formplugin.voucher.list.query.fac;

import kd.bos.entity.list.IQuery;
import kd.fi.gl.formplugin.voucher.list.ctx.VoucherListContext;
import kd.fi.gl.formplugin.voucher.list.enums.QueryType;
import kd.fi.gl.formplugin.voucher.list.query.IQueryFactory;
import kd.fi.gl.formplugin.voucher.list.query.impl.FirstPageQuery;

/**
 * The first page of a search of voucher headers with header filters only, when the SQL query is
 * not forced.
 */
public class FirstPageQueryFactory implements IQueryFactory {

    @Override
    public int priority() {
        return 2;
    }

    @Override
    public boolean enable(VoucherListContext ctx) {
        // The id query without the distinct pass is used only for a first search page whose
        // filters are all on the header and whose fields include no entry field.
        return !ctx.isForceSqlQuery() && ctx.getQueryType() == QueryType.SEARCH && ctx.getPageNumber() <= 1
                && ctx.isOnlyHeadFilter() && !ctx.isSelectEntry();
    }

    @Override
    public IQuery build(VoucherListContext ctx) {
        return new FirstPageQuery();
    }
}
