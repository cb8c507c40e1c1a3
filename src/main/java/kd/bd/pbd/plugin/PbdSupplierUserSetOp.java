/*
 * Before the operation transaction, sets isstaff to "1" on every entity that passed validation,
 * after onPreparePropertys has made sure id, masterid, name and isstaff are loaded.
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

public class PbdSupplierUserSetOp extends AbstractOperationServicePlugIn {

    private static Log log = LogFactory.getLog(PbdSupplierUserSetOp.class);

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
        // Only entities that passed validation are touched; invalid ones keep their isstaff value.
        List<ExtendedDataEntity> validExtDataEntities = e.getValidExtDataEntities();
        for (ExtendedDataEntity extendedDataEntity : validExtDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            dataEntity.set("isstaff", "1");
        }
    }
}
