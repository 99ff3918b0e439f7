package kd.fi.gl.notice;

/**
 * What happened to vouchers that the inter-org notices of their entries are told about.
 */
public enum NoticeAction {
    /** The vouchers' cash-flow items were designated or cleared. */
    SEND_CF
}
