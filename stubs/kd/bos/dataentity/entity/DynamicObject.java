// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A data object: a property map plus its entity type. A reference holds a DynamicObject or a bare
 * id, an entry a DynamicObjectCollection.
 */
public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The property map itself, for the stand-in's store and launcher. */
    public Map<String, Object> getProperties() {
        return properties;
    }

    public boolean containsProperty(String key) {
        return properties.containsKey(key);
    }

    /** Takes a property, "x_id" (the id of reference x) or a path "x.y.z". */
    public Object get(String key) {
        // A key that matches nothing, including a name the entity type lacks, gives null in this
        // stub, unlike the platform, which throws for a property its type does not have.
        if (properties.containsKey(key)) {
            return properties.get(key);
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            String rest = key.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            return head != null && !(head instanceof Iterable) && "id".equals(rest) ? head : null;
        }
        if (key.endsWith("_id")) {
            Object ref = properties.get(key.substring(0, key.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        return null;
    }

    public void set(String key, Object value) {
        if (key.endsWith("_id") && !properties.containsKey(key)) {
            key = key.substring(0, key.length() - 3);
        }
        // Any key is stored as a new property here, while the platform's set accepts only
        // properties of the object's type.
        properties.put(key, value);
    }

    public Object getPkValue() {
        Object id = properties.get("id");
        return id instanceof Number ? (Object) ((Number) id).longValue() : id;
    }

    public long getLong(String key) {
        Object value = get(key);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value == null || "".equals(value) ? 0L : TypeUtils.castToLong(value);
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public String getString(String key) {
        Object value = get(key);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }

    public Date getDate(String key) {
        return TypeUtils.castToDate(get(key));
    }

    public LocaleString getLocaleString(String key) {
        Object value = get(key);
        return value == null ? null : new LocaleString(value.toString());
    }

    /** A bare id gives an object holding only that id. */
    public DynamicObject getDynamicObject(String key) {
        Object value = get(key);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        DynamicObject reference = new DynamicObject(new DynamicObjectType(key));
        reference.set("id", value);
        return reference;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object value = get(key);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection entries = new DynamicObjectCollection();
        properties.put(key, entries);
        return entries;
    }

    /** A deep copy, so that loaded objects never share state with the store. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        properties.forEach((key, value) -> copy.properties.put(key, copyValue(value)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection entries = value instanceof MulBasedataDynamicObjectCollection
                    ? new MulBasedataDynamicObjectCollection() : new DynamicObjectCollection();
            for (DynamicObject entry : (DynamicObjectCollection) value) {
                entries.add(entry.copy());
            }
            return entries;
        }
        return value;
    }
}
