/*
 * Clears the auditor and audit date when an audit is reversed, undoing what the audit plugin sets.
 */
package kd.bd.pbd.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

public class BasedataUnAuditOp extends AbstractOperationServicePlugIn{
	@Override
    public void onPreparePropertys(PreparePropertysEventArgs e){
        e.getFieldKeys().add("auditor");
        e.getFieldKeys().add("auditdate");
    } 
	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
		DynamicObject[] dataEntities = e.getDataEntities();
    	// Every data entity is cleared here, not only those that passed validation as on the audit
    	// side.
    	for(DynamicObject obj : dataEntities) {
    		obj.set("auditor", null);
    		obj.set("auditdate", null);
    	}
	}
}
