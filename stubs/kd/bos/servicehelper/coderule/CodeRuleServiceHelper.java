// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;

/** Numbers are the entity key and a running number. */
public class CodeRuleServiceHelper {

    private static int last;

    public static String getNumber(String entity, DynamicObject data, String orgId) {
        return entity + "-" + String.format("%06d", ++last);
    }
}
