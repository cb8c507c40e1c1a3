// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.algo;

import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.util.TypeUtils;

/** One row of a DataSet; columns are found by name in any case. */
public class Row {

    private final Map<String, Object> values;

    /** The keys of values must be upper case. */
    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String column) {
        return values.get(column.toUpperCase());
    }

    public Long getLong(String column) {
        Object value = get(column);
        return value == null ? 0L : TypeUtils.castToLong(value);
    }

    public Boolean getBoolean(String column) {
        Object value = get(column);
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public String getString(String column) {
        Object value = get(column);
        return value == null ? null : value.toString();
    }

    public Date getDate(String column) {
        return TypeUtils.castToDate(get(column));
    }
}
