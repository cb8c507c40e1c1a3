/*
 * Validates and imports rows that assign a role to a channel user within a channel customer.
 * beforeImportData checks the required columns, then resolves the user, customer and role through
 * per-instance caches, and rejects the row with a log message if any check fails. Misses are
 * cached as empty placeholder objects, so each key is queried only once. importData reads those
 * same caches, so it depends on beforeImportData having accepted the same row first. It then
 * updates the user's drpusertype once per user and creates a perm_userrole record when no matching
 * one exists.
 */
package kd.bd.pbd.plugin;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

public class DrpUserAssignRoleImportPlugin implements IImportPlugin {

    /**
     * Keyed by buildDrpUserCacheKey of name, number and phone. Each entry is either a found user
     * or an empty placeholder whose id reads 0. Filled in beforeImportData and read back in
     * importData.
     */
    private Map<String, DynamicObject> drpUserCache = new HashMap<>(500);
    /**
     * Keyed by the customer number from getF7Number; a miss is stored as an empty mdr_customer so
     * later rows fail the id check without another query.
     */
    private Map<String, DynamicObject> mdrCustomerCache = new HashMap<>(500);
    /**
     * Keyed by the role number; a miss is stored as an empty perm_role and then fails the id check
     * in beforeImportData.
     */
    private Map<String, DynamicObject> roleCache = new HashMap<>(500);
    /**
     * Ids of users whose drpusertype importData has already saved, so a user spread over many rows
     * is loaded and saved once; the list is also what importData returns.
     */
    private List<Object> drpUserpkIds = new ArrayList<>(500);

    @Override
    public void init(Map<String, Object> importParams) {
        IImportPlugin.super.init(importParams);
    }

    @Override
    public boolean resolve(Map<String, ImportLogger> urls, BiFunction<Map<String, Object>, Map<String, Object>,
            List<ImportLogger.ImportLog>> dataHandler) {
        return IImportPlugin.super.resolve(urls, dataHandler);
    }

