/*
 * When qualification types are saved, copies each type's name to every bd_qualification_config
 * whose qfttype points at it, inside the operation transaction.
 */
package kd.bd.pbd.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PbdQuaTypeModifyNameOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            long id = dataEntity.getLong("id");
            String name = dataEntity.getString("name");
            // Types with a null name are skipped. Otherwise the linked configs are loaded with
            // only id and name, renamed, and saved in one call per type.
            if(name != null){
                DynamicObject[] configData = BusinessDataServiceHelper.load("bd_qualification_config", "id,name", new QFilter[]{new QFilter("qfttype", "=", id)});
                for (DynamicObject configDatum : configData) {
                    configDatum.set("name",name);
                }
                SaveServiceHelper.save(configData);
            }
        }
    }

}
