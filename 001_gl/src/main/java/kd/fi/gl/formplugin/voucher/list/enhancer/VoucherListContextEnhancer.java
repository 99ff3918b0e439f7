/*
 * Picks the ordered enhancer list for a query type and runs it over a VoucherListContext. Each
 * type maps to a supplier that builds fresh enhancer instances on every call. enhance walks the
 * list in order, skips any enhancer whose enable check fails, and logs the context after each one
 * that ran. Order matters, because CommonFiltersEnhancer sets the organisation ids that
 * VoucherRangeEnhancer checks.
 */
package kd.fi.gl.formplugin.voucher.list.enhancer;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.logging.Log;
import kd.fi.bd.logger.ExtLogFactory;
import kd.fi.gl.formplugin.voucher.list.ctx.VoucherListContext;
import kd.fi.gl.formplugin.voucher.list.enhancer.impl.CommonFiltersEnhancer;
import kd.fi.gl.formplugin.voucher.list.enhancer.impl.CommonOrderByEnhancer;
import kd.fi.gl.formplugin.voucher.list.enhancer.impl.VoucherRangeEnhancer;
import kd.fi.gl.formplugin.voucher.list.enums.QueryType;

/**
 * 上下文增强器
 */
public class VoucherListContextEnhancer {

    private static final Log LOG = ExtLogFactory.getLog(VoucherListContextEnhancer.class);

    /**
     * 增强器工厂映射表
     */
    private final static Map<QueryType, Supplier<List<IContextEnhancer>>> FACTORY_MAP;


    static {
        FACTORY_MAP = new HashMap<>(8);
        // Only a search gets the range enhancer, and it comes last, so it sees the filters and
        // order-bys already rewritten.
        FACTORY_MAP.put(QueryType.SEARCH, () -> ImmutableList.of(new CommonFiltersEnhancer(), new CommonOrderByEnhancer(), new VoucherRangeEnhancer()));
        FACTORY_MAP.put(QueryType.EXPORT, () -> ImmutableList.of(new CommonFiltersEnhancer(), new CommonOrderByEnhancer()));
        FACTORY_MAP.put(QueryType.SELECT_ALL, () -> ImmutableList.of(new CommonFiltersEnhancer(), new CommonOrderByEnhancer()));
        // Count and summary types get only the filter enhancer, so their order-bys are left as
        // given.
        FACTORY_MAP.put(QueryType.GET_REAL_COUNT, () -> ImmutableList.of(new CommonFiltersEnhancer()));
        FACTORY_MAP.put(QueryType.GET_BILL_DATA_COUNT, () -> ImmutableList.of(new CommonFiltersEnhancer()));
        FACTORY_MAP.put(QueryType.GET_SUMMARY_RESULTS, () -> ImmutableList.of(new CommonFiltersEnhancer()));
    }

    /**
     * 获取指定操作所需的增强器
     * @param queryType 上下文类型
     */
    public static List<IContextEnhancer> getEnhancers(QueryType queryType) {
        if (queryType == null) {
            return Collections.emptyList();
        }
        // A type with no mapping, like a null type, yields an empty list, so enhance changes
        // nothing.
        return FACTORY_MAP.getOrDefault(queryType, Collections::emptyList).get();
    }

    /**
     * 根据上下文类型使用对应的增强器进行增强
     */
    public static void enhance(QueryType queryType, VoucherListContext ctx) {
        List<IContextEnhancer> enhancers = getEnhancers(queryType);
        for (IContextEnhancer enhancer : enhancers) {
            // enable sees the context as the earlier enhancers left it.
            if (enhancer.enable(ctx)) {
                enhancer.enhance(ctx);
                LOG.info("voucher_list_ctx enhance by {},{}", enhancer.getClass().getSimpleName(),ctx.toLog());
            }
        }
    }
}
