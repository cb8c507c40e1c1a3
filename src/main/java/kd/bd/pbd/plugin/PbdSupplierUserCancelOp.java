/*
 * Clears the staff flag as an operation service plugin. onPreparePropertys asks for id, masterid,
 * name and isstaff to be loaded. beforeExecuteOperationTransaction then sets isstaff to "0" on
 * every entity that passed validation.
 */
package kd.bd.pbd.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class PbdSupplierUserCancelOp extends AbstractOperationServicePlugIn{
    private static Log log = LogFactory.getLog(PbdSupplierUserCancelOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("id");
        fieldKeys.add("masterid");
        fieldKeys.add("name");
        fieldKeys.add("isstaff");


    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // 从e中获取验证成功的数据包
        List<ExtendedDataEntity> validExtDataEntities = e.getValidExtDataEntities();
        for(ExtendedDataEntity extendedDataEntity : validExtDataEntities) {
            // 从数据包中获取DynamicObject
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // Only entities in the valid list change here; entities that failed validation keep
            // their current flag.
            dataEntity.set("isstaff","0");
        }

    }
}
