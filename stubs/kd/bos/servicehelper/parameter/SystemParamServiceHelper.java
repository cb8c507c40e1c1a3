// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.servicehelper.parameter;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.param.AppParam;

/** Returns the app parameters the launcher was given. */
public class SystemParamServiceHelper {

    private static Map<String, Object> parameters = new LinkedHashMap<>();

    public static void setParameters(Map<String, Object> parameters) {
        SystemParamServiceHelper.parameters = parameters;
    }

    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        return parameters;
    }
}
