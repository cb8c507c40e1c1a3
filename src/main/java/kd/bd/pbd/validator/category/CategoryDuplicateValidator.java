/*
 * Rejects a save when a record's create org, category and material triple repeats another record
 * in the batch or a stored record of the same entity with status C or B. The first pass keys each
 * batch entity by the triple, reports repeats within the batch and collects ids for one query. The
 * second pass reads the matching stored rows and reports those whose id differs from the batch
 * entity under the same key. The message names the category or the material depending on the type
 * field.
 */
package kd.bd.pbd.validator.category;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description : 行业分类策略/集采清单-保存重复校验
 */
public class CategoryDuplicateValidator extends AbstractValidator {

    @Override
    public void validate() {
        Map<String, ExtendedDataEntity> basedataMap = new HashMap<>(16);
        Set<Long> categoryIdSets = new HashSet<>(16);
        Set<Long> materialIdSets = new HashSet<>(16);
        Set<Long> createOrgSets = new HashSet<>(16);
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject row = dataEntity.getDataEntity();
            String type = row.getString("type");
            String billName = row.getDataEntityType().getDisplayName().getLocaleValue();
            // Only the first entity for each key goes into the map and the query sets; later
            // repeats are reported here and are not checked against stored data.
            String rowKey = makeRowKey(row.getLong("createorg_id"), row.getLong("category_id"), row.getLong("material_id"));
            if (basedataMap.containsKey(rowKey)) {
                this.addErrorMessage(type, row, dataEntity, billName);
            } else {
                categoryIdSets.add(row.getLong("category_id"));
                materialIdSets.add(row.getLong("material_id"));
                createOrgSets.add(row.getLong("createorg_id"));
                basedataMap.put(rowKey, dataEntity);
            }
        }

        // The query is skipped when the batch is empty.
        if(basedataMap.size() > 0){
            // Each field is matched separately through IN sets, so the query can return rows that
            // mix values from different entities. The key lookup below keeps only exact triple
            // matches.
            QFilter qFilter = new QFilter("status", "in", new String[]{"C", "B"});
            qFilter.and("createorg", "in", createOrgSets);
            qFilter.and("category", "in", categoryIdSets);
            qFilter.and("material", "in", materialIdSets);
            // 可能读取到当前正在保存的数据，如果id不相同，则认为存在，错误提示；如果id相同，则是自身
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), this.getEntityKey(), "id,type,category,material,createorg", new QFilter[]{qFilter}, null)) {
                for (Row row : dataSet) {
                    String rowKey = makeRowKey(row.getLong("createorg"), row.getLong("category"), row.getLong("material"));
                    ExtendedDataEntity entity = basedataMap.get(rowKey);
                    if (entity != null) {
                        DynamicObject dataEntity = entity.getDataEntity();
                        String type = dataEntity.getString("type");
                        String billName = dataEntity.getDataEntityType().getDisplayName().getLocaleValue();
                        Long id = row.getLong("id");
                        long entityId = dataEntity.getLong("id");
                        // A stored row with the same id is the entity itself, as when record 100
                        // is edited and its stored copy 100 is found, so it passes.
                        if(!id.equals(entityId)) {
                            this.addErrorMessage(type, dataEntity, entity, billName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Type 1 reports the category name and type 2 the material name, together with the bill's
     * display name and the operation name. Any other type, or a blank name, adds no message at
     * all.
     */
    private void addErrorMessage(String type, DynamicObject row,
                                 ExtendedDataEntity dataEntity, String billName) {
        String categoryName = row.getString("category.name");
        String materialName = row.getString("material.name");
        if ("1".equals(type) && StringUtils.isNotBlank(categoryName)) {
            this.addErrorMessage(dataEntity, String.format(
                    ResManager.loadKDString("品类:”%1$s”已存在%2$s中,不允许重复%3$s。",
                            "PbdStrategySubmitValidator_0",
                            "bd-pbd-opplugin"), categoryName, billName, this.getOperationName()));
        } else if ("2".equals(type) && StringUtils.isNotBlank(materialName)) {
            this.addErrorMessage(dataEntity, String.format(
                    ResManager.loadKDString("物料:”%1$s”已存在%2$s中,不允许重复%3$s。",
                            "PbdStrategySubmitValidator_1",
                            "bd-pbd-opplugin"), materialName, billName, this.getOperationName()));
        }
    }

    /**
     * The triple (1, 5, 9) becomes "1-5-9".
     */
    private String makeRowKey(long createorgId, long categoryId, long materialId) {
        return createorgId + "-" + categoryId + "-" + materialId;
    }
}
