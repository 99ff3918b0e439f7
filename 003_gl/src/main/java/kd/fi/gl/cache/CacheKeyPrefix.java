package kd.fi.gl.cache;

/**
 * The kinds of value the general ledger keeps in its local cache.
 */
public enum CacheKeyPrefix {
    /** Preset cash-flow items: whether any exist, and per org and account table the items found. */
    GL_CashFlowPS
}
