/*
 * Copies each admin supplier user's username and phone into the linkman and phone of every
 * srm_supplierreg record of that user's business partner, saving once per admin user.
 */
package kd.bd.pbd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 供应商用户工具类
 */
public class SupplierUserUtil {

    /**
     * 管理员用户的商务伙伴注册信息的联系人、手机同步为该用户的
     */
    public static void updateSrmSupplierRegLinkmanAndPhone(DynamicObject[] supplierUsers) {
        for (DynamicObject supplierUser : supplierUsers) {
            if (!supplierUser.getBoolean("isadmin")) {
                continue;
            }
            DynamicObject[] supplierRegs = BusinessDataServiceHelper.load("srm_supplierreg", "id,linkman,phone",
                    new QFilter[]{new QFilter("bizpartner", "=", supplierUser.getLong("bizpartner_id"))});
            for (DynamicObject supplierReg : supplierRegs) {
                supplierReg.set("linkman", supplierUser.getString("username"));
                supplierReg.set("phone", supplierUser.getString("phone"));
            }
            // Each admin triggers its own load and save, so when two admins share a partner, the
            // later one in the array leaves its values.
            SaveServiceHelper.save(supplierRegs);
        }
    }
}
