/*
 * After a supplier-user save, fills in each user record from its platform user, grants roles and
 * licences, then re-enables or creates supplier business-person records. onPreparePropertys loads
 * the fields that the after-transaction step reads and writes. afterExecuteOperationTransaction
 * gathers per-user data in one pass. It then builds four role lists from fixed role ids, the
 * root-org setting and a system parameter, and assigns roles through setUserOrgRole or an inline
 * admin path. After that it saves the entities and handles business persons and srm users. The
 * assignInfo and orgInfo maps are shared and cleared before each permission call, so those calls
 * must stay sequential.
 */
package kd.bd.pbd.plugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.pbd.SupplierUserUtil;
import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PbdSupplierUserSaveOp extends AbstractOperationServicePlugIn {

    /**
     * Shared by all instances; each role assignment outcome and each licence request is logged
     * through it.
     */
    private static Log log = LogFactory.getLog(PbdSupplierUserSaveOp.class);

    /**
     * These role ids are passed as they are to permission lookups and assignments. ROLR_USER and
     * ROLR_ADMIN feed the lists for users whose single supplier is collaborative, and the NOTSCP
     * pair feeds the others. ROLR_ADMIN_NOTSCP is left out when roles go to the root org.
     */
    public static final String ROLR_USER = "0KF19V=6MYXS";
    public static final String ROLR_USER_NOTSCP = "23572VD=6X7+";
    public static final String ROLR_ADMIN = "0KF7KTPK48NB";
    public static final String ROLR_ADMIN_NOTSCP = "1PI8PIG1LC=J";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Fields added here are loaded onto each data entity. The later step reads user, org and
        // partner, and writes username, phone, email, status and name back before saving.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("user");
        fieldKeys.add("org");
        fieldKeys.add("username");
        fieldKeys.add("name");
        fieldKeys.add("phone");
        fieldKeys.add("email");
        fieldKeys.add("bizpartner");
        fieldKeys.add("status");
        fieldKeys.add("isadmin");
        fieldKeys.add("issuppcolla");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // Used only as an initial capacity for the collections below.
        int size = e.getDataEntities().length;
        // 当前登陆用户
        String loginUserId = RequestContext.get().getUserId();

        Set<String> phones = new HashSet<>(size);
        List<Long> bizpartnerPkids = new ArrayList<>(size);
        List<Long> userPkids = new ArrayList<>(size);
        List<Long> supplierUserIds = new ArrayList<>(size);
        // 管理员用户id集合
        Map<Long, Long> adminRoleUserIds = new HashMap<>(size);
        Map<Long, Long> userOfBizPartner = new HashMap<>(size);
        // 普通用户用户id集合
        Map<Long, Long> userRoleUserIds = new HashMap<>(size);
        // 用户对应供应商是否协同，仅含业务伙伴下恰有一个供应商的用户
        Map<Long, Boolean> issuppcollaOfUser = new HashMap<>(size);

        // Each list holds the scp_ entity numbers the role grants, and these become licence
        // requests when pur_supuser roles are granted. An empty list suppresses the licence call.
        ArrayList<String> roleUserIsIncludeEntity = roleIsIncludeEntity(ROLR_USER);
        ArrayList<String> roleAdminIsIncludeEntity = roleIsIncludeEntity(ROLR_ADMIN);
        ArrayList<String> roleUserIsIncludeEntityNotScp = roleIsIncludeEntity(ROLR_USER_NOTSCP);
        ArrayList<String> roleAdminIsIncludeEntityNotScp = roleIsIncludeEntity(ROLR_ADMIN_NOTSCP);
        DynamicObjectCollection supplierIds = null;
        // Read once here, while setUserOrgRole reads the same setting again on each call.
        boolean assignRoleToRootOrg = this.isAssignRoleToRootOrg();
        for (DynamicObject dynamicObject : e.getDataEntities()) {
            // 用户
            DynamicObject user = BusinessDataServiceHelper.loadSingle(dynamicObject.get("user_id"),
                    EntityMetadataCache.getDataEntityType("bos_user"));
            // 供应商协作云业务伙伴
            Long bizpartnerId = dynamicObject.getLong("bizpartner_id");
            // supplierIds is overwritten on every pass; each user's own partner decides that
            // user's roles through issuppcollaOfUser.
            supplierIds = this.getSupplierByBizPartner(bizpartnerId.toString());
            // Unboxed in the branches below, so the isadmin field must hold a value.
            Boolean isadmin = dynamicObject.getBoolean("isadmin");
            // 业务组织
            Long orgId = dynamicObject.getLong("org_id");
            bizpartnerPkids.add(bizpartnerId);
            // With no matching platform user, the row still records its partner and id but gets no
            // roles, no copied contact data and no status change.
            if (user != null) {
                userPkids.add(user.getLong("id"));
                // Zero or several suppliers leave the user out of issuppcollaOfUser. For example,
                // a partner with suppliers A and B gives no entry, so the role step skips that
                // user.
                if (supplierIds.size() == 1) {
                    issuppcollaOfUser.put(user.getLong("id"), supplierIds.get(0).getBoolean("issuppcolla"));
                }
                // Every admin row lands in adminRoleUserIds with its org, whichever of the two
                // branches matches, and non-admins go to userRoleUserIds. A user appearing in two
                // rows keeps the later row's org.
                if (isadmin && billEntityType.getName().equals("scp_supuser")
                        && !loginUserId.equals(String.valueOf(user.getLong("id")))) {
                    adminRoleUserIds.put(user.getLong("id"), orgId);
                } else if (isadmin) {
                    adminRoleUserIds.put(user.getLong("id"), orgId);
                } else {
                    userRoleUserIds.put(user.getLong("id"), orgId);
                }
                // Contact fields are copied from the platform user, and number becomes the phone.
                // Phones are also collected for the srm_user lookup later.
                dynamicObject.set("username", user.get("name"));
                dynamicObject.set("email", user.get("email"));
                dynamicObject.set("phone", user.get("phone"));
                phones.add(user.getString("phone"));
                // 保存时给状态赋值
                dynamicObject.set("status", "C");
                // 联系人名称=供应商用户名称
                dynamicObject.set("name", user.get("name"));
                dynamicObject.set("number", user.get("phone"));
            }
            // Every row's id is collected, even without a platform user, so supplierUserIds is
            // non-empty whenever there are entities.
            Long scpId = dynamicObject.getLong("id");
            supplierUserIds.add(scpId);
            // 此用户对应的供应商
            userOfBizPartner.put(bizpartnerId, scpId);
        }
        // 用户对应组织角色信息
        Map<Long, List<String>> assignInfo = new HashMap<>(1);
        // 用户对应组织角色信息（管理员界面）
        List<String> roleAdminList = new ArrayList<>(1);
        List<String> roleAdminListNotScp = new ArrayList<>(1);
        // 用户对应组织角色信息（非管理员界面）
        List<String> roleUserList = new ArrayList<>(1);
        List<String> roleUserListNotScp = new ArrayList<>(1);
        // 用户对应组织角色维护信息
        Map<Long, Boolean> orgInfo = new HashMap<>(1);
        // With root-org assignment, both admin lists start with ROLR_ADMIN. Otherwise each list
        // gets its own role.
        if (assignRoleToRootOrg) {
            roleAdminList.add(ROLR_ADMIN);
            roleUserList.add(ROLR_USER);
            roleUserListNotScp.add(ROLR_USER_NOTSCP);
            roleAdminListNotScp.add(ROLR_ADMIN);
        } else {
            roleUserList.add(ROLR_USER);
            roleUserListNotScp.add(ROLR_USER_NOTSCP);
            roleAdminList.add(ROLR_ADMIN);
            roleAdminListNotScp.add(ROLR_ADMIN_NOTSCP);
        }
        //追加系统配置的参数 supuserrole 的角色
        ArrayList<String> supuserroles = getSysSrmRoleParam("supuserrole");
        // Appended to all four lists. Duplicates with a fixed role are removed by distinct()
        // before assignment, except in the login-user grant below, which passes roleUserList as it
        // is.
        if (!CollectionUtils.isEmpty(supuserroles)) {
            roleUserList.addAll(supuserroles);
            roleUserListNotScp.addAll(supuserroles);
            roleAdminList.addAll(supuserroles);
            roleAdminListNotScp.addAll(supuserroles);
        }
        // supplierIds is left null only when there were no data entities, so an empty operation
        // returns before anything is saved.
        if (null == supplierIds) {
            return;
        }
        // Roles and licences are assigned to a user only when exactly one supplier is bound to
        // that user's partner. With zero or several suppliers, that user is skipped, but saving
        // and business-person handling still run.
        if (!issuppcollaOfUser.isEmpty()) {
            // 普通用户分配角色
            userRoleUserIds.forEach((userId, orgId) -> {
                // A user absent from issuppcollaOfUser had no single supplier, and returning from
                // the lambda skips only that user.
                if (!issuppcollaOfUser.containsKey(userId)) {
                    return;
                }
                Boolean issuppcolla = issuppcollaOfUser.get(userId);
                // Picks the SCP or non-SCP user role list. Licences follow only for pur_supuser
                // bills, only when the grant succeeded, and only when the role's entity list is
                // non-empty.
                if (issuppcolla) {
                    Boolean isAssignRole = setUserOrgRole(assignInfo, orgInfo, roleUserList, orgId, userId);
                    if (isAssignRole
                            && billEntityType.getName().equals("pur_supuser")
                            && !CollectionUtils.isEmpty(roleUserIsIncludeEntity)) {
                        assignLicence(userId, roleUserIsIncludeEntity);
                    }
                } else {
                    Boolean isAssignRole = setUserOrgRole(assignInfo, orgInfo, roleUserListNotScp, orgId, userId);
                    if (isAssignRole
                            && billEntityType.getName().equals("pur_supuser")
                            && !CollectionUtils.isEmpty(roleUserIsIncludeEntityNotScp)) {
                        assignLicence(userId, roleUserIsIncludeEntityNotScp);
                    }
                }
            });
            // 供应商管理员
            for (Map.Entry<Long, Long> entry : adminRoleUserIds.entrySet()) {
                // Cleared here because setUserOrgRole and earlier iterations leave their entries
                // in these shared maps.
                assignInfo.clear();
                orgInfo.clear();
                Long userId = entry.getKey();
                Long orgId = entry.getValue();
                if (!issuppcollaOfUser.containsKey(userId)) {
                    continue;
                }
                Boolean issuppcolla = issuppcollaOfUser.get(userId);
                // Same org choice as in setUserOrgRole: the root org with TRUE, or the user's org
                // with TRUE when the bd_supplier control strategy is 5 or 6, else FALSE.
                if (assignRoleToRootOrg) {
                    orgId = OrgUnitServiceHelper.getRootOrgId();
                    orgInfo.put(orgId, Boolean.TRUE);
                } else if (isContainOrglowerLevel(orgId)) {
                    orgInfo.put(orgId, Boolean.TRUE);
                } else {
                    orgInfo.put(orgId, Boolean.FALSE);
                }
                // The admin list follows issuppcolla, and distinct() drops roles repeated from the
                // system parameter.
                if (issuppcolla) {
                    List<String> distinctRoleAdminList = roleAdminList.stream().distinct()
                            .collect(Collectors.toList());
                    assignInfo.put(orgId, distinctRoleAdminList);
                } else {
                    List<String> distinctRoleAdminListNotScp = roleAdminListNotScp.stream().distinct()
                            .collect(Collectors.toList());
                    assignInfo.put(orgId, distinctRoleAdminListNotScp);
                }
                boolean assignRole = false;
                // Grants the deduplicated admin roles at the chosen org; the licence calls below
                // depend on this result.
                assignRole = PermissionServiceHelper.userAssignRole(userId, "bos_org", assignInfo, orgInfo, true);
                if (assignRole) {
                    log.info("用户角色授权成功");
                    if (issuppcolla) {
                        // 分配管理员角色对应的高级版功能
                        if (billEntityType.getName().equals("pur_supuser")
                                && !CollectionUtils.isEmpty(roleAdminIsIncludeEntity)) {
                            assignLicence(userId, roleAdminIsIncludeEntity);
                        }
                    } else {
                        if (billEntityType.getName().equals("pur_supuser")
                                && !CollectionUtils.isEmpty(roleAdminIsIncludeEntityNotScp)) {
                            assignLicence(userId, roleAdminIsIncludeEntityNotScp);
                        }
                    }
                } else {
                    log.info("用户角色授权失败");
                }
                // On scp_supuser, when the admin being saved is not the logged-in user, the
                // logged-in user also gets roleUserList at that same org, with no orgInfo.
                // assignRole then holds this second result, so the log below reports it.
                if (billEntityType.getName().equals("scp_supuser")
                        && !loginUserId.equals(String.valueOf(userId))) {
                    // 管理员添加后登陆用户默认添加为普通用户
                    assignInfo.clear();
                    assignInfo.put(orgId, roleUserList);
                    assignRole = PermissionServiceHelper.userAssignRole(Long.valueOf(loginUserId), "bos_org", assignInfo,
                            null, true);
                }
                if (assignRole) {
                    log.info("用户角色授权成功");
                } else {
                    log.info("用户角色授权失败");
                }
            }
        }
        // Saved after role assignment so that the contact fields and status set in the first loop
        // are persisted. This runs even when no user had a single supplier.
        SaveServiceHelper.save(e.getDataEntities());

        // 保存供应商业务人员
        DynamicObject scpBizPerson = null;
        List<Long> supplierPersonIds = new ArrayList<>();
        // 已经启用的供应商业务人员
        List<Long> supplierEnablePersonIds = new ArrayList<>();
        // Existing business persons for these users and partners are split into disabled ids,
        // which get re-enabled, and enabled ids, which are left as they are.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("PbdSupplierUserSaveOp", "pbd_supbizperson",
                "id,scpuser,enable",
                new QFilter[]{
                        new QFilter("user", "in", userPkids).and(new QFilter("bizpartner", "in", bizpartnerPkids))},
                "id")) {
            dataSet.forEach(row -> {
                if (!row.getBoolean("enable")) {
                    supplierPersonIds.add(row.getLong("id"));
                } else {
                    supplierEnablePersonIds.add(row.getLong("id"));
                }
            });
        }
        // Loads only the disabled ones; with an empty id list the save below is skipped.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("pbd_supbizperson",
                "bizpartner,scpuser,enable", new QFilter[]{new QFilter("id", "in", supplierPersonIds)});
        // 更新供应商业务人员用户为当前用户
        for (DynamicObject row : dynamicObjects) {
            Long bizpartnerId = row.getLong("bizpartner_id");
            // Points each revived record at the supplier-user row kept for its partner in
            // userOfBizPartner.
            row.set("scpuser", userOfBizPartner.get(bizpartnerId));
            row.set("enable", "1");
        }
        if (!supplierPersonIds.isEmpty()) {
            SaveServiceHelper.save(dynamicObjects);
        }
        // 解析需要启用的供应商业务人员ID
        List<Long> srmUser = new ArrayList<>();
        // Disabled srm_user records are enabled through the platform enable operation when their
        // number equals a saved user's phone and their partner is among the saved partners.
        try (DataSet srmUserDataSet = QueryServiceHelper.queryDataSet("PbdSupplierUserDeleteOp", "srm_user", "id",
                new QFilter[]{new QFilter("number", "in", phones).and(
                        new QFilter("enable", "=", "0")).and(
                        new QFilter("bizpartner", "in", bizpartnerPkids))},
                "id")) {
            srmUserDataSet.forEach(row -> srmUser.add(row.getLong("id")));
        }
        // 执行启用业务人员
        if (!srmUser.isEmpty()) {
            OperationServiceHelper.executeOperate("enable", "srm_user", srmUser.toArray(),
                    OperateOption.create());
        }

        // 若没有供应商业务人员则保存云联人员
        if (!supplierUserIds.isEmpty() && supplierPersonIds.isEmpty() && supplierEnablePersonIds.isEmpty()) {
            // 保存供应商业务人员
            List<DynamicObject> saveScpBizPerson = new ArrayList<>();
            for (DynamicObject scpUser : e.getDataEntities()) {
                Long scpId = scpUser.getLong("id");
                Long orgId = scpUser.getLong("org_id");
                Long userId = scpUser.getLong("user_id");
                Long bizPartnerId = scpUser.getLong("bizpartner_id");
                if (supplierUserIds.contains(scpId)) {
                    scpBizPerson = BusinessDataServiceHelper.newDynamicObject("scp_bizperson");
                    scpBizPerson.set("user", userId);
                    scpBizPerson.set("bizpartner", bizPartnerId);
                    scpBizPerson.set("scpuser", scpId);
                    // Suppliers come sorted by number, so the group is taken from the
                    // lowest-numbered supplier. With no supplier, supgroup stays unset.
                    DynamicObjectCollection suppliers = getSupplierByBizPartner(String.valueOf(bizPartnerId));
                    if (suppliers.size() > 0) {
                        DynamicObject supplier = suppliers.get(0);
                        scpBizPerson.set("supgroup", supplier.get("group"));
                    }
                    scpBizPerson.set("name", scpUser.getString("username"));
                    // Creator and auditor are the logged-in user, and both carry the same
                    // timestamp.
                    Date now = TimeServiceHelper.now();
                    String currUserId = RequestContext.get().getUserId();
                    scpBizPerson.set("creator", currUserId);
                    scpBizPerson.set("createtime", now);
                    scpBizPerson.set("auditor", currUserId);
                    scpBizPerson.set("auditdate", now);
                    scpBizPerson.set("ctrlstrategy", "5");
                    scpBizPerson.set("enable", "1");
                    scpBizPerson.set("org_id", orgId);
                    scpBizPerson.set("status", "B");
                    // The code rule reads the org, so org_id must be set before this call.
                    scpBizPerson.set("number", CodeRuleServiceHelper.getNumber("scp_bizperson", scpBizPerson,
                            scpBizPerson.getString("org")));
                    saveScpBizPerson.add(scpBizPerson);
                }
            }
            // Records are persisted through the audit operation. A failure is logged with every
            // error and validation message but neither stops the method nor raises an error.
            OperationResult operationResult = OperationServiceHelper.executeOperate("audit",
                    "scp_bizperson", saveScpBizPerson.toArray(new DynamicObject[0]), OperateOption.create());
            if (!operationResult.isSuccess()) {
                String msg = ResManager.loadKDString("保存供应商业务员失败。", "PbdSupplierUserSaveOp_0",
                        "bd-pbd-opplugin", new Object[0]);
                StringBuilder sb = new StringBuilder();
                sb.append(msg);
                sb.append(operationResult.getMessage());
                for (IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()) {
                    sb.append(iOperateInfo.getMessage());
                }
                log.info(sb.toString());
            }
        }
        DynamicObject[] dataEntities = e.getDataEntities();
        // Runs last, on the same entities, after roles and business persons are handled.
        SupplierUserUtil.updateSrmSupplierRegLinkmanAndPhone(dataEntities);
    }

    /**
     * 参数配置中是否将角色分配到根组织
     */
    public static boolean isAssignRoleToRootOrg() {
        // A missing config row, or any value other than exactly "Y", means false.
        QFilter qFilter = new QFilter("paramkey", "=", "srmassignroletorootorg");
        DynamicObject dyn = QueryServiceHelper.queryOne("pur_updateparamconfig", "id,paramvalue,paramkey",
                qFilter.toArray());
        if (dyn != null && "Y".equals(dyn.getString("paramvalue"))) {
            return true;
        }
        return false;
    }

    /**
     * @param assignInfo : 用户组织角色信息
     * @param orgInfo: 用户组织角色维护信息
     * @param roleUserList 用户对应的角色
     * @param orgId：所属组织
     * @param userId: 用户ID
     * @return 是否授权成功
     */
    public Boolean setUserOrgRole(Map<Long, List<String>> assignInfo, Map<Long, Boolean> orgInfo,
                                  List<String> roleUserList, Long orgId, Long userId) {
        // Both maps are shared with the caller and cleared so that only this user's org and roles
        // are sent.
        assignInfo.clear();
        orgInfo.clear();
        boolean assignRoleToRootOrg = this.isAssignRoleToRootOrg();
        if (assignRoleToRootOrg) {
            orgId = OrgUnitServiceHelper.getRootOrgId();
            orgInfo.put(orgId, true);
        } else if (isContainOrglowerLevel(orgId)) {
            orgInfo.put(orgId, Boolean.TRUE);
        } else {
            orgInfo.put(orgId, Boolean.FALSE);
        }
        // Duplicates are dropped while order is kept; for example, [R1, R2, R1] becomes [R1, R2]
        // under the single org key.
        List<String> distinctRole = roleUserList.stream().distinct().collect(Collectors.toList());
        assignInfo.put(orgId, distinctRole);

        boolean assignRole = false;
        assignRole = PermissionServiceHelper.userAssignRole(userId, "bos_org", assignInfo, orgInfo, true);
        if (assignRole) {
            log.info("用户角色授权成功");
        } else {
            log.info("用户角色授权失败");
        }
        return assignRole;
    }

    /**
     * 业务单元配置中，是否包含下级单元
     */
    public Boolean isContainOrglowerLevel(Long orgId) {
        // A null strategy, or any value other than "5" or "6", yields FALSE, which callers send as
        // the orgInfo flag.
        String bdCtrlStrgy = BaseDataServiceHelper.getBdCtrlStrgy("bd_supplier", String.valueOf(orgId));
        if (Objects.nonNull(bdCtrlStrgy) && ("5".equals(bdCtrlStrgy) || "6".equals(bdCtrlStrgy))) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * 根据供应商协作云业务伙伴查供应商id
     */
    public static final DynamicObjectCollection getSupplierByBizPartner(String bizPartnerId) {
        // The id arrives as a string and is parsed back, so a non-numeric value throws
        // NumberFormatException. Sorting by number fixes which supplier sits at index 0.
        QFilter filter = new QFilter("bizpartner", "in", Long.parseLong(bizPartnerId));
        String selectFields = "id,number,name,bizpartner,group,issuppcolla";
        DynamicObjectCollection suppliers = QueryServiceHelper.query("bd_supplier", selectFields, new QFilter[]{filter},
                "number");
        return suppliers;
    }

    public static ArrayList<String> roleIsIncludeEntity(String roleId) {
        // Only entity numbers starting with "scp_" are kept. A role with no permissions gives an
        // empty list, which callers treat as no licence to assign.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("perm_roleperm", "id,roleperm.entity",
                new QFilter[]{new QFilter("roleid", "=", roleId)});
        ArrayList<String> rolepermEntity = new ArrayList<>(12);
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                String entity = dynamicObject.getString("roleperm.entity");
                if (entity.startsWith("scp_")) {
                    rolepermEntity.add(entity);
                }
            }
        }
        return rolepermEntity;
    }

    private void assignLicence(Long userId, ArrayList<String> entities) {
        //按角色包含的实体分配许可
        Map<String, List<String>> bizAppAndObjInfo = new HashMap<>(12);
        // All entities are filed under one fixed business-app key, giving one licence request per
        // call.
        bizAppAndObjInfo.put("eae607fb000152ac", entities);
        log.info("assignLicence parmas : " + bizAppAndObjInfo.toString() + " userid :" + userId.toString());
        LicenseServiceHelper.addUserLicGroupByBizAppAndBizObj(userId, bizAppAndObjInfo);
    }

    public static ArrayList<String> getSysSrmRoleParam(String permRoleControl) {
        ArrayList<String> roleList = new ArrayList<>(12);
        try {
            // Reads the parameter set for the root org from the parameter cache.
            AppParam appParam = new AppParam();
            appParam.setViewType("15");
            appParam.setAppId("XV1IC150UR4");
            appParam.setOrgId(OrgUnitServiceHelper.getRootOrgId());
            Map<String, Object> systemMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
            Object supplierpotentialroles = systemMap.get(permRoleControl);
            if (Objects.nonNull(supplierpotentialroles)) {
                // The value can arrive as a base-data collection, read through fbasedataid_id, or
                // as a list of maps, read through fbasedataid.id. Entries without an id are
                // skipped.
                if (supplierpotentialroles instanceof MulBasedataDynamicObjectCollection) {
                    MulBasedataDynamicObjectCollection roleCollection = (MulBasedataDynamicObjectCollection) supplierpotentialroles;
                    for (DynamicObject dynamicObject : roleCollection) {
                        Object fbasedataid_id = dynamicObject.get("fbasedataid_id");
                        if (Objects.nonNull(fbasedataid_id)) {
                            roleList.add(fbasedataid_id.toString());
                        }
                    }
                }
                if (supplierpotentialroles instanceof ArrayList) {
                    ArrayList<LinkedHashMap<String, Object>> roleMaps = (ArrayList<LinkedHashMap<String, Object>>) supplierpotentialroles;
                    for (LinkedHashMap<String, Object> roleMap : roleMaps) {
                        Object fbasedataid = roleMap.get("fbasedataid");
                        if (Objects.nonNull(fbasedataid) && fbasedataid instanceof LinkedHashMap) {
                            LinkedHashMap<String, Object> fbasedata = (LinkedHashMap<String, Object>) fbasedataid;
                            Object id = fbasedata.get("id");
                            if (Objects.nonNull(id)) {
                                roleList.add(id.toString());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a bad cast, is logged and returns whatever roles were
            // gathered so far, so callers simply get fewer extra roles.
            log.error("getSysSrmRoleParam is fail e:" + e);
            return roleList;
        }
        log.info("sysParam roles is " + roleList.toString());
        return roleList;
    }
}
