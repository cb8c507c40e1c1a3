// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class BaseDataServiceHelper {

    /** The base data an org may use: that it created, or that is assigned to it. */
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg", "=", orgId).or(new QFilter("useorg", "=", orgId));
    }

    /** The control strategy of the stored bos_org. */
    public static String getBdCtrlStrgy(String entity, String orgId) {
        DynamicObject org = Store.get("bos_org", orgId);
        return org == null ? null : org.getString("ctrlstrategy");
    }
}
