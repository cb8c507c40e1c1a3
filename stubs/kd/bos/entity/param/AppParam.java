// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.entity.param;

/** Names one app's parameters; the stand-in has one set of them. */
public class AppParam {

    private String viewType;
    private String appId;
    private Long orgId;

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }
}
