/*
 * Validates the rows of a supplier grade import before they are saved, and drops each row that
 * fails. beforeSave walks the rows and rejects a row with no assessing organization at once. Every
 * other row gets three separate checks: the supplier against the suppliers that organization can
 * use, each entry's category against material groups created by that organization, and each
 * entry's approved grade against enabled grade records. Each check logs its own message under the
 * row's rowNum. A failed row is marked failed on the logger and removed through the iterator, so
 * the save skips it.
 */
package kd.bd.pbd.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class PbdSupGradeImportPlugin extends BatchImportPlugin{

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        super.beforeSave(billdatas, logger);
        // Rows are removed through the iterator, so the list can shrink while it is walked without
        // a ConcurrentModificationException.
        for (Iterator<ImportBillData> iterator = billdatas.iterator(); iterator.hasNext();) {
            ImportBillData billdata = iterator.next();
            JSONObject data = billdata.getData();
            /***************各种字段为空校验***************/
            if (Objects.isNull(data))
            	continue;
                
            // A missing org has to be caught here, because the supplier and category checks read
            // its number without a null test.
            JSONObject org = data.getObject("org",JSONObject.class);
            if (Objects.isNull(org)){
                //组织为空
                logger.log(data.getObject("rowNum", Integer.class), ResManager.loadKDString("引入失败，评估组织为空", "PbdSupGradeImportPlugin_1", "bd-pbd-opplugin", new Object[0]));
                logger.fail();
                iterator.remove();
                continue;
            }
            //供应商校验
            Boolean validBdsupplierResult = validBdsupplier(data, logger,org);
            //品类校验
            Boolean validCategoryResult = validCategory(data, logger, org);
            //核准等级校验
            Boolean validEvagradeResult = validEvagrade(data, logger, org);
            //任一校验失败则移除该行
            if (!validBdsupplierResult || !validCategoryResult || !validEvagradeResult){
                // All three checks run before this test, so a row with several problems gets one
                // message per problem, but fail() is called only once for the row.
                logger.fail();
                iterator.remove();
            }
        }
    }

   
    /**
     * Returns true when the row has no entries, or when every grade number found matches an
     * enabled grade of the evaluation type fixed in the filter. Entries without a grade are
     * skipped, but the row fails if no entry has one. Example: entries with grades A and B, where
     * only A comes back from bd_evagrade, log one message and return false.
     */
    private Boolean validEvagrade(JSONObject data, ImportLogger logger, JSONObject org) {
        JSONArray entryentity = data.getObject("entryentity",JSONArray.class);
        Boolean issuccess = true;
        if (CollectionUtils.isEmpty(entryentity))
        	return issuccess;
        List<JSONObject> entrJsonObjects = entryentity.toJavaList(JSONObject.class);
        List<String> evagradeNums = new ArrayList<>(12);
       
        for (JSONObject entry : entrJsonObjects) {
        			JSONObject evagrade = entry.getJSONObject("evagrade");
                     if (Objects.nonNull(evagrade))
                         evagradeNums.add(evagrade.getString("number"));
                 }
        
        if (evagradeNums.size() == 0) {
            logger.log(data.getObject("rowNum", Integer.class), ResManager.loadKDString("引入失败，核准等级为空", "PbdSupGradeImportPlugin_2", "bd-pbd-opplugin", new Object[0]));
            issuccess = false;
            return issuccess;
        }
        //根据编码获取核准等级ID
        DynamicObjectCollection evagradeDb = QueryServiceHelper.query("bd_evagrade", "id,number,evatype.number,enable",
                new QFilter[]{new QFilter("number", "in", evagradeNums).and(new QFilter("enable","=","1").and(new QFilter("evatype.number","=","B0110")))});
        
        // An empty result means none of the numbers matched. This case has its own message key,
        // though the text is the same as below.
        if (CollectionUtils.isEmpty(evagradeDb)) {
            logger.log(data.getObject("rowNum", Integer.class), ResManager.loadKDString("引入失败，核准等级在评估等级中不存在，请核对", "PbdSupGradeImportPlugin_3", "bd-pbd-opplugin", new Object[0]));
            issuccess = false;
            return issuccess;
        }

        // Numbers are compared as strings, so duplicate numbers in the entries match the same
        // record, and the first number not found ends the check.
        List<String> evagradeDbNumber = evagradeDb.stream().map(x->x.getString("number")).collect(Collectors.toList());
        for (String evagradeNum : evagradeNums) {
            if (!evagradeDbNumber.contains(evagradeNum)){
                logger.log(data.getObject("rowNum", Integer.class), ResManager.loadKDString("引入失败，核准等级在评估等级中不存在，请核对", "PbdSupGradeImportPlugin_4", "bd-pbd-opplugin", new Object[0]));
                issuccess = false;
                return issuccess;
            }
        }

        return issuccess;
    }
    
    /**
     * Unlike the grade check, a row with no entries fails here. Categories must be material groups
     * under the standard number fixed in the filter, and their creating organization must have the
     * row's org number. Entries without a category are skipped, and if no entry has one the method
     * returns true without querying.
     */
    private Boolean validCategory(JSONObject data, ImportLogger logger, JSONObject org) {
        JSONArray entryentity = data.getObject("entryentity",JSONArray.class);
        Boolean issuccess = true;
        if(CollectionUtils.isEmpty(entryentity)){
            logger.log(data.getObject("rowNum", Integer.class), ResManager.loadKDString("引入失败，评估信息为空", "PbdSupGradeImportPlugin_5", "bd-pbd-opplugin", new Object[0]));
            issuccess = false;
            return issuccess;
        }
        List<JSONObject> entrJsonObjects = entryentity.toJavaList(JSONObject.class);
        List<String> categoryNums = new ArrayList<>(12);
       
        for (JSONObject entry : entrJsonObjects) {
        			JSONObject category = entry.getJSONObject("category");
                    if (Objects.nonNull(category))
                        categoryNums.add(category.getString("number"));
                }
        if (categoryNums.size() > 0) {
          DynamicObjectCollection bd_materialgroups = QueryServiceHelper.query("bd_materialgroup", "id,number,createorg,createorg.number,standard.number",
                  new QFilter[]{new QFilter("number", "in", categoryNums).and(new QFilter("standard.number","=","JBFLBZ")).
                  and(new QFilter("createorg.number", "=", org.getString("number")))});
          
            if (CollectionUtils.isEmpty(bd_materialgroups)) {
                logger.log(data.getObject("rowNum", Integer.class), ResManager.loadKDString("引入失败，品类在组织的基本分类标准下不存在，请核对。", "PbdSupGradeImportPlugin_6", "bd-pbd-opplugin", new Object[0]));
                issuccess = false;
                return issuccess;
            }
            // Every requested number must be among the returned groups. Example: categories X and
            // Y with only X found fails on Y.
            List<String> bd_materialgroup_nums = bd_materialgroups.stream().map(x->x.getString("number")).collect(Collectors.toList());
            for (String categoryNum : categoryNums) {
                if (!bd_materialgroup_nums.contains(categoryNum)){
                    logger.log(data.getObject("rowNum", Integer.class), ResManager.loadKDString("引入失败，品类在组织的基本分类标准下不存在，请核对。", "PbdSupGradeImportPlugin_7", "bd-pbd-opplugin", new Object[0]));
                    issuccess = false;
                    return issuccess;
                }
            }

        }

        return issuccess;
    }
    
    /**
     * Requires the row to name a supplier, the organization number to resolve to a bos_org record,
     * the supplier number to exist, and the supplier to be among those the organization may use
     * under the base-data filter. An unknown organization and an unknown supplier are both logged
     * before returning, so one pass can report both.
     */
    private Boolean validBdsupplier(JSONObject data, ImportLogger logger, JSONObject org) {
        JSONObject bdsupplier = data.getObject("bdsupplier",JSONObject.class);
        //获取组织id
        DynamicObject orgDb = QueryServiceHelper.queryOne("bos_org", "id", new QFilter[]{new QFilter("number", "=", org.getString("number"))});
        
        Boolean isSuccess = true;
        
        if (Objects.isNull(orgDb)) {
            logger.log(data.getObject("rowNum", Integer.class), ResManager.loadResFormat("引入失败，组织编码 %1 的评估组织不存在。", "PbdSupGradeImportPlugin_10", "bd-pbd-opplugin", new Object[]{org.getString("number")}));
            isSuccess = false;
        }
        
        if (Objects.nonNull(bdsupplier)) {
           // 获取供应商信息
            DynamicObjectCollection bd_supplier = QueryServiceHelper.query("bd_supplier", "id,number",
                    new QFilter[]{new QFilter("number","=", bdsupplier.getString("number"))});
            if (CollectionUtils.isEmpty(bd_supplier)){
                logger.log(data.getObject("rowNum",Integer.class),ResManager.loadResFormat( "引入失败，供应商编码 %1 的供应商不存在。","PbdSupGradeImportPlugin_11","bd-pbd-opplugin",new Object[]{bdsupplier.getString("number")}));
                isSuccess = false;
            }

            // Returning here also keeps orgDb.getLong from running when the organization was not
            // found.
            if (!isSuccess){
            	return isSuccess;
            }
            
           // Loads every supplier visible to the organization and matches by number in memory, so
           // the cost grows with that organization's supplier count.
           DynamicObjectCollection bd_suppliers = QueryServiceHelper.query("bd_supplier","id,number",
                    new QFilter[]{BaseDataServiceHelper.getBaseDataFilter("bd_supplier",orgDb.getLong("id"))});
           
            if (CollectionUtils.isEmpty(bd_suppliers)) {
                logger.log(data.getObject("rowNum", Integer.class), ResManager.loadKDString("引入失败，评估组织没有可使用的供应商", "PbdSupGradeImportPlugin_8", "bd-pbd-opplugin", new Object[0]));
                    return  false;
            }

            List<String> numbers = bd_suppliers.stream().map(x->x.getString("number")).collect(Collectors.toList());

            // A supplier that exists but falls outside the organization's filter is reported as
            // lacking use permission.
            if (!numbers.contains(bdsupplier.getString("number"))){
                logger.log(data.getObject("rowNum", Integer.class), ResManager.loadKDString("引入失败，评估组织没有使用供应商权限", "PbdSupGradeImportPlugin_9", "bd-pbd-opplugin", new Object[0]));
                return false;
            }
            return true;

        }else {
            // Without a supplier object the row fails even when the organization is valid.
            logger.log(data.getObject("rowNum", Integer.class), ResManager.loadKDString("引入失败，供应商不存在", "PbdSupGradeImportPlugin_12", "bd-pbd-opplugin", new Object[0]));
             return false;
        }
    }

}
