// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.servicehelper.org;

public class OrgUnitServiceHelper {

    public static long getRootOrgId() {
        return 100000L;
    }
}
