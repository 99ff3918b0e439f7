/*
 * Stand-in for the platform's bill data model: one DynamicObject of an entity, new (with its
 * columns' defaults) or loaded. Setting a value converts it to the field's type as the platform's
 * model does (a reference from its id, a multi-select basedata field from its ids, text to the
 * type of the field's value) and tells the listener when the value changed. A flag column (one
 * character, default '0' or '1') is a check box: the model holds it as a Boolean.
 */
package kd.bos.mvc.bill;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.algo.Values;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;

public class BillModel implements IDataModel {
    /** The reference field of each row of a multi-select basedata field. */
    private static final String BASEDATA_ID = "fbasedataid";
    private static final DBRoute ROUTE = DBRoute.of("model");
    private final String entity;
    private final Consumer<PropertyChangedArgs> listener;
    private DynamicObject data;
    private boolean dataChanged;

    public BillModel(String entity, Consumer<PropertyChangedArgs> listener) {
        this.entity = entity;
        this.listener = listener;
    }

    public String getEntity() {
        return entity;
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    public void createNewData() {
        data = new DynamicObject(new DynamicObjectType(entity));
        EntitySql.fillDefaults(data, entity, EntitySql.table(entity), false);
        if (EntitySql.columns(EntitySql.table(entity)).contains("fuseorgid")) {
            // New base data (those with a use org) are created by the current org.
            data.set("org", ref(EntitySql.refEntity(entity, "org"), RequestContext.get().getOrgId()));
        }
        for (String entry : EntitySql.entries(entity)) {
            data.getDynamicObjectCollection(entry);
        }
        flags(data, EntitySql.table(entity));
    }

    /** Loads the stored entity; false when there is none with this id. */
    public boolean load(Object pk) {
        List<DynamicObject> found = EntitySql.load(entity, new QFilter[]{new QFilter("id", "=", pk)}, null);
        data = found.isEmpty() ? null : found.get(0);
        if (data != null) {
            flags(data, EntitySql.table(entity));
            for (String entry : EntitySql.entries(entity)) {
                data.getDynamicObjectCollection(entry).forEach(row -> flags(row, EntitySql.entryTable(entity, entry)));
            }
        }
        return data != null;
    }

    @Override
    public Object getValue(String name) {
        return data.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        set(data, entity, name, value, -1);
    }

    /** Sets a field of an entry row. */
    public void setValue(String entryName, String name, Object value, int row) {
        set(data.getDynamicObjectCollection(entryName).get(row), entity + "." + entryName, name, value, row);
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        for (String entry : EntitySql.entries(entity)) {
            DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
            if (rowIndex < rows.size() && rows.get(rowIndex).containsProperty(name)) {
                setValue(entry, name, value, rowIndex);
                return;
            }
        }
        throw new IllegalArgumentException("no entry row " + rowIndex + " with field " + name);
    }

    private void set(DynamicObject obj, String owner, String name, Object value, int rowIndex) {
        Object old = obj.get(name);
        String entryTable = EntitySql.entryTable(owner, name);
        if (entryTable != null) {
            DynamicObjectCollection rows = obj.getDynamicObjectCollection(name);
            rows.clear();
            for (Object id : ids(value)) {
                DynamicObject row = rows.addNew();
                EntitySql.fillDefaults(row, owner + "." + name, entryTable, true);
                row.set(BASEDATA_ID, ref(EntitySql.refEntity(owner + "." + name, BASEDATA_ID), id));
            }
        } else {
            String refEntity = EntitySql.refEntity(owner, name);
            obj.set(name, refEntity != null ? ref(refEntity, value) : convert(old, value));
            if (Objects.equals(pk(old), pk(obj.get(name)))) {
                return;
            }
        }
        dataChanged = true;
        listener.accept(new PropertyChangedArgs(new DynamicProperty(name), new ChangeData[]{new ChangeData(obj.get(name), rowIndex)}));
    }

    private static List<?> ids(Object value) {
        if (value instanceof Collection) {
            return List.copyOf((Collection<?>) value);
        }
        String text = value == null ? "" : value.toString().trim();
        return text.isEmpty() ? List.of() : Arrays.asList(text.split("\\s*,\\s*"));
    }

    private static DynamicObject ref(String refEntity, Object value) {
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        String text = value.toString().trim();
        if (text.isEmpty() || Long.parseLong(text) == 0L) {
            return null;
        }
        List<DynamicObject> found = EntitySql.load(refEntity, new QFilter[]{new QFilter("id", "=", Long.parseLong(text))}, null);
        if (!found.isEmpty()) {
            return found.get(0);
        }
        DynamicObject ref = new DynamicObject(new DynamicObjectType(refEntity));
        ref.set("id", Long.parseLong(text));
        return ref;
    }

    private static Object convert(Object old, Object value) {
        if (!(value instanceof String) || old == null || old instanceof String) {
            return value;
        }
        String text = ((String) value).trim();
        if (old instanceof Boolean) {
            return "1".equals(text) || Boolean.parseBoolean(text);
        }
        if (old instanceof BigDecimal) {
            return new BigDecimal(text);
        }
        if (old instanceof Long) {
            return Long.valueOf(text);
        }
        if (old instanceof Integer) {
            return Integer.valueOf(text);
        }
        if (old instanceof Date) {
            return Timestamp.valueOf(LocalDate.parse(text).atStartOfDay());
        }
        return value;
    }

    /** Turns the values of the table's flag columns into Booleans. */
    private static void flags(DynamicObject obj, String table) {
        List<String> fields = DB.query(ROUTE, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?"
                + " AND DATA_TYPE = 'CHARACTER' AND CHARACTER_MAXIMUM_LENGTH = 1 AND COLUMN_DEFAULT IN ('''0''', '''1''')",
                new Object[]{table.toUpperCase(Locale.ROOT)}, rs -> {
                    List<String> names = new ArrayList<>();
                    while (rs.next()) {
                        names.add(rs.getString(1).substring(1).toLowerCase(Locale.ROOT));
                    }
                    return names;
                });
        for (String field : fields) {
            if (obj.containsProperty(field)) {
                obj.set(field, Values.toBoolean(obj.get(field)));
            }
        }
    }

    private static Object pk(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryName, int rowCount) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entryName);
        int[] indexes = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            DynamicObject row = rows.addNew();
            EntitySql.fillDefaults(row, entity + "." + entryName, EntitySql.entryTable(entity, entryName), true);
            flags(row, EntitySql.entryTable(entity, entryName));
            indexes[i] = rows.size() - 1;
        }
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryName) {
        data.getDynamicObjectCollection(entryName).clear();
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}
