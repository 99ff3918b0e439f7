/*
 * Stores and reads string values for the voucher list in the distributed sessionless cache named
 * form-pagecache, grouped under the current page's cache type. The key joins an optional
 * control-key prefix, a fixed voucher-query marker and the caller's subKey. put writes the raw
 * string, and get reads back the string stored under the same subKey and passes it through the
 * caller's converter.
 */
package kd.fi.gl.formplugin.voucher.list.cache;

import java.util.function.Function;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.util.StringUtils;

/**
 * 凭证列表查询缓存
 */
public class VoucherListCache {

    /**
     * 获取缓存
     * @param subKey 使用业务意义化的key
     * @param valueConverter 缓存值转换器
     */
    public static <T> T get(String subKey, Function<String, T> valueConverter) {
        // The converter runs even when nothing was stored under the key, so it must cope with a
        // missing value.
        return valueConverter.apply(getCache().get(getType(), getCacheKey(subKey)));
    }

    /**
     * 写入缓存
     * @param subKey 使用业务意义化的key
     */
    public static void put(String subKey, String value) {
        getCache().put(getType(), getCacheKey(subKey), value);
    }


    protected static DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("form-pagecache", new DistributeCacheHAPolicy(true, true));
    }

    protected static String getType() {
        return PageRowCacheUtils.getCacheKey();
    }

    /**
     * 拼装缓存key
     */
    protected static String getCacheKey(String subKey) {
        // A missing or empty control key gives no prefix: subKey "total" becomes
        // "BILLLIST_voucherQuery_total", while a control key "grid" gives
        // "gridBILLLIST_voucherQuery_total".
        String cacheMapKeyPrefix = StringUtils.isEmpty(PageRowCacheUtils.getControlKey()) ? "" : PageRowCacheUtils.getControlKey();
        return cacheMapKeyPrefix+"BILLLIST_voucherQuery_" + subKey;
    }
}
