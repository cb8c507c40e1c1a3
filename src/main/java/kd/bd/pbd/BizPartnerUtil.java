/*
 * Collects, in two queries on scp_supuser, the users who share a business partner with the current
 * user wherever that user's row has isadmin "1". The first query gathers the partner ids, and the
 * second gathers every user row of those partners.
 */
package kd.bd.pbd;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 商务伙伴工具类
 */
public class BizPartnerUtil {

    /**
     * The users of every business partner of which the current user is an admin supplier user.
     */
    public static List<Long> getAdminOfUser() {
        List<Long> bizpartnerIds = new ArrayList<>();
        QFilter adminFilter = new QFilter("user", "=", RequestContext.get().getCurrUserId())
                .and(new QFilter("isadmin", "=", "1"));
        for (DynamicObject supUser : QueryServiceHelper.query("scp_supuser", "bizpartner", adminFilter.toArray())) {
            bizpartnerIds.add(supUser.getLong("bizpartner"));
        }
        List<Long> userIds = new ArrayList<>();
        // The current user is among the results. A user linked to two such partners is added
        // twice, because the list is not de-duplicated.
        for (DynamicObject supUser : QueryServiceHelper.query("scp_supuser", "user",
                new QFilter("bizpartner", "in", bizpartnerIds).toArray())) {
            userIds.add(supUser.getLong("user"));
        }
        return userIds;
    }
}
