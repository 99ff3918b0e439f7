/* Stand-in for the platform's business-data service: loads whole entities through the stand-in ORM. */
package kd.bos.servicehelper;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    /** The entities that pass the filters, by id; the stand-in has no cache and always reads the tables. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return loadFromCache(entityName, null, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject obj : EntitySql.load(entityName, filters, null)) {
            map.put(obj.getPkValue(), obj);
        }
        return map;
    }

    /** The entities of the given ids that exist, by id. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pkIds, String entityName) {
        return loadFromCache(entityName, new QFilter[]{new QFilter("id", "in", pkIds)});
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> list = EntitySql.load(entityName, filters, null);
        return list.toArray(new DynamicObject[0]);
    }

    /** The first entity that passes the filters, or null. */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> list = EntitySql.load(entityName, filters, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        List<DynamicObject> list = EntitySql.load(entityName, new QFilter[]{new QFilter("id", "=", pk)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The entity of the id with only the selected properties (and its id), as the platform loads them. */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        List<DynamicObject> list = EntitySql.load(entityName, new QFilter[]{new QFilter("id", "=", pk)}, null);
        return list.isEmpty() ? null : selected(list.get(0), entityName, selectProperties);
    }

    /** A selected property is kept by its first segment; one the load named otherwise is read by its own name. */
    private static DynamicObject selected(DynamicObject obj, String entityName, String selectProperties) {
        DynamicObject result = new DynamicObject(new DynamicObjectType(entityName));
        result.set("id", obj.getPkValue());
        for (String path : EntitySql.splitTop(selectProperties)) {
            String name = path.split("\\.")[0].trim();
            if (obj.containsProperty(name)) {
                result.set(name, obj.get(name));
            } else if (!"id".equals(name)) {
                DataSet ds = EntitySql.query(entityName, name, new QFilter[]{new QFilter("id", "=", obj.getPkValue())}, null, 0);
                result.set(name, ds.hasNext() ? ds.next().get(0) : null);
            }
        }
        return result;
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        List<DynamicObject> list = EntitySql.load(entityName, filters, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingleFromCache(entityName, filters);
    }

    /** The stored entity of this id, whole, or null. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        List<DynamicObject> list = EntitySql.load(entityName, new QFilter[]{new QFilter("id", "=", pk)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The stored entity of this id with only the selected properties (and its id), or null; a path
     * such as "b_entry.b_app" selects its entry.
     */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        DynamicObject whole = loadSingle(pk, entityName);
        if (whole == null) {
            return null;
        }
        Set<String> selected = new HashSet<>();
        selected.add("id");
        for (String field : selectProperties.split(",")) {
            selected.add(field.trim().split("\\.")[0].toLowerCase(Locale.ROOT));
        }
        DynamicObject obj = new DynamicObject(new DynamicObjectType(entityName));
        for (DynamicProperty p : whole.getDynamicObjectType().getProperties()) {
            if (selected.contains(p.getName().toLowerCase(Locale.ROOT))) {
                obj.getDynamicObjectType().addProperty(p instanceof BasedataProp
                        ? new BasedataProp(p.getName()) : new DynamicProperty(p.getName()));
                obj.set(p.getName(), whole.get(p.getName()));
            }
        }
        return obj;
    }
}
