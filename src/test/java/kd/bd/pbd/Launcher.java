package kd.bd.pbd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import standin.Main;

/**
 * Runs one job through the launcher's entry, as the README's start command does. Inputs may use
 * single quotes.
 */
final class Launcher {

    private Launcher() {
    }

    static JSONObject run(String entity, String operation, String input) throws Exception {
        return JSON.parseObject(Main.run(entity, operation, input));
    }

    /** The stored objects of an entity, in the order they were stored. */
    static JSONArray data(JSONObject output, String entity) {
        JSONArray objects = output.getJSONObject("data").getJSONArray(entity);
        return objects == null ? new JSONArray() : objects;
    }

    static JSONObject stored(JSONObject output, String entity, long id) {
        for (Object object : data(output, entity)) {
            if (((JSONObject) object).getLongValue("id") == id) {
                return (JSONObject) object;
            }
        }
        return null;
    }

    static JSONArray errors(JSONObject output) {
        return output.getJSONObject("result").getJSONArray("errors");
    }

    static boolean success(JSONObject output) {
        return output.getJSONObject("result").getBooleanValue("success");
    }

    /** The messages of each row of the import log, by row number. */
    static String log(JSONObject result) {
        StringBuilder log = new StringBuilder();
        for (Object entry : result.getJSONArray("log")) {
            log.append(((JSONObject) entry).getString("row")).append(' ')
                    .append(((JSONObject) entry).getString("message")).append('\n');
        }
        return log.toString();
    }
}
