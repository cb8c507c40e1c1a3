// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.servicehelper.license;

import java.util.List;
import java.util.Map;

import kd.bos.logging.LogFactory;

/** Stands in for the licence server: it always refuses and grants nothing. */
public class LicenseServiceHelper {

    public static boolean addUserLicGroupByBizAppAndBizObj(Long userId, Map<String, List<String>> bizAppAndObjInfo) {
        LogFactory.getLog(LicenseServiceHelper.class).info("licence refused for user " + userId);
        return false;
    }
}
