/*
 * Checks that each saved record's category, or the group its material belongs to, exists under the
 * entity's group standard and was created by an org that the record's create org may use. The
 * first pass gathers category, material and org ids from all entities. Materials are then resolved
 * to groups through bd_materialgroupdetail, those groups are loaded to fill the group maps, and
 * PbdGroupStandardUtils supplies the usable org set for each create org. The second pass checks
 * each entity against these maps, which are instance fields that validate fills and never clears.
 */
package kd.bd.pbd.validator.category;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bd.pbd.PbdGroupStandardUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @Description : 行业分类策略-保存校验
 */
public class CategoryNormalSaveValidator extends AbstractValidator {

    /**
     * 分类与组织关系map集合
     */
    private Map<Long, Long> groupCreateOrgMap = new HashMap<>(1024);
    /**
     * 分类上层组织集合
     */
    private Map<Long, Set<Long>> dataSuperOrgMap = new HashMap<>(1024);

    /**
     * 分类名称
     */
    private Map<Long, String> groupNameMap = new HashMap<>(1024);

    /**
     * 物料与分类map集合
     */
    private Map<Long, Long> materialGroupMap = new HashMap<>(1024);

    @Override
    public void validate() {
        Set<Long> createOrgs = new HashSet<Long>(1024);
        Set<Long> groupIds = new HashSet<Long>(1024);
        Set<Long> materialIds = new HashSet<>(1024);
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        DynamicObject row = null;

        //记录需要校验的分类、物料及创建组织
        for (ExtendedDataEntity dataEntity : dataEntities) {
            row = dataEntity.getDataEntity();
            Object category = row.get("category");
            Object material = row.get("material");
            Object createOrg = row.get("createorg");

            Long categoryId = PbdGroupStandardUtils.getDataByType(category);
            Long materialId = PbdGroupStandardUtils.getDataByType(material);
            Long createOrgId = PbdGroupStandardUtils.getDataByType(createOrg);

            createOrgs.add(createOrgId);

            // Type 1 is checked through its category and type 2 through its material. Other types
            // add only their create org.
            String type = row.getString("type");//品类为1  物料为2
            if ("1".equals(type) && categoryId != null) {
                groupIds.add(categoryId);
            } else if ("2".equals(type) && materialId != null) {
                materialIds.add(materialId);
            }
        }

        // Materials are looked up only when at least one row is type 2. Each group found is added
        // to groupIds, so one group query serves both types.
        if(materialIds.size() > 0){
            QFilter mQfilter = new QFilter("material", "in", materialIds);
            mQfilter.and("standard","=", PbdGroupStandardUtils.getMaterialGroupType(this.getEntityKey()));
            Map<Object, DynamicObject> materialGroupDetails = BusinessDataServiceHelper.loadFromCache("bd_materialgroupdetail",
                    "standard,group,createorg,material", new QFilter[]{mQfilter});
            for (DynamicObject value : materialGroupDetails.values()) {
                Long material = PbdGroupStandardUtils.getDataByType(value.get("material"));
                Long group = PbdGroupStandardUtils.getDataByType(value.get("group"));
                // When a material has several detail rows, the one read last overwrites the
                // others.
                materialGroupMap.put(material, group);
                groupIds.add(group);
            }
        }

        QFilter qFilter = new QFilter("id", "in", groupIds);
        // Filtering by the entity's standard means a group that belongs to another standard is not
        // loaded, and the row then gets the not-exist message.
        qFilter.and("standard","=", PbdGroupStandardUtils.getMaterialGroupType(this.getEntityKey()));
        Map<Object, DynamicObject> storeGroups = BusinessDataServiceHelper.loadFromCache("bd_materialgroup",
                "createorg,name,enable,standard", new QFilter[]{qFilter});

        for (DynamicObject value : storeGroups.values()) {
            Object createOrg = value.get("createorg");
            Object id = value.get("id");
            Long orgId = PbdGroupStandardUtils.getDataByType(createOrg);
            Long groupId = PbdGroupStandardUtils.getDataByType(id);
            groupCreateOrgMap.put(groupId, orgId);
            // A group with no name is stored as an empty string.
            groupNameMap.put(groupId, value.getLocaleString("name") == null ? "" : value.getLocaleString("name").getLocaleValue());
        }

        dataSuperOrgMap.putAll(PbdGroupStandardUtils.getGroupOrgMap(this.getEntityKey(), createOrgs));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            row = dataEntity.getDataEntity();
            Object createOrg = row.get("createorg");
            Object category = row.get("category");
            Object material = row.get("material");

            Long createOrgId = PbdGroupStandardUtils.getDataByType(createOrg);
            Long materialId = PbdGroupStandardUtils.getDataByType(material);
            Long groupId = PbdGroupStandardUtils.getDataByType(category);

            String type = row.getString("type");//品类为1  物料为2
            String message = "";
            String message1 = "";

            if("1".equals(type)){
                // A type 1 row without a category gets its own message and skips the remaining
                // checks.
                if(category == null) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString(
                            "请选择品类信息。",
                            "CategoryNormalSaveValidator_4", "bd-pbd-opplugin"));
                    continue;
                }
                // message reports a group that does not exist, and message1 reports a group the
                // org may not use; both are built before it is known which one applies.
                message = String.format(
                        ResManager.loadKDString("品类“%1$s”在“%2$s”组织的基本分类标准下不存在。",
                                "CategoryNormalSaveValidator_0",
                                "bd-pbd-opplugin"),
                        row.getString("category.name"), row.getString("createorg.name"));
                message1 = String.format(
                        ResManager.loadKDString("当前分类“%1$s”在当前组织不允许使用。",
                                "CategoryNormalSaveValidator_1",
                                "bd-pbd-opplugin"), groupNameMap.get(groupId));
            } else if("2".equals(type)){
                if(material == null) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString(
                            "请选择物料信息。",
                            "CategoryNormalSaveValidator_5", "bd-pbd-opplugin"));
                    continue;
                }
                // The material's group comes from the detail lookup. It is null when the material
                // has no detail row under the standard, and that leads to the not-exist message.
                groupId = materialGroupMap.get(materialId);
                message = String.format(
                        ResManager.loadKDString("物料“%1$s”在“%2$s”组织的基本分类标准下不存在。",
                                "CategoryNormalSaveValidator_2",
                                "bd-pbd-opplugin"),
                        row.getString("material.name"), row.getString("createorg.name"));
                message1 = String.format(
                        ResManager.loadKDString("当前物料“%1$s”在当前组织不允许使用。",
                                "CategoryNormalSaveValidator_3",
                                "bd-pbd-opplugin"), groupNameMap.get(groupId));
            }

            // A group that was not loaded gets the not-exist message. Otherwise the group's
            // creating org must be in the create org's usable set: with org 10 allowed {1, 10}, a
            // group created by org 1 passes and one created by org 7 fails.
            Long storeOrgId = groupCreateOrgMap.get(groupId);
            if (storeOrgId == null) {
                this.addErrorMessage(dataEntity, message);
            } else {
                Set<Long> supOrgIds = dataSuperOrgMap.get(createOrgId);
                // 判断是否为该组织的下级分类
                if (supOrgIds == null || !supOrgIds.contains(storeOrgId)) {
                    this.addErrorMessage(dataEntity, message1);
                }
            }
        }
    }
}
