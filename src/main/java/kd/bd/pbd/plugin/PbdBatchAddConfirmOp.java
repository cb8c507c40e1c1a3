/*
 * Creates qualification configuration records from a batch-add form inside the operation
 * transaction. Only the first data entity is read. Each entry row becomes one
 * bd_qualification_config that combines the row's qualification type and required flag with the
 * header's company type. All records go through one "save" operation, and a failure is raised as a
 * business exception carrying every message.
 */
package kd.bd.pbd.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class PbdBatchAddConfirmOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // Only the first entity in the array is processed; any others are ignored.
        DynamicObject dataEntity = dataEntities[0];

        final DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
        final DynamicObject[] dynamicObjects = new DynamicObject[entryentity.size()];

        for (int i = 0; i < entryentity.size(); i++) {
            final DynamicObject quatype = entryentity.get(i).getDynamicObject("quatype");
            // Every created record gets the same header company type as its group.
            final DynamicObject companytype = dataEntity.getDynamicObject("companytype");
            final DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("bd_qualification_config");
            dynamicObject.set("qfttype",quatype);
            dynamicObject.set("required", entryentity.get(i).get("required"));
            dynamicObject.set("group", companytype);
            // A new id from the platform, unique across batches.
            dynamicObject.set("id",DB.genGlobalLongId());
            // Each record is created with status "C" and enable "1" rather than left to defaults.
            dynamicObject.set("status","C");
            dynamicObject.set("enable","1");
            dynamicObject.set("createtime",TimeServiceHelper.now());
            // The name is copied from the qualification type; PbdQuaTypeModifyNameOp copies it
            // again when the type is renamed.
            dynamicObject.set("name",quatype.get("name"));
            dynamicObjects[i] = dynamicObject;
        }
        // Runs the save operation of bd_qualification_config instead of writing rows directly, so
        // that entity's own operation plugins and validators apply.
        OperationResult operationResult = OperationServiceHelper.executeOperate("save","bd_qualification_config",dynamicObjects, OperateOption.create());
        if (!operationResult.isSuccess()) {
            // Starts with the overall message when present, then appends each error or validation
            // message with no separator; the exception ends this operation.
            StringBuilder message = new StringBuilder();
            if (operationResult.getMessage() != null) {
                message.append(operationResult.getMessage());
            }
            for (IOperateInfo operateInfo : operationResult.getAllErrorOrValidateInfo()) {
                message.append(operateInfo.getMessage());
            }
            throw new KDBizException(message.toString());
        }
    }

}
