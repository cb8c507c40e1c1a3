/*
 * Checks the demand orgs on each central-purchase signup bill's entry rows. A non-empty org may
 * appear on one row only, and an empty org, read as id 0, is allowed only when it is the sole row.
 * The org set is rebuilt for each bill, so repeats across bills are not checked.
 */
package kd.bd.pbd.validator.category;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @description 集采清单报名单提交需求组织校验，需求组织不能重复，需求组织为空时不能存在其他分录行
 **/
public class CentralPurchaseSchSubmitValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity rowDataEntity : this.getDataEntities()) {
            Set<Long> orgSets = new HashSet<>();
            DynamicObject dataEntity = rowDataEntity.getDataEntity();
            DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
            for (DynamicObject entity : entryentity) {
                Long regOrgId = entity.getLong("entryreqorg.id");// 需求组织
                String orgName = entity.getString("entryreqorg.name");
                // Id 0 is left out of the repeat check. Each extra occurrence adds a message, so
                // the same org on three rows gives two messages.
                if(orgSets.contains(regOrgId) && regOrgId != 0L){
                    this.addErrorMessage(rowDataEntity, String.format(
                            ResManager.loadKDString("需求组织”%1$s”存在多行数据，请修改。",
                                    "CentralPurchaseSchSubmitValidator_0",
                                    "bd-pbd-opplugin"), orgName));
                }
                orgSets.add(regOrgId);
            }
            // Rows with orgs 0 and 5 fail, as do two rows that are both 0, while a single row with
            // org 0 passes.
            if(orgSets.contains(0L) && entryentity.size() > 1){
                this.addErrorMessage(rowDataEntity,
                        ResManager.loadKDString("需求组织为空与其他分录行数据存在逻辑冲突，请修改。",
                                "CentralPurchaseSchSubmitValidator_1",
                                "bd-pbd-opplugin"));
            }
        }
    }
}
