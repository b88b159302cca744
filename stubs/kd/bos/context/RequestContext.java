// Stand-in for the platform: the signed-in user's context.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();
    private long currUserId;
    private long orgId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    /** Host: the signed-in user. */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    /** Host: the user's current org. */
    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
