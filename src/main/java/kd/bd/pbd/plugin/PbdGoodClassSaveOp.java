/*
 * Keeps goods-class data consistent on save. Before the commit, level-three classes without a
 * comment template get the one enabled all-use template. After the commit, saved classes are
 * grouped by level, and the full names of children under saved level-one and level-two classes are
 * rebuilt from their parent's full name. Then the long name on products in level-three classes is
 * refreshed, either through a remote service when the EC switch is open or by loading and saving
 * the products locally. An id-to-fullname map carries new names down one level at a time, so level
 * one must be handled before level two.
 */
package kd.bd.pbd.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.ext.consumer.ECServiceHelper;
import kd.bos.kdtx.sdk.ext.consumer.ECServiceSwitch;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 商品分类-保存
 *
 */
public class PbdGoodClassSaveOp extends AbstractOperationServicePlugIn {
    private static Log log = LogFactory.getLog(PbdGoodClassSaveOp.class);
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("fullname");
        fieldKeys.add("level");
        fieldKeys.add("name");
        fieldKeys.add("number");
        fieldKeys.add("parent");
        fieldKeys.add("commenttemp");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dynamicObjects = e.getDataEntities();

        QFilter qFilter = new QFilter("alluse", "=", "1");
        qFilter.and("enable", "=", "1");
        // Only one matching template is used; if none matches, no class gets a default.
        DynamicObject comTemp = QueryServiceHelper.queryOne("pmm_commenttemplate", "id", qFilter.toArray());

