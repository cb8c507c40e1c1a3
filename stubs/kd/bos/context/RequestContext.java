// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.context;

import kd.bos.lang.Lang;

/** The logged-in user and org; the launcher sets them. */
public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    private long userId;
    private long orgId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getCurrUserId() {
        return userId;
    }

    public long getOrgId() {
        return orgId;
    }

    public Lang getLang() {
        return Lang.zh_CN;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
