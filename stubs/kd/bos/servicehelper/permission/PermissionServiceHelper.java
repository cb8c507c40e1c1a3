// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.Store;

public class PermissionServiceHelper {

    /** Stores one perm_userrole a role and org, none twice. */
    public static boolean userAssignRole(Long userId, String dimType, Map<Long, List<String>> assignInfo,
                                         Map<Long, Boolean> orgInfo, boolean flag) {
        assignInfo.forEach((orgId, roleIds) -> {
            for (String roleId : roleIds) {
                QFilter[] same = {new QFilter("user", "=", userId), new QFilter("org", "=", orgId),
                        new QFilter("role", "=", roleId), new QFilter("dimtype", "=", dimType)};
                if (Store.find("perm_userrole", same).isEmpty()) {
                    DynamicObject userRole = BusinessDataServiceHelper.newDynamicObject("perm_userrole");
                    userRole.set("user", userId);
                    userRole.set("org", orgId);
                    userRole.set("role", roleId);
                    userRole.set("dimtype", dimType);
                    Store.save(userRole);
                }
            }
        });
        return true;
    }
}
