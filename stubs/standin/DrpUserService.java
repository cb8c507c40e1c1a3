// Stand-in of the channel app's remote user service (called through DispatchServiceHelper).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/** Keeps channel users as drp_user objects {user, customer, isadmin}. */
public class DrpUserService {

    public static JSONObject insertDrpUser(Long userId, Long customerId) {
        return insert(userId, customerId, false);
    }

    public static JSONObject insertDrpAdmin(Long userId, Long customerId) {
        return insert(userId, customerId, true);
    }

    /** Each map holds one user-to-customer pair; the answer has one code a pair, with its index. */
    public static List<JSONObject> deleteDrpUser(List<Map<Long, Long>> pairs) {
        List<JSONObject> results = new ArrayList<>();
        for (int i = 0; i < pairs.size(); i++) {
            int deleted = 0;
            for (Map.Entry<Long, Long> pair : pairs.get(i).entrySet()) {
                deleted += DeleteServiceHelper.delete("drp_user", new QFilter[]{
                        new QFilter("user", "=", pair.getKey()), new QFilter("customer", "=", pair.getValue())});
            }
            JSONObject result = new JSONObject(true);
            result.put("code", deleted > 0 ? 0 : 1);
            result.put("seq", i);
            results.add(result);
        }
        return results;
    }

    private static JSONObject insert(Long userId, Long customerId, boolean isAdmin) {
        JSONObject result = new JSONObject(true);
        if (Store.get("bos_user", userId) == null || Store.get("mdr_customer", customerId) == null) {
            result.put("code", 1);
            result.put("message", "user " + userId + " or customer " + customerId + " does not exist");
            return result;
        }
        DynamicObject drpUser = BusinessDataServiceHelper.newDynamicObject("drp_user");
        drpUser.set("user", userId);
        drpUser.set("customer", customerId);
        drpUser.set("isadmin", isAdmin);
        Store.save(drpUser);
        result.put("code", 0);
        return result;
    }
}
