/*
 * Checks each record's entry rows of process categories and purchasing-organization schemes,
 * adding an error to that record for each problem found. For each record, a set gathers the
 * biztype of every row already walked. Inside the loop, that set finds repeated categories, and
 * each row's scheme is checked against its own category. After the loop, the full set decides
 * whether the unrestricted category conflicts with the others. Errors never stop the loop, so one
 * record can collect several messages.
 */
package kd.bd.pbd.validator.category;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bd.pbd.enums.CentralBizTypeEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class CentralPurchaseSubmitValidator extends AbstractValidator {

    @Override
    public void validate() {
        Map<String, String> variables = getOption().getVariables();
        for (ExtendedDataEntity rowDataEntity : getDataEntities()) {
            // The set is new for each record, so repeats are only found among the rows of one
            // record.
            Set<String> typeSets = new HashSet<>();
            DynamicObject dataEntity = rowDataEntity.getDataEntity();
            DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
            String classtype = dataEntity.getString("classtype");
            // An empty entry list is an error only when classtype is "1"; other classtype values
            // accept zero rows.
            if ("1".equals(classtype) && entryentity.size() == 0) {
                addErrorMessage(rowDataEntity, ResManager.loadKDString("请维护采购组织分录。", "CentralPurchaseSubmitValidator_5", "bd-pbd-opplugin"));
            }
            for (DynamicObject entity : entryentity) {
                String biztype = entity.getString("biztype");
                DynamicObject orgSch = entity.getDynamicObject("orgsch");
                // Tested before the add below, so the first row of a category passes and each
                // later repeat adds its own error. A "customValidator" option variable turns this
                // check off.
                if (typeSets.contains(biztype) && !variables.containsKey("customValidator")) {
                    addErrorMessage(rowDataEntity, String.format(ResManager.loadKDString("流程分类”%1$s”的数据存在多行，请修改。", "CentralPurchaseSubmitValidator_0", "bd-pbd-opplugin"),
                            CentralBizTypeEnum.getNameByValue(biztype)));
                }

                // A row with no scheme skips this check. Otherwise the scheme's own biztype must
                // equal the row's, and StringUtils.equals lets two null values match.
                if (orgSch != null && !StringUtils.equals(orgSch.getString("biztype"), biztype)) {
                    addErrorMessage(rowDataEntity, ResManager.loadKDString("采购组织方案对应的流程分类与当前单据流程分类不一致，请修改。", "CentralPurchaseSubmitValidator_6", "bd-pbd-opplugin"));
                }
                typeSets.add(biztype);
            }
            // Fires when the unrestricted value sits beside any other category; for example, rows
            // [UN_LIMIT, other] give a set of size 2. The same "customValidator" variable turns it
            // off.
            if (typeSets.contains(CentralBizTypeEnum.UN_LIMIT.getVal()) && entryentity.size() > 1 && typeSets.size() > 1 && !variables.containsKey("customValidator")) {
                addErrorMessage(rowDataEntity, ResManager.loadKDString("流程分类“不限”与流程分类“寻源/采购执行”的采购组织方案值，存在冲突，请修改。", "CentralPurchaseSubmitValidator_7", "bd-pbd-opplugin"));
            }

        }
    }
}
