// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class DeleteServiceHelper {

    /** Deletes the objects that meet the filters and gives their number. */
    public static int delete(String entity, QFilter[] filters) {
        int deleted = 0;
        for (DynamicObject object : Store.find(entity, filters)) {
            Store.delete(entity, object.getPkValue());
            deleted++;
        }
        return deleted;
    }
}
