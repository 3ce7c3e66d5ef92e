// Stand-in for the host platform: the request's context; the signed-in user is a setting, no sign-in happens here.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private final long currUserId = Long.getLong("kd.user", 1L);

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }
}
