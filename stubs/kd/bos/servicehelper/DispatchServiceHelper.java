// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.servicehelper;

import java.lang.reflect.Method;

/** Calls the method of the stand-in service standin.SERVICE; cloud and app are not needed. */
public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... params) {
        try {
            for (Method method : Class.forName("standin." + serviceName).getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                    return method.invoke(null, params);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("service " + serviceName + " failed: " + e, e);
        }
        throw new IllegalStateException("no service method " + serviceName + "." + methodName);
    }
}