        for (DynamicObject dynamicObject : dynamicObjects) {
            //如果为空,则给所有产品使用模板 (仅针对三级分类)
            if (comTemp != null && dynamicObject.getLong("commenttemp") == 0 && 3 == dynamicObject.getInt("level")){
                dynamicObject.set("commenttemp",comTemp.getLong("id"));
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();

        List<DynamicObject> levelOneDynList = new ArrayList(e.getDataEntities().length);
        List<DynamicObject> levelTwoDynList = new ArrayList(16);
        List<DynamicObject> levelThreeDynList = new ArrayList(16);
        // Seeded with the saved classes' full names; setChildDynFullText adds each rebuilt child
        // so the next level can find its parent.
        Map<Long, String> dynIdAndFullNameMap = new HashMap<>(e.getDataEntities().length);
        for (DynamicObject dynamicObject : dataEntities) {
            String level = dynamicObject.getString("level");
            dynIdAndFullNameMap.put(dynamicObject.getLong("id"), dynamicObject.getString("fullname"));
            if ("1".equals(level)) {
                levelOneDynList.add(dynamicObject);
            } else if ("2".equals(level)) {
                levelTwoDynList.add(dynamicObject);
            } else if ("3".equals(level)) {
                levelThreeDynList.add(dynamicObject);
            }
        }
        // 一级分类不为空时，更新下级分类的完整名称
        if (!levelOneDynList.isEmpty()) {
            // Children found here are appended to levelTwoDynList, so the next call also rewrites
            // the grandchildren of saved level-one classes.
            setChildDynFullText(levelOneDynList, levelTwoDynList, dynIdAndFullNameMap);
        }
        if (!levelTwoDynList.isEmpty()) {
            // Children found here join levelThreeDynList and so have their products updated below.
            setChildDynFullText(levelTwoDynList, levelThreeDynList, dynIdAndFullNameMap);
        }
        log.info("@@@PbdGoodClassSaveOp:三级分类："+ SerializationUtils.toJsonString(levelThreeDynList));
        // 更新三级分类下相应商品的长名称
        updateGoodCatLongNumber(levelThreeDynList);
    }

    /**
     * Loads every mdr_goodsclass whose parent is in parentDynList and sets its fullname to the
     * parent's full name, a dot and its own name. Each child is added to childDynList and the map
     * before all are saved together. Example: parent "Food" and child "Fruit" give "Food.Fruit",
     * and the grandchild "Apple" then gets "Food.Fruit.Apple".
     */
    private void setChildDynFullText(List<DynamicObject> parentDynList, List<DynamicObject> childDynList, Map<Long, String> dynIdAndFullNameMap) {
        List<Long> parentDynPkIds = new ArrayList<>(parentDynList.size() << 2);
        for (DynamicObject parentDyn : parentDynList) {
            parentDynPkIds.add(parentDyn.getLong("id"));
        }
        DynamicObject[] childDynArray = BusinessDataServiceHelper.load("mdr_goodsclass", "id,name,fullname,level,parent", new QFilter[]{new QFilter("parent", "in", parentDynPkIds)});
        for (DynamicObject childDyn : childDynArray) {
            String name = childDyn.getString("name");
            StringBuilder parentFullText = new StringBuilder();
            if (dynIdAndFullNameMap.get(childDyn.getLong("parent_id")) != null) {
                parentFullText.append(dynIdAndFullNameMap.get(childDyn.getLong("parent_id")));
            }
            childDyn.set("fullname", parentFullText.append(".").append(name).toString());
            childDynList.add(childDyn);
            dynIdAndFullNameMap.put(childDyn.getLong("id"), childDyn.getString("fullname"));
        }
        SaveServiceHelper.save(childDynArray);
    }

    /**
     * Collects the class ids and an id-to-fullname map; products take their catlongnumber from
     * that map through their category.
     */
    private void updateGoodCatLongNumber(List<DynamicObject> levelThreeDynList) {
        List<Long> categoryIdList = new ArrayList<>(levelThreeDynList.size());
        Map<Long, String> categoryIdAndLongNumberMap = new HashMap<>(levelThreeDynList.size() << 2);
        for (DynamicObject dynamicObject : levelThreeDynList) {
            categoryIdList.add(dynamicObject.getLong("id"));
            categoryIdAndLongNumberMap.put(dynamicObject.getLong("id"), dynamicObject.getString("fullname"));
        }
        if (ECServiceSwitch.isOpened()) { // 判断EC服务是否开启
            // Inside a required transaction, calls the updateGoodsLongText method of the scm/pmm
            // service PmmGoodsClassUpdateGoodInfoService, passing the id list and the
            // id-to-long-name map.
            try (TXHandle txh = TX.required()) { // 开启事务
                CommonParam commonParam = new CommonParam();
                commonParam.put("categoryIdList", categoryIdList);
                commonParam.put("categoryIdAndLongNumberMap", categoryIdAndLongNumberMap);
                ECServiceHelper.execute("mdr_goodsclass_save", "updateGoodsLongText", "scm", "pmm", "PmmGoodsClassUpdateGoodInfoService", commonParam);
            }
        } else {
            // This empty object only supplies the full pmm_prodmanage type for the second load.
            DynamicObject proManageDyn = BusinessDataServiceHelper.newDynamicObject("pmm_prodmanage");
            // The first load fetches only the ids of products in these classes; the reload by id
            // with the full type gives the save every field.
            DynamicObject[] goodsDynArray = BusinessDataServiceHelper.load("pmm_prodmanage", "id", new QFilter[]{new QFilter("category", "in", categoryIdList)});
            List<Long> pkIds = new ArrayList<>(goodsDynArray.length);
            for (DynamicObject dynamicObject : goodsDynArray) {
                pkIds.add(dynamicObject.getLong("id"));
            }
            goodsDynArray = BusinessDataServiceHelper.load(pkIds.toArray(), proManageDyn.getDynamicObjectType());
            for (DynamicObject good : goodsDynArray) {
                good.set("catlongnumber", categoryIdAndLongNumberMap.get(good.getDynamicObject("category").getPkValue()));
            }
            // Skips the save when no product belongs to these classes.
            if (goodsDynArray.length > 0) {
                OperationResult operationResult = OperationServiceHelper.executeOperate("save", "pmm_prodmanage", goodsDynArray);
                if (operationResult.isSuccess()) {
                    log.info("@@@PbdGoodClassSaveOp:商品分类更新商品长名称成功");
                } else {
                    StringBuilder messageError = new StringBuilder();
                    messageError.append(operationResult.getMessage()).append("\n\t");
                    operationResult.getAllErrorOrValidateInfo().forEach(row -> messageError.append(row.getMessage()).append("\n\t"));
                    log.info("@@@PbdGoodClassSaveOp:商品分类更新商品长名称失败，原因：" + messageError);
                }
            }
        }
    }
}
