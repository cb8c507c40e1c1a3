// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

import standin.Main;

public class SerializationUtils {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(Main.plain(value));
    }
}
