package kd.fi.gl.util;

import kd.bos.context.RequestContext;

/**
 * Values of the current request context.
 */
public class ContextUtil {

    /**
     * The user of the request context bound to the current thread.
     */
    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