    /**
     * Stops at the first failed check with one log message and false. The order is: name, number
     * or phone, user type column, user lookup, channel user type, customer, role. Only a row
     * passing all of them reaches the interface default.
     */
    @Override
    public boolean beforeImportData(Map<String, Object> data, Map<String, Object> option,
                                    List<ImportLogger.ImportLog> importlogs) {
        if (data.get("name") == null || StringUtils.isEmpty(String.valueOf(data.get("name")))) {
            importlogs.add(new ImportLogger.ImportLog("姓名必须录入！"));
            return false;
        }
        // Passes when at least one of number and phone is non-empty, e.g. a blank number with a
        // filled phone.
        if ((data.get("number") == null || StringUtils.isEmpty(String.valueOf(data.get("number"))))
                && (data.get("phone") == null || StringUtils.isEmpty(String.valueOf(data.get("phone"))))) {
            importlogs.add(new ImportLogger.ImportLog("手机和工号必须有二选一录入！"));
            return false;
        }
        if (data.get("drpusertype") == null || StringUtils.isEmpty(String.valueOf(data.get("drpusertype")))) {
            importlogs.add(new ImportLogger.ImportLog("用户分类必须录入！"));
            return false;
        }

        // 校验用户是否存在
        String name = String.valueOf(data.get("name"));
        String number = String.valueOf(data.get("number"));
        String phone = String.valueOf(data.get("phone"));
        String key = buildDrpUserCacheKey(name, number, phone);
        DynamicObject drpUser = drpUserCache.get(key);
        if (drpUser == null) {
            // 按姓名及工号（无工号时按手机）查询用户
            QFilter[] filters = new QFilter[2];
            filters[0] = new QFilter("name", "=", name);
            if (data.get("number") != null && !StringUtils.isEmpty(number)) {
                filters[1] = new QFilter("number", "=", number);
            } else if (!StringUtils.isEmpty(phone)) {
                filters[1] = new QFilter("phone", "=", phone);
            }
            drpUser = QueryServiceHelper.queryOne("drp_usergroup_user","id,usertype",filters);
            drpUser = BusinessDataServiceHelper.loadSingle("bos_user", "id,usertype", filters);
            querySecUser(name,number,phone);
            // 未找到时缓存空对象，避免重复查询
            if (drpUser == null) {
                drpUser = BusinessDataServiceHelper.newDynamicObject("drp_usergroup_user");
            }
            drpUserCache.put(key, drpUser);
        }
        // A placeholder from newDynamicObject reads id 0, so the row is rejected here, as are
        // later rows with the same key that hit the cached placeholder.
        if (drpUser.getLong("id") == 0) {
            importlogs.add(new ImportLogger.ImportLog("根据姓名，(工号或手机) 未找到对应用户信息！"));
            return false;
        }
        // Accepted when the usertype string contains any of the characters 1, 2, 4 or 6 anywhere,
        // e.g. "23" passes through its "2" while "35" fails.
        if (!(drpUser.getString("usertype").contains("1") || drpUser.getString("usertype").contains("2")
                || drpUser.getString("usertype").contains("4") || drpUser.getString("usertype").contains("6"))) {
            importlogs.add(new ImportLogger.ImportLog("该用户不是渠道用户！"));
            return false;
        }

        // 校验渠道是否存在
        if (data.get("mdrcustomer") == null) {
            importlogs.add(new ImportLogger.ImportLog("渠道。编码必须录入！"));
            return false;
        }
        String customerNumber = getF7Number(data, "mdrcustomer");
        if (StringUtils.isEmpty(customerNumber)) {
            importlogs.add(new ImportLogger.ImportLog("渠道。编码必须录入！"));
            return false;
        }
        DynamicObject mdrCustomer = mdrCustomerCache.get(customerNumber);
        if (mdrCustomer == null) {
            mdrCustomer = BusinessDataServiceHelper.loadSingleFromCache("mdr_customer", "id",
                    new QFilter("number", "=", customerNumber).toArray());
            // 未找到时缓存空对象，避免重复查询
            if (mdrCustomer == null) {
                mdrCustomer = BusinessDataServiceHelper.newDynamicObject("mdr_customer");
            }
            mdrCustomerCache.put(customerNumber, mdrCustomer);
        }
        if (mdrCustomer.getLong("id") == 0) {
            importlogs.add(new ImportLogger.ImportLog("根据渠道编码找不到渠道信息！"));
            return false;
        }

        // 校验角色是否存在
        if (data.get("role") == null) {
            importlogs.add(new ImportLogger.ImportLog("角色。编码必须录入！"));
            return false;
        }
        String roleNumber = getF7Number(data, "role");
        if (StringUtils.isEmpty(roleNumber)) {
            importlogs.add(new ImportLogger.ImportLog("角色。编码必须录入！"));
            return false;
        }
        DynamicObject role = roleCache.get(roleNumber);
        // Roles are looked up by number; the check below reads the id as a string rather than as a
        // long.
        if (role == null) {
            role = BusinessDataServiceHelper.loadSingleFromCache("perm_role", "id",
                    new QFilter("number", "=", roleNumber).toArray());
            // 未找到时缓存空对象，避免重复查询
            if (role == null) {
                role = BusinessDataServiceHelper.newDynamicObject("perm_role");
            }
            roleCache.put(roleNumber, role);
        }
        if (StringUtils.isEmpty(role.getString("id"))) {
            importlogs.add(new ImportLogger.ImportLog("根据角色编码找不到角色！"));
            return false;
        }
        return IImportPlugin.super.beforeImportData(data, option, importlogs);
    }

