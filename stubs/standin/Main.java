// Stand-in of the host platform: the launcher, which does the host's part for one run.
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * Stores the input's data, runs one entity operation or import through the plug-ins registered
 * for it, and prints the result and the data as JSON:
 * {@code mvn -q compile exec:java -Dexec.args="ENTITY OPERATION INPUT.json"}.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: ENTITY OPERATION INPUT.json");
            System.exit(2);
        }
        String input = new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8);
        System.out.println(run(args[0], args[1], input));
    }

    /** One run, from the input JSON to the output JSON. */
    public static String run(String entity, String operation, String input) throws Exception {
        JSONObject in = JSON.parseObject(input == null || input.trim().isEmpty() ? "{}" : input,
                Feature.OrderedField);
        Store.reset();
        DB.reset();
        RequestContext.get().setUserId(in.getLongValue("user"));
        RequestContext.get().setOrgId(in.containsKey("org") ? in.getLongValue("org") : 100000L);
        JSONObject params = in.containsKey("params") ? in.getJSONObject("params") : new JSONObject();
        SystemParamServiceHelper.setParameters((Map<String, Object>) plain(params));
        JSONObject data = in.getJSONObject("data");
        for (String key : data == null ? new ArrayList<String>() : data.keySet()) {
            for (Object object : data.getJSONArray(key)) {
                Store.save(toObject(key, (Map<String, Object>) object));
            }
        }
        try (Statement statement = DB.connection().createStatement()) {
            for (Object sql : in.containsKey("sql") ? in.getJSONArray("sql") : new ArrayList<>()) {
                statement.execute(sql.toString());
            }
        }
        List<Object> rows = in.containsKey("rows") ? in.getJSONArray("rows") : new ArrayList<>();
        Map<String, Object> option = in.containsKey("option") ? in.getJSONObject("option") : new JSONObject();

        Map<String, Object> out = new LinkedHashMap<>();
        if ("import".equals(operation)) {
            List<JSONObject> importRows = new ArrayList<>();
            rows.forEach(row -> importRows.add((JSONObject) row));
            out.put("result", Importer.run(entity, importRows, option));
        } else {
            OperateOption operateOption = OperateOption.create();
            option.forEach((name, value) -> operateOption.setVariableValue(name, String.valueOf(value)));
            List<Object> objects = new ArrayList<>();
            for (Object row : rows) {
                objects.add(row instanceof Map ? toObject(entity, (Map<String, Object>) row) : row);
            }
            OperationResult result = OperationServiceHelper.executeOperate(operation, entity, objects.toArray(),
                    operateOption);
            Map<String, Object> operationResult = new LinkedHashMap<>();
            operationResult.put("success", result.isSuccess());
            operationResult.put("message", result.getMessage());
            List<String> errors = new ArrayList<>();
            for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
                errors.add(info.getMessage());
            }
            operationResult.put("errors", errors);
            operationResult.put("successPkIds", result.getSuccessPkIds());
            out.put("result", operationResult);
        }
        Map<String, Object> stored = new LinkedHashMap<>();
        Store.entities().forEach((key, objects) -> {
            if (!objects.isEmpty()) {
                stored.put(key, plain(objects.values()));
            }
        });
        out.put("data", stored);
        out.put("tables", tables());
        return JSON.toJSONString(out, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteDateUseDateFormat, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** A JSON object as a DynamicObject: a nested object is a reference, an array of objects entries. */
    public static DynamicObject toObject(String entity, Map<String, Object> json) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        json.forEach((key, value) -> object.set(key, toValue(key, value)));
        return object;
    }

    private static Object toValue(String key, Object value) {
        if (value instanceof Map) {
            return toObject(key, (Map<String, Object>) value);
        }
        if (value instanceof Collection && ((Collection<?>) value).stream().allMatch(item -> item instanceof Map)) {
            DynamicObjectCollection entries = new DynamicObjectCollection();
            ((Collection<?>) value).forEach(item -> entries.add(toObject(key, (Map<String, Object>) item)));
            return entries;
        }
        return value instanceof Integer ? (Object) ((Integer) value).longValue() : value;
    }

    /** Plain java maps and lists, from DynamicObjects and JSON alike. */
    public static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getProperties();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> map.put(String.valueOf(key), plain(item)));
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(item -> list.add(plain(item)));
            return list;
        }
        return value;
    }

    /** The rows of every non-empty table. */
    private static Map<String, Object> tables() throws Exception {
        Map<String, Object> tables = new LinkedHashMap<>();
        Connection connection = DB.connection();
        List<String> names = new ArrayList<>();
        try (Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(
                     "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' ORDER BY TABLE_NAME")) {
            while (resultSet.next()) {
                names.add(resultSet.getString(1));
            }
        }
        for (String name : names) {
            List<Map<String, Object>> rows = new ArrayList<>();
            DB.queryDataSet("tables", null, "SELECT * FROM " + name, null)
                    .forEach(row -> rows.add(row.getValues()));
            if (!rows.isEmpty()) {
                tables.put(name, rows);
            }
        }
        return tables;
    }
}
