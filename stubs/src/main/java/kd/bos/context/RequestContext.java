/* Stand-in for the platform's request context: the current user, org and tenant are settings. */
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public static RequestContext getOrCreate() {
        return CONTEXT;
    }

    public String getTenantId() {
        return System.getProperty("gl.tenant", "gltenant");
    }

    public long getCurrUserId() {
        return Long.getLong("gl.user", 1L);
    }

    public String getUserId() {
        return String.valueOf(getCurrUserId());
    }

    public long getOrgId() {
        return Long.getLong("gl.org", 1L);
    }
}
