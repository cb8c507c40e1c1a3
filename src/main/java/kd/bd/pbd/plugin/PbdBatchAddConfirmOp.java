package kd.bd.pbd.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Turns each entry row of the form into a new enabled bd_qualification_config record in the
 * header's companytype group. All records are saved in one call.
 */
public class PbdBatchAddConfirmOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // Only the first entity of the operation is used.
        DynamicObject dataEntity = dataEntities[0];

        final DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
        final DynamicObject[] dynamicObjects = new DynamicObject[entryentity.size()];

        for (int i = 0; i < entryentity.size(); i++) {
            final DynamicObject quatype = entryentity.get(i).getDynamicObject("quatype");
            final DynamicObject companytype = dataEntity.getDynamicObject("companytype");
            final long timeMillis = System.currentTimeMillis();
            final DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("bd_qualification_config");
            dynamicObject.set("qfttype",quatype);
            dynamicObject.set("required", entryentity.get(i).get("required"));
            dynamicObject.set("group", companytype);
            // The current millisecond plus the row index. The clock never goes back within the
            // loop and i increases, so ids in one batch are strictly increasing, e.g. 1000+0,
            // 1000+1.
            dynamicObject.set("id",timeMillis + i);
            dynamicObject.set("status","C");
            dynamicObject.set("enable","1");
            dynamicObject.set("createtime",TimeServiceHelper.now());
            // Every entry must have quatype filled; its name becomes the config name.
            dynamicObject.set("name",quatype.get("name"));
            dynamicObjects[i] = dynamicObject;
        }
        OperationServiceHelper.executeOperate("save","bd_qualification_config",dynamicObjects, OperateOption.create());
    }

}
