/*
 * Just before the audit transaction runs, stamps each entity that passed validation with the
 * current user as auditor and the current time as audit date. onPreparePropertys makes sure both
 * fields are loaded so they can be set.
 */
package kd.bd.pbd.plugin;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

public  class BasedataAuditOp extends AbstractOperationServicePlugIn{
	@Override
    public void onPreparePropertys(PreparePropertysEventArgs e){
        super.onPreparePropertys(e);
        e.getFieldKeys().add("auditor");
        e.getFieldKeys().add("auditdate");
        
    }
	
	@Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e){
        super.beforeExecuteOperationTransaction(e);
        List<ExtendedDataEntity> validExtDataEntities = e.getValidExtDataEntities();      
        // The user is loaded once, from cache, so every entity in the batch gets the same auditor
        // object.
        DynamicObject user =BusinessDataServiceHelper.loadSingleFromCache(RequestContext.get().getCurrUserId(), "bos_user");
        for(ExtendedDataEntity extendedDataEntity: validExtDataEntities){
    		DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
    		dynamicObject.set("auditor", user);
    		// now() is read for each entity, so the times may differ slightly within one batch.
    		dynamicObject.set("auditdate", TimeServiceHelper.now());
    	}
    }
}
