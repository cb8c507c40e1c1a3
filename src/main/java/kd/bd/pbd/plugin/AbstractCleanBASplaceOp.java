/*
 * Trims leading and trailing whitespace from the name and number of each saved entity, plus any
 * extra string fields a subclass lists through extFields. onPreparePropertys asks for these fields
 * to be loaded, and beginOperationTransaction then trims them in place.
 */
package kd.bd.pbd.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractCleanBASplaceOp extends
						AbstractOperationServicePlugIn{
	@Override
    public void onPreparePropertys(PreparePropertysEventArgs e){
       List<String> keys = e.getFieldKeys();
       keys.add("name");
       keys.add("number");
       // extFields must not return null here, because addAll throws on a null collection.
       keys.addAll(extFields());
    }
	@Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e){
       DynamicObject[] dataEntities = e.getDataEntities();
       for(DynamicObject dataEntity : dataEntities){
           String name = dataEntity.getString("name");
           String number = dataEntity.getString("number");
           // StringUtils.trim keeps null as null, so a missing value stays null; for example "
           // A01 " becomes "A01".
           dataEntity.set("name", StringUtils.trim(name));
           dataEntity.set("number", StringUtils.trim(number));
           
           List<String> extFields = extFields();
           for(String extField : extFields){
               // Fields that are not on this entity, and values that are not strings such as
               // numbers or references, are left untouched.
               if(dataEntity.containsProperty(extField)){
                   Object value = dataEntity.get(extField);
                   if(value instanceof String){
                       String extFieldValue = dataEntity.getString(extField);
                       dataEntity.set(extField, StringUtils.trim(extFieldValue));
                   }
               }
           }
           
       }
       
    }
	
	public abstract List<String> extFields();
}
