// Stand-in of the host platform: its data store, in memory.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Objects by entity and id. Saving an object without id gives it a new unique long id; load
 * returns copies, so only save changes the store.
 */
public class Store {

    private static final Map<String, Map<String, DynamicObject>> ENTITIES = new TreeMap<>();
    private static long lastId = 100000000L;

    public static void reset() {
        ENTITIES.clear();
        lastId = 100000000L;
    }

    /** Gives the object an id when it has none. */
    public static void assignId(DynamicObject object) {
        Object id = object.getPkValue();
        if (id == null || "".equals(id) || Long.valueOf(0L).equals(id)) {
            object.set("id", nextId());
        }
    }

    /** A new unique long id. */
    public static long nextId() {
        return ++lastId;
    }

    public static void save(DynamicObject object) {
        assignId(object);
        table(object.getDataEntityType().getName()).put(QFilter.key(object.getPkValue()), object.copy());
    }

    public static DynamicObject get(String entity, Object pk) {
        DynamicObject object = pk == null ? null : table(entity).get(QFilter.key(pk));
        return object == null ? null : object.copy();
    }

    /** Copies of the objects of the entity that meet every filter. */
    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject object : table(entity).values()) {
            if (QFilter.test(object, filters)) {
                found.add(object.copy());
            }
        }
        return found;
    }

    public static void delete(String entity, Object pk) {
        table(entity).remove(QFilter.key(pk));
    }

    public static Map<String, Map<String, DynamicObject>> entities() {
        return ENTITIES;
    }

    private static Map<String, DynamicObject> table(String entity) {
        return ENTITIES.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }
}
