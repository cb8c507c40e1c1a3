/*
 * Rejects supplier-grade entry bills whose org, supplier and category combination is already used,
 * either by a submitted bill (status B) or by an earlier bill in the same batch. validate loads
 * every submitted bill once and groups the rows under an underscore-joined key in one shared map.
 * It then passes that map to the per-entity check, which adds each entity's own rows to it, so
 * later entities in the batch see the earlier ones.
 */
package kd.bd.pbd.validator;

import java.util.ArrayList;
import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 供应商评估录入单提交校验,验证组织+供应商+品类维度的唯一性
 */
public class PbdSupGradeEnterSubmitValidator extends AbstractValidator {

    public void validate() {

        ExtendedDataEntity[] extEntities = this.dataEntities;
        // Maps each org_supplier_category key to the rows that produced it; only whether the list
        // is empty is ever tested, never its contents.
        HashMap<String, ArrayList<DynamicObject>> org_sup_category = new HashMap<String, ArrayList<DynamicObject>>(12);
        //获取所有已提交的供应商评估录入单
        DynamicObjectCollection submitSupGraders = QueryServiceHelper.query("bd_suppliergrade_enter",
                "billno,org,bdsupplier,entryentity.category",
                new QFilter[]{
                        new QFilter("billstatus", "=", "B")
                });

        //缓存已提交的组织供应商品类信息
        for (DynamicObject submitSupGrader : submitSupGraders) {
            Long org = submitSupGrader.getLong("org");
            Long bdsupplier = submitSupGrader.getLong("bdsupplier");
            Long category = submitSupGrader.getLong("entryentity.category");
            String key = this.bulidKey(String.valueOf(org), String.valueOf(bdsupplier), String.valueOf(category));
            ArrayList<DynamicObject> submitSupGraderModels = org_sup_category.get(key);
            // The first row for a key starts a new list, and further rows for the same key are
            // appended.
            if (CollectionUtils.isEmpty(submitSupGraderModels)) {
                submitSupGraderModels = new ArrayList<DynamicObject>(12);
                submitSupGraderModels.add(submitSupGrader);
                org_sup_category.put(key, submitSupGraderModels);
            } else {
                submitSupGraderModels.add(submitSupGrader);
            }
        }

        //校验
        for (ExtendedDataEntity extEntity : extEntities) {
            // Entities are checked in batch order, and each one's rows enter the shared map, so of
            // two unsubmitted bills with the same key only the later one is rejected.
            this.validOrg_Sup_cat(extEntity, org_sup_category);
        }
    }

    /**
     * 判断当前单据的组织+供应商+品类是否已存在
     */
    private void validOrg_Sup_cat(ExtendedDataEntity extEntity, HashMap<String, ArrayList<DynamicObject>> org_sup_category) {
        String billstatus = extEntity.getDataEntity().getString("billstatus");
        // Bills already in status B are skipped, because their own rows are in the map and would
        // otherwise count as duplicates of themselves.
        if ("B".equals(billstatus)) {
            return;
        }
        long orgId = extEntity.getDataEntity().getLong("org.id");
        long bdsupplierId = extEntity.getDataEntity().getLong("bdsupplier.id");
        DynamicObjectCollection entryentity = extEntity.getDataEntity().getDynamicObjectCollection("entryentity");
        for (DynamicObject row : entryentity) {
            long categoryId = row.getLong("category.id");
            String key = this.bulidKey(String.valueOf(orgId), String.valueOf(bdsupplierId), String.valueOf(categoryId));
            ArrayList<DynamicObject> submitSupGraderModels = org_sup_category.get(key);
            // Two lines of the same bill with the same category also collide. After the first
            // error the loop stops, giving one message per bill, and the remaining lines are not
            // added to the map.
            if (CollectionUtils.isEmpty(submitSupGraderModels)) {
                submitSupGraderModels = new ArrayList<DynamicObject>(12);
                submitSupGraderModels.add(row);
                org_sup_category.put(key, submitSupGraderModels);
            } else {
                submitSupGraderModels.add(row);
                this.addErrorMessage(extEntity, ResManager.loadKDString("评估组织、供应商、存在相同的品类行，请处理", "PbdSupGradeEnterSubmitValidator_0", "bd-pbd-opplugin"));
                break;
            }
        }
    }

    /**
     * For example, org 1, supplier 20 and category 300 give the key "1_20_300".
     */
    public String bulidKey(String org, String bdsupplier, String category) {
        return org + "_" + bdsupplier + "_" + category;
    }

}
