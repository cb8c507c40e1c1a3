/*
 * Runs with the supplier-user delete operation. It asks for the bizpartner, user and org fields,
 * adds a validator, and tells the operation to ignore references from the two person entities.
 * Just before the delete transaction it does three things in order. It gives each deleted user two
 * roles at the root org and at that user's org. It disables the matching enabled supplier business
 * persons. It then deletes srm_user rows whose number matches a deleted user's phone or email
 * under the same business partners. A failed disable cancels the operation before any srm_user row
 * is removed.
 */
package kd.bd.pbd.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 供应商用户删除同步删除采购云供应商用户，供应商业务人员修改为无效。
 */
public class PbdSupplierUserDeleteOp extends AbstractOperationServicePlugIn {

    private static Log log = LogFactory.getLog(PbdSupplierUserDeleteOp.class);

    /**
     * The three fields are loaded so that user_id, bizpartner_id and the org object can be read
     * from each data entity in beforeExecuteOperationTransaction.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("bizpartner");
        fieldKeys.add("user");
        fieldKeys.add("org");
    }

    /**
     * Sets ignorerefentityids on the operation option before the validator is added, naming
     * scp_bizperson and pbd_supbizperson as the entities to ignore.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 设置忽略
        getOption().setVariableValue("ignorerefentityids", "scp_bizperson,pbd_supbizperson");
        e.getValidators().add(new PbdSupplierUserDeleteValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        String operationKey = e.getOperationKey();
        // Only the delete key, in any letter case, takes this path; any other operation key does
        // nothing here.
        if ("delete".equalsIgnoreCase(operationKey)) {
            Long orgId = RequestContext.get().getOrgId();
            DynamicObject[] dataEntities = e.getDataEntities();
            int size = dataEntities.length;
            // Keyed by user id, so a user on two rows keeps only the org of the later row.
            // Example: rows (user 10, org 5) and (user 11, no org) with request org 3 give {10=5,
            // 11=3}.
            Map<Long, Long> userOfOrg = new HashMap<>(size);
            Set<String> phones = new HashSet<>(size);
            Set<String> emails = new HashSet<>(size);
            List<Long> bizpartnerPkids = new ArrayList<>(size);

            for (DynamicObject dataEntity : dataEntities) {
                Long userId = dataEntity.getLong("user_id");
                DynamicObject org = dataEntity.getDynamicObject("org");
                if (org != null) {
                    userOfOrg.put(userId, org.getLong("id"));
                } else {
                    userOfOrg.put(userId, orgId);
                }
                bizpartnerPkids.add(dataEntity.getLong("bizpartner_id"));
                DynamicObject user = dataEntity.getDynamicObject("user");
                // Rows without a loaded user add no phone or email, so they can't match any
                // srm_user row below; the sets drop duplicates.
                if (user != null) {
                    phones.add(user.getString("phone"));
                    emails.add(user.getString("email"));
                }
            }
            // 增加 默认角色
            Map<Long, List<String>> assignInfo = new HashMap<>(1);
            List<String> roleList = new ArrayList<>(1);
            roleList.add(PbdSupplierUserSaveOp.ROLR_ADMIN);
            roleList.add("0STD643M4QUO");
            // The same map is cleared and refilled for each user, giving both roles at the root
            // org and at the user's org. When those two ids are equal, the map holds one entry.
            for (Map.Entry<Long, Long> entry : userOfOrg.entrySet()) {
                assignInfo.clear();
                assignInfo.put(OrgUnitServiceHelper.getRootOrgId(), roleList);
                assignInfo.put(entry.getValue(), roleList);
                PermissionServiceHelper.userAssignRole(entry.getKey(), "bos_org", assignInfo, null, false);
            }

            // 禁用供应商业务人员
            List<Long> personPkIds = new ArrayList<>();
            // The user and bizpartner filters are matched independently, so a person whose user
            // came from one row and whose bizpartner came from another also matches. Only enabled
            // persons are selected.
            try (DataSet dataSet = QueryServiceHelper.queryDataSet("PbdSupplierUserDeleteOp", "pbd_supbizperson", "id",
                new QFilter[] {new QFilter("user", QCP.in, userOfOrg.keySet())
                        .and(new QFilter("bizpartner", QCP.in, bizpartnerPkids)).and(new QFilter("enable", QCP.equals, "1"))},
                "id")) {
                dataSet.forEach(row -> personPkIds.add(row.getLong("id")));
            }
            // pur_supuser deletes disable pbd_supbizperson rows; any other entity disables
            // scp_bizperson rows.
            String personEntity = billEntityType.getName().equals("pur_supuser") ? "pbd_supbizperson" : "scp_bizperson";
            if (!personPkIds.isEmpty()) {
                // The disable runs only when at least one person matched. On failure the operation
                // is cancelled with all error messages joined, one after another, as the cancel
                // text, and no srm_user row is deleted.
                OperationResult operationResultEnable = OperationServiceHelper.executeOperate("disable", personEntity, personPkIds.toArray(), OperateOption.create());
                if (operationResultEnable.isSuccess()) {
                    log.info("供应商业务员禁用成功" + operationResultEnable.getSuccessPkIds());
                } else {
                    e.setCancel(true);
                    StringBuilder message = new StringBuilder();
                    for (IOperateInfo operateInfo : operationResultEnable.getAllErrorOrValidateInfo()) {
                        message.append(operateInfo.getMessage());
                    }
                    log.info("供应商业务员禁用失败" + message);
                    e.setCancelMessage(message.toString());
                    return;
                }
            }

            // 删除srm用户
            List<Long> srmUser = new ArrayList<>();
            // Selects rows under any of the deleted users' business partners whose number equals
            // any collected phone or any collected email.
            try (DataSet dataSet = QueryServiceHelper.queryDataSet("PbdSupplierUserDeleteOp", "srm_user", "id",
                    new QFilter[] {new QFilter("bizpartner", QCP.in, bizpartnerPkids)
                            .and(new QFilter("number", QCP.in, phones).or(new QFilter("number", QCP.in, emails))) },
                "id")) {
                dataSet.forEach(row -> srmUser.add(row.getLong("id")));
            }
            // Skipped when nothing matched, so no delete call is made with an empty id list.
            if (!srmUser.isEmpty()) {
                DeleteServiceHelper.delete("srm_user", new QFilter[] {new QFilter("id", QCP.in, srmUser) });
            }
        }
    }

}
