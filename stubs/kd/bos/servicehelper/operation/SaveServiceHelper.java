// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Store;

public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            Store.save(dataEntity);
        }
    }

    public static void save(DynamicObjectType type, DynamicObject[] dataEntities) {
        save(dataEntities);
    }
}
