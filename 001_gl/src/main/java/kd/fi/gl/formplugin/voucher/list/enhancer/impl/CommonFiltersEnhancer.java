/*
 * Rewrites a voucher list query's filters through VoucherQueryUtils.enhanceFilters. It then
 * derives two facts and stores them on the context: the organisation ids the filters contain, and
 * whether every condition targets the voucher head. Both are read after setFilters, so they
 * reflect the rewritten conditions, not the caller's originals.
 */
package kd.fi.gl.formplugin.voucher.list.enhancer.impl;

import java.util.Arrays;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.fi.bd.service.balance.VoucherQueryUtils;
import kd.fi.gl.formplugin.voucher.list.ctx.VoucherListContext;
import kd.fi.gl.formplugin.voucher.list.enhancer.IContextEnhancer;
import kd.fi.gl.formplugin.voucher.list.utils.QFilterUtil;

/**
 * 通用过滤条件增强器
 */
public class CommonFiltersEnhancer implements IContextEnhancer {

    /**
     * The context's entity type must be a MainEntityType, because it is cast to one for the filter
     * rewrite.
     */
    @Override
    public void enhance(VoucherListContext ctx) {
        // 重新设置过滤条件
        QFilter[] enhancedFilters = VoucherQueryUtils.enhanceFilters(ctx.getQueryBuilder().getFilters(), ctx.isSelectEntry(), (MainEntityType) ctx.getEntityType());
        ctx.getQueryBuilder().setFilters(enhancedFilters);

        // 补充过滤条件中的组织Ids
        ctx.setFilterOrgIds(QFilterUtil.getFilterOrgIds(Arrays.asList(ctx.getQueryBuilder().getFilters())));

        // 补充是否只有表头过滤条件
        ctx.setOnlyHeadFilter(isOnlyHeadFilter(ctx.getQueryBuilder().getFilters()));
    }

    /**
     * 判断是否只有表头过滤条件
     */
    private boolean isOnlyHeadFilter(QFilter[] filters) {
        // 如果有1个存在分录过滤条件,就不是只有表头过滤条件
        return Arrays.stream(filters).noneMatch(x -> this.isEntriesFilter(x) || x.getNests(true).stream().anyMatch(y -> this.isEntriesFilter(y.getFilter())));
    }

    /**
     * 是否分录过滤条件
     */
    private boolean isEntriesFilter(QFilter filter) {
        // A filter counts as entry-level when its property starts with "entries.", or when its
        // property is "1" and its value text contains "entries.". A filter on "entries.account",
        // or one nested under another, makes isOnlyHeadFilter false.
        return filter != null
                && (filter.getProperty().startsWith("entries.")
                || "1".equals(filter.getProperty()) && filter.getValue() != null && filter.getValue().toString().contains("entries."));
    }
}
