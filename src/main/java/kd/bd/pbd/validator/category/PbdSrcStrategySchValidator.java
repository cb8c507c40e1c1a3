/*
 * Rejects a record when two of its entry rows with a blank condition tag share a source type. Rows
 * that carry a condition tag are never compared. Each record gets its own set of source types.
 */
package kd.bd.pbd.validator.category;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class PbdSrcStrategySchValidator extends AbstractValidator {

    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = getDataEntities();

        for (ExtendedDataEntity dataEntity : dataEntities) {
            Set<String> sourceTypes = new HashSet<>();
            DynamicObject row = dataEntity.getDataEntity();

            DynamicObjectCollection entryentity = row.getDynamicObjectCollection("entryentity");
            for (DynamicObject subRow : entryentity) {
                String tag = subRow.getString("condition_tag");
                if(StringUtils.isBlank(tag)) {
                    // The first blank-tag row of each source type is recorded, and each later one
                    // adds an error. For example, three such rows with one type give two errors.
                    if(sourceTypes.contains(subRow.getString("sourcetype"))) {
                        String errorMessage = ResManager.loadKDString("条件为空，寻源方式不允许相同。", "PbdSrcStrategySchValidator_0",
                                "bd-pbd-opplugin");
                        this.addErrorMessage(dataEntity, errorMessage);
                        // Skipping the add changes nothing here, because the type is already in
                        // the set.
                        continue;
                    }
                    sourceTypes.add(subRow.getString("sourcetype"));
                }
            }
        }
    }
}
