/*
 * Checks and fills each row of a supplier-user import before it is saved, returning false to
 * reject the row and adding an ImportLog for each problem found. It resolves the business partner
 * by number and finds an existing bos_user by phone or email. It rejects a second admin and any
 * user/partner pair already in pur_supuser. It then writes the user reference and the user types
 * into the row map.
 */
package kd.bd.pbd.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger.ImportLog;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 供应商用户引入插件
 */
@Deprecated
public class PbdSupplierUserImport implements IImportPlugin {

	private static final Log logger = LogFactory.getLog(PbdSupplierUserImport.class);

	/**
	 * Several checks can fail on one row, so more than one log may be added. Only the missing
	 * phone-and-email case returns at once.
	 */
	@Override
	public boolean beforeImportData(Map<String, Object> data, Map<String, Object> option,
			List<ImportLog> importlogs) {
		boolean flag = true;

		//判断商务伙伴是否存在
		Object bizpartner = data.get("bizpartner");
		Long bizParId = null;
		if(bizpartner instanceof JSONObject){
			bizParId=checkBizSupplier((JSONObject) bizpartner);
		}
		// Also reached when bizpartner is not a JSONObject or has no number, since bizParId then
		// stays null.
		if(bizParId==null){
			ImportLog importLog = new ImportLog("bizpartner.number", ResManager
					.loadKDString("商务伙伴供应商信息不存在。", "PbdSupplierUserImport_6", "bd-pbd-opplugin"));
			importlogs.add(importLog);
			flag = false;
		}
		JSONObject userJson = new JSONObject();
		Long userId = null;
		// 用户匹配方式,手机或者邮箱
		Object phone = data.get("phone");
		Object email = data.get("email");
		// A null or an empty string counts as absent here.
		if ((phone == null || phone.toString().isEmpty()) && (email == null || email.toString().isEmpty())) {
			flag = false;
			ImportLog importLog = new ImportLog("phone、email", ResManager
					.loadKDString("用户手机或者邮箱至少填写一个", "PbdSupplierUserImport_2", "bd-pbd-opplugin"));
			importlogs.add(importLog);
			return flag;
		} else {
			QFilter adminFilter =null;
			QFilter phoneFilter = null;
			// The administrator account is always excluded from the user lookup.
			adminFilter=new QFilter("number", "!=", "administrator");
			if(phone!=null&&!phone.toString().isEmpty())
				phoneFilter=new QFilter("phone", "=", phone);
			if(email!=null&&!email.toString().isEmpty()) {
				if(phoneFilter!=null)
					phoneFilter.or(new QFilter("email", "=", email));
				else
					phoneFilter=new QFilter("email", "=", email);
			}
			Object isAdmin = data.get("isadmin");
			// Only the String "true" passes this equals test; a Boolean true value in the map does
			// not.
			if(isAdmin!=null&&"true".equals(isAdmin)){
				if(checkBizSupplierHaveAdmin(bizParId)){
					flag = false;
					ImportLog importLog = new ImportLog("bizpartner", ResManager
							.loadKDString("当前商务伙伴已存在管理员", "PbdSupplierUserImport_3", "bd-pbd-opplugin"));
					importlogs.add(importLog);
				}
			}
			DynamicObject mpExistsUser = BusinessDataServiceHelper.loadSingleFromCache(
					"bos_user", "id,usertype", new QFilter[] { phoneFilter,adminFilter });

			if (mpExistsUser != null) {
			String userType = mpExistsUser.getString("usertype");
				// Users with no usertype, or with type 1 or 7, are refused; any other type
				// supplies the id for the row.
				if (userType == null || "1".equals(userType) || "7".equals(userType)) {
					flag = false;
					ImportLog importLog = new ImportLog("phone", ResManager
							.loadKDString("手机或者邮箱号暂不支持添加到供应商用户", "PbdSupplierUserImport_1", "bd-pbd-opplugin"));
					importlogs.add(importLog);
				} else {
				    userId = mpExistsUser.getLong("id");
				}
			}
		}
		// Runs whatever the earlier checks found; with no matching bos_user, the lookup uses a
		// null user id.
		Long supplierUserId=checkBizSupplierUser(userId, bizParId);
		if(supplierUserId==null){
			userJson.put("id", userId);
			data.put("user", userJson);
		}else{
			flag = false;
			ImportLog importLog = new ImportLog("phone", ResManager
					.loadKDString("手机号已在当前商务伙伴下面存在", "PbdSupplierUserImport_0", "bd-pbd-opplugin"));
			importlogs.add(importLog);

		}
		// Both type fields are set to 3 on every row that gets past the phone-and-email check,
		// whether or not it was rejected.
		data.put("usertype", "3");
		data.put("type", "3");


		return flag;
	}

	@Override
	public void afterImportData(List<Object> pkIds, List<ImportLog> importlogs) {
		for (Object o : pkIds) {
		}
	}

	/**
	 * Returns null without querying when the JSON has no number key. partnerrole must match 1 for
	 * the partner to count.
	 */
	private Long checkBizSupplier(JSONObject bizpartner) {
		QFilter qFilter = null;
		if(bizpartner.containsKey("number"))
			qFilter = new QFilter("number", "=", bizpartner.getString("number"));
		if(qFilter==null)
			return null;
		qFilter.and("partnerrole","match","1");
		DynamicObject supUser = QueryServiceHelper.queryOne("bd_bizpartner","id",new QFilter[]{qFilter});
		return supUser != null ? supUser.getLong("id") : null;
	}

	private Long checkBizSupplierUser(Long uId, Long bId) {
		QFilter qFilter =null;
		qFilter= new QFilter("user_id", "=", uId);
		qFilter.and(new QFilter("bizpartner_id","=",bId));
		DynamicObject supUser = QueryServiceHelper.queryOne("pur_supuser","id",new QFilter[]{qFilter});
		return supUser != null ? supUser.getLong("id") : null;
	}

	/**
	 * True when any pur_supuser under the partner has isadmin set to 1.
	 */
	private Boolean checkBizSupplierHaveAdmin( Long bId) {
		QFilter qFilter =null;
		qFilter= new QFilter("bizpartner_id", "=", bId);
		qFilter.and(new QFilter("isadmin","=","1"));
		DynamicObject supUser = QueryServiceHelper.queryOne("pur_supuser","id",new QFilter[]{qFilter});
		return supUser != null ? true : false;
	}



}
