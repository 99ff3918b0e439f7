package kd.fi.gl.formplugin.voucher;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.util.StringUtils;
import kd.fi.gl.formplugin.voucher.list.ctx.VoucherListContext;
import kd.fi.gl.formplugin.voucher.list.enhancer.VoucherListContextEnhancer;
import kd.fi.gl.formplugin.voucher.list.enums.QueryType;
import kd.fi.gl.formplugin.voucher.list.query.VoucherQueryFactory;

/**
 * Voucher list provider: for each page, builds the voucher list context on a copy of the list's
 * query, lets the enhancers rewrite its filters, order and start, and reads the page with the
 * query the factories choose.
 */
public class VoucherListDataProvider extends ListDataProvider {

    /** The voucher list's columns and order when the list names none. */
    private static final String LIST_FIELDS = "id,billno,org,period,bookeddate";
    private static final String LIST_ORDER = "org,period desc,bookeddate desc,billno desc";

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        // Work on a copy so the enhancers' rewrites of filters, order and start never reach the
        // list's own query builder.
        QueryBuilder queryBuilder = VoucherSqlQuery.copyOf(getQueryBuilder());
        if (StringUtils.isEmpty(queryBuilder.getSelectFields())) {
            queryBuilder.setSelectFields(LIST_FIELDS);
        }
        if (StringUtils.isEmpty(queryBuilder.getOrderBys())) {
            queryBuilder.setOrderBys(LIST_ORDER);
        }
        queryBuilder.setEntityType(EntityMetadataCache.getDataEntityType(queryBuilder.getEntityName()));
        queryBuilder.setStart(start);
        queryBuilder.setLimit(limit);

        VoucherListContext ctx = new VoucherListContext();
        ctx.setQueryBuilder(queryBuilder);
        ctx.setQueryType(QueryType.SEARCH);
        ctx.setEntityType(queryBuilder.getEntityType());
        // Any select field under entries marks an entry query, which keeps the first-page factory
        // out.
        ctx.setSelectEntry(queryBuilder.getSelectFields().contains("entries."));
        // Page numbers count from 1: start 40 and limit 20 give page 3, and limit 0 counts as page
        // 1.
        ctx.setPageNumber(limit > 0 ? start / limit + 1 : 1);
        ctx.setDataEntityTypes(Collections.singletonList(queryBuilder.getEntityType()));

        // The enhancers run before a factory is chosen, since the factories decide on the context
        // they rewrite.
        VoucherListContextEnhancer.enhance(ctx.getQueryType(), ctx);
        return VoucherQueryFactory.getVoucherQuery(ctx).getData(queryBuilder);
    }
}
