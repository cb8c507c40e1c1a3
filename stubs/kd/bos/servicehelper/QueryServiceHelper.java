// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * Flat rows of just the selected fields: a reference gives its id, a path its value, and a field
 * inside an entry collection one row per entry.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        List<String> keys = new ArrayList<>();
        for (String field : fields.split(",")) {
            keys.add(field.trim());
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject object : Store.find(entity, filters)) {
            String entryKey = null;
            for (String key : keys) {
                int dot = key.indexOf('.');
                if (dot > 0 && object.get(key.substring(0, dot)) instanceof DynamicObjectCollection) {
                    entryKey = key.substring(0, dot);
                    break;
                }
            }
            List<DynamicObject> entries = entryKey == null
                    ? Collections.singletonList(null) : object.getDynamicObjectCollection(entryKey);
            for (DynamicObject entry : entries) {
                DynamicObject row = new DynamicObject(object.getDataEntityType());
                for (String key : keys) {
                    Object value = entry != null && key.startsWith(entryKey + ".")
                            ? entry.get(key.substring(entryKey.length() + 1)) : object.get(key);
                    row.getProperties().put(key, value instanceof DynamicObject
                            ? ((DynamicObject) value).getPkValue() : value);
                }
                rows.add(row);
            }
        }
        if (orderBy != null) {
            // The stub sorts ascending by the value of one field named by the whole orderBy
            // string. The platform takes orderBy as an SQL order clause, such as "number desc",
            // which this stub does not parse.
            rows.sort(Comparator.comparing(row -> row.get(orderBy), QueryServiceHelper::compare));
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters,
                                       String orderBy) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject object : query(entity, fields, filters, orderBy)) {
            Map<String, Object> values = new LinkedHashMap<>();
            object.getProperties().forEach((key, value) -> values.put(key.toUpperCase(), value));
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }

    private static int compare(Object left, Object right) {
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        return left.toString().compareTo(right.toString());
    }
}