    /**
     * Meant only for rows that beforeImportData accepted: the three cache lookups have no null
     * checks, so a row whose key was never cached throws here.
     */
    public List<Object> importData(Map<String, Object> data, Map<String, Object> option, List<ImportLogger.ImportLog> importlogs) {
        String key = buildDrpUserCacheKey(data.get("name"), data.get("number"),
                data.get("phone"));
        Object drpUserPkId = drpUserCache.get(key).get("id");
        if (!drpUserpkIds.contains(drpUserPkId)) {
            // Only the first row seen for a user sets drpusertype; later rows for the same user
            // leave the saved value unchanged.
            DynamicObject drpUser = BusinessDataServiceHelper.loadSingle(drpUserPkId, "drp_usergroup_user");
            drpUser.set("drpusertype",data.get("drpusertype"));
            SaveServiceHelper.save(drpUser.getDataEntityType(),new DynamicObject[]{drpUser});
            drpUserpkIds.add(drpUserPkId);
        }
        long userId = Long.parseLong(drpUserPkId.toString());
        long mdrCustomerId = mdrCustomerCache.get(getF7Number(data, "mdrcustomer")).getLong("id");
        String roleId = roleCache.get(getF7Number(data, "role")).getString("id");
        // Matches on user, customer as org, dimension mdr_customer and role, and creates a record
        // only when none exists, so importing the same row again adds no duplicate.
        DynamicObject permUserRole = BusinessDataServiceHelper.loadSingle("perm_userrole", "id",
                new QFilter[] {new QFilter("user", "=", userId),
                        new QFilter("org", "=", mdrCustomerId),
                        new QFilter("dimtype", "=", "mdr_customer"),
                        new QFilter("role", "=", roleId)});
        if (permUserRole == null) {
            DynamicObject userRoleNewObj = createUserRoleNewObj(userId, mdrCustomerId, roleId);
            SaveServiceHelper.save(userRoleNewObj.getDataEntityType(), new DynamicObject[] {userRoleNewObj});
        }
        // Returns the list accumulated over all rows so far, not only this row's user.
        return drpUserpkIds;
    }

    /**
     * Builds an unsaved perm_userrole that links the user to the role with the customer as org,
     * dimension type mdr_customer and source "2"; the caller saves it.
     */
    private DynamicObject createUserRoleNewObj(Object userId, Object mdrCustomerId, Object roleId) {
        DynamicObject userRoleNewObj = BusinessDataServiceHelper.newDynamicObject("perm_userrole");
        userRoleNewObj.set("org", mdrCustomerId);
        userRoleNewObj.set("role", roleId);
        userRoleNewObj.set("user", userId);
        userRoleNewObj.set("dimtype", "mdr_customer");
        userRoleNewObj.set("source", "2");
        return userRoleNewObj;
    }

    /**
     * Runs SQL on the "sys" route for users whose localized true name equals name in the current
     * request language. The handler keeps the last matching row, or an empty map if none match.
     * The result is wrapped in a new drp_usergroup_user carrying that id and usertype.
     */
    private DynamicObject querySecUser(String name,String number,String phone) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT T1.FID,T1.FUSERTYPE ");
        sql.append("FROM T_SEC_USER T1 ");
        sql.append("LEFT JOIN T_SEC_USER_l T10 ON T1.FID = T10.FID ");
        sql.append("WHERE T10.FTRUENAME = ? AND T10.FLOCALEID = ? ");

        Map<Object, Object> result =
                DB.query(DBRoute.of("sys"),sql.toString(),new Object[]{name,RequestContext.get().getLang().getLangTag()}, new ResultSetHandler<Map<Object, Object>>() {
                    @Override
                    public Map<Object,Object> handle(ResultSet rs) throws Exception {
                        Map<Object,Object> result = new HashMap<Object, Object>(2);
                        while (rs.next()) {
                            result.put("id", rs.getObject("FID"));
                            result.put("usertype", rs.getObject("FUSERTYPE"));
                        }
                        return result;
                    }
                });
        DynamicObject drpUserGroupUser = BusinessDataServiceHelper.newDynamicObject("drp_usergroup_user");
        drpUserGroupUser.set("id",result.get("id"));
        drpUserGroupUser.set("usertype",result.get("usertype"));
        return drpUserGroupUser;
    }
    /**
     * Treats the column value as a map and returns String.valueOf its "number" entry; the column
     * itself must be non-null.
     */
    private String getF7Number(Map<String, Object> data, String f7Id) {
        return String.valueOf(((Map) data.get(f7Id)).get("number"));
    }

    @Override
    public void afterImportData(List<Object> pkIds, List<ImportLogger.ImportLog> importlogs) {
        IImportPlugin.super.afterImportData(pkIds, importlogs);
    }

    /**
     * Joins the three values with '#', e.g. "A", "001", null gives "A#001#null".
     */
    private String buildDrpUserCacheKey(Object name, Object number, Object phone) {
        return name + "#" + number + "#" + phone;
    }

}
