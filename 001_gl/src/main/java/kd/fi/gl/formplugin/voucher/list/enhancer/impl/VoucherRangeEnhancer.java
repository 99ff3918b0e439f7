/*
 * For search queries, narrows the voucher range through VoucherRangesHelper using the current
 * start, limit, filters and order-bys. It then writes back the filters and start offset that the
 * helper returns, with the list cache enabled for the lookup.
 */
package kd.fi.gl.formplugin.voucher.list.enhancer.impl;

import kd.bos.orm.query.hugein.HugeInConfig;
import kd.fi.gl.formplugin.voucher.list.ctx.VoucherListContext;
import kd.fi.gl.formplugin.voucher.list.enhancer.IContextEnhancer;
import kd.fi.gl.formplugin.voucher.list.range.VoucherRangeEnhanceParam;
import kd.fi.gl.formplugin.voucher.list.range.VoucherRangeEnhanceResult;
import kd.fi.gl.formplugin.voucher.list.range.VoucherRangesHelper;

/**
 * 凭证范围增强器
 */
public class VoucherRangeEnhancer implements IContextEnhancer {

    /**
     * Runs only when the organisation count is at most the in-clause threshold, for example 500
     * ids against a threshold of 1000. filterOrgIds must already have been set by
     * CommonFiltersEnhancer.
     */
    @Override
    public boolean enable(VoucherListContext ctx) {
        // 过滤组织数不超过 in 阈值
        return ctx.getFilterOrgIds().size() <= HugeInConfig.inThreshold();
    }

    @Override
    public void enhance(VoucherListContext ctx) {
        VoucherRangeEnhanceParam param = new VoucherRangeEnhanceParam(ctx.getQueryBuilder().getStart(), ctx.getQueryBuilder().getLimit());
        param.setFilters(ctx.getQueryBuilder().getFilters());
        param.setOrderBy(ctx.getQueryBuilder().getOrderBys());
        param.setEntryCounted(ctx.isSelectEntry());
        param.setUsingListCache(true);
        VoucherRangeEnhanceResult result = VoucherRangesHelper.enhance(param);
        // Only the filters and start come back from the helper, so the order-bys and limit stay as
        // they were.
        ctx.getQueryBuilder().setFilters(result.getFilters());
        ctx.getQueryBuilder().setStart(result.getStart());
    }
}
