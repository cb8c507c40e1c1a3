// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.kdtx.sdk.ext.consumer;

import kd.bos.kdtx.common.CommonParam;

/** The stand-in has no EC service (ECServiceSwitch.isOpened() is false), so nothing reaches here. */
public class ECServiceHelper {

    public static Object execute(String bizKey, String method, String cloud, String app, String service,
                                 CommonParam param) {
        throw new UnsupportedOperationException("no EC service in the stand-in");
    }
}
