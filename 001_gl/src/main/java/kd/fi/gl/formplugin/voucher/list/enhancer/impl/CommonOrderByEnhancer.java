/*
 * Replaces the query's order-bys with those VoucherOrderbyEnhancer derives from the current
 * filters, the existing order-bys and the entry-selection flag.
 */
package kd.fi.gl.formplugin.voucher.list.enhancer.impl;

import kd.fi.bd.service.balance.OrderEnhanceParam;
import kd.fi.bd.service.balance.VoucherOrderbyEnhancer;
import kd.fi.gl.formplugin.voucher.list.ctx.VoucherListContext;
import kd.fi.gl.formplugin.voucher.list.enhancer.IContextEnhancer;

/**
 * 通用排序字段增强器
 */
public class CommonOrderByEnhancer implements IContextEnhancer {
    @Override
    public void enhance(VoucherListContext ctx) {
        // 增强排序字段
        OrderEnhanceParam param = new OrderEnhanceParam(ctx.getQueryBuilder().getFilters(), ctx.getQueryBuilder().getOrderBys(), ctx.isSelectEntry());
        // The filters read here are already rewritten, because the filter enhancer precedes this
        // one in every list that holds both.
        ctx.getQueryBuilder().setOrderBys(VoucherOrderbyEnhancer.enhanceOrderby(param));
    }
}
