/*
 * Checks the rows of a supplier-user import before they are saved, and fills in fields the save
 * needs. beforeSave hands each row's data to beforeImportOp. That method resolves the business
 * partner, requires a phone or email, rejects a second admin for a partner, looks up an existing
 * user by phone or email, and refuses a user already linked to that partner. Any log entries it
 * returns mark the row failed and remove it. The import type defaults to "new", and three dialog
 * controls are locked.
 */
package kd.bd.pbd.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class PbdSupplierUserConfig extends BatchImportPlugin{


    private static final Log LOGGER = LogFactory.getLog(PbdSupplierUserConfig.class);


    public List<String> getDefaultLockUIs() {
    	//平台默认的 3个radiobutton都能选中了，顾强制这三个radiobutton都不能选择。
        List<String> defaultLocks = new ArrayList<>();
        defaultLocks.add("radiofield1");
        defaultLocks.add("keyfields");
        defaultLocks.add("radiofield2");
        return defaultLocks;
    }

    public String getDefaultImportType() {
        return "new";
    }
    
    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        super.beforeSave(billdatas, logger);
        for(Iterator<ImportBillData> it = billdatas.iterator(); it.hasNext();){
            List<ImportLogger.ImportLog> logs = null;
            ImportBillData rowdata = it.next();
            JSONObject data = rowdata.getData();

            //判断用户是否符合要求
            logs = beforeImportOp(data, this.ctx.getOption(), logger);
            // All messages collected for the row are logged at its start index in one call, before
            // the row is dropped.
            if (logs.size() > 0) {
                logger.logAll(rowdata.getStartIndex(), logs).fail();
                it.remove();
                continue;
            }
        }
    }


    /**
     * Returns an empty list when the row passes. Problems add up, so one row can report a missing
     * partner, an existing admin and an existing link together. The data map is changed in place:
     * "user" is written when no link exists, and "type" on every row past the contact check,
     * whether or not logs were added.
     */
    protected List<ImportLogger.ImportLog> beforeImportOp(Map<String, Object> data, Map<String, Object> option, ImportLogger importlogs) {
        List<ImportLogger.ImportLog> logs = new ArrayList<>();
        Object bizpartner = data.get("bizpartner");
        Long bizParId = null;
        if (bizpartner instanceof JSONObject) {
            // The id stays null when the value is not a JSON object, when it has no number key, or
            // when no partner with that number matches partner role "1".
            bizParId = checkBizSupplier((JSONObject) bizpartner);
        }
        if (bizParId == null) {
            ImportLogger.ImportLog importLog = new ImportLogger.ImportLog("bizpartner.number", ResManager.loadKDString("商务伙伴供应商信息不存在。", "PbdSupplierUserImport_6", "bd-pbd-opplugin"));
            logs.add(importLog);
        }
        JSONObject userJson = new JSONObject();
        Long userId = null;
        Object phone = data.get("phone");
        Object email = data.get("email");
        // A null or an empty string counts as missing here.
        if((phone == null || phone.toString().isEmpty()) && (email == null || email.toString().isEmpty())){
            ImportLogger.ImportLog importLog = new ImportLogger.ImportLog("phone、email", ResManager.loadKDString("用户手机或者邮箱至少填写一个", "PbdSupplierUserImport_2", "bd-pbd-opplugin"));
            logs.add(importLog);
            // Returning here skips the admin and user lookups, because without a phone or email
            // there is nothing to search by.
            return logs;
        }
        QFilter adminFilter = new QFilter("number", "!=", "administrator");//排除administrator用户

        QFilter phoneFilter = null;
        if(phone != null && !phone.toString().isEmpty()){
            phoneFilter = new QFilter("phone", "=", phone);
        }
        if(email != null && !email.toString().isEmpty()){
            // When both are given, a user matches on either the phone or the email.
            if(phoneFilter != null){
                phoneFilter.or(new QFilter("email", "=", email));
            }
            else
            {
                phoneFilter = new QFilter("email", "=", email);
            }
        }
        //如果当前是设置管理员，判断当前供应商是否已经存在管理员。
        Object isAdmin = data.get("isadmin");
        // Only the string "true" turns this check on; a value of another type, such as a Boolean,
        // does not equal it.
        if(isAdmin != null && "true".equals(isAdmin)){
            if(checkBizSupplierHaveAdmin(bizParId)){
                ImportLogger.ImportLog importLog = new ImportLogger.ImportLog("bizpartner", ResManager.loadKDString("当前商务伙伴已存在管理员", "PbdSupplierUserImport_3", "bd-pbd-opplugin"));
                logs.add(importLog);
            }
        }
        //判断是否存在该用户
        DynamicObject mpExistsUser = BusinessDataServiceHelper.loadSingleFromCache("bos_user","id,usertype", new QFilter[]{phoneFilter, adminFilter});
        if (mpExistsUser != null) {
            //用户存在，判断用户类型
            String userType = mpExistsUser.getString("usertype");
            //用户类型为空、1或7时，该手机号或邮箱不能直接使用
            if (userType == null || ("1".equals(userType) || "7".equals(userType))) {
                ImportLogger.ImportLog importLog = new ImportLogger.ImportLog("phone、email", ResManager.loadKDString("手机或者邮箱号暂不支持添加到供应商用户", "PbdSupplierUserImport_1", "bd-pbd-opplugin"));
                logs.add(importLog);
            } else {
                // Only users of other types are reused, and their id is the one put into the row's
                // "user" value below.
                userId = mpExistsUser.getLong("id");
            }
        }

        //判断这个用户在当前供应商下面是否存在
        Long supplierUserId = checkBizSupplierUser(userId, bizParId);
        if (supplierUserId == null) {
            //该用户在该供应商下面不存，可以使用。
            userJson.put("id", userId);
            data.put("user", userJson);
        } else {
            ImportLogger.ImportLog importLog = new ImportLogger.ImportLog("phone、email", ResManager.loadKDString("手机号或者邮箱在当前商务伙伴下面存在", "PbdSupplierUserImport_5", "bd-pbd-opplugin"));
            logs.add(importLog);
        }
        //默认用户类型
        data.put("type", "PT03");
        return logs;
    }


    /**
     * Returns null at once when there is no number key. Otherwise the role filter uses "match"
     * against "1", and queryOne yields at most one id.
     */
    private Long checkBizSupplier(JSONObject bizpartner){
        QFilter qFilter = null;
        if (bizpartner.containsKey("number")) {
            qFilter = new QFilter("number", "=", bizpartner.getString("number"));
        }
        if (qFilter == null) {
            return null;
        } else {
            qFilter.and("partnerrole", "match", "1");
            DynamicObject supUser = QueryServiceHelper.queryOne("bd_bizpartner", "id", new QFilter[]{qFilter});
            return supUser == null ? null : supUser.getLong("id");
        }
    }

    //判断用户在该商务伙伴下是否已存在
    private Long checkBizSupplierUser(Long uId, Long bId){

        QFilter qFilter = null;
        qFilter = new QFilter("user_id", "=", uId);
        qFilter.and(new QFilter("bizpartner_id", "=", bId));

        DynamicObject supUser = QueryServiceHelper.queryOne("pur_supuser", "id", new QFilter[]{qFilter});

        return supUser == null ? null : supUser.getLong("id");
    }
    
    /**
     * True when any pur_supuser row for the partner has isadmin set to "1".
     */
    private Boolean checkBizSupplierHaveAdmin(Long bId){
        QFilter qFilter = null;
        qFilter = new QFilter("bizpartner_id", "=", bId);
        qFilter.and(new QFilter("isadmin", "=", "1"));

        DynamicObject supUser = QueryServiceHelper.queryOne("pur_supuser", "id", new QFilter[]{qFilter});

        return supUser == null ? Boolean.FALSE : Boolean.TRUE;
    }
}
