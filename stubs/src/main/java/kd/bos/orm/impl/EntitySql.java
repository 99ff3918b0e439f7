/*
 * Stand-in for the platform's ORM: reads and writes entities on the tables the project's SQL uses.
 * Entity "gl_x" is table "t_gl_x"; field "x" is column "fx"; reference "org" is "forgid"; "id" is
 * "fid"; an entry is its own table keyed by "fentryid" with "fid" pointing at the header. The file
 * entity-map.properties holds what this convention can't give:
 *   ENTITY.table=TABLE, ENTITY.FIELD=REFERENCED_ENTITY, ENTITY.ENTRY=entry:TABLE,
 *   ENTITY.ENTRY.FIELD=REFERENCED_ENTITY, ENTITY[.ENTRY].FIELD=column:COLUMN,
 *   ENTITY.FIELD=REFERENCED_ENTITY@COLUMN (a reference held in another column than "fxid").
 */
package kd.bos.orm.impl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

public final class EntitySql {
    private static final Properties MAP = new Properties();
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("and", "or", "not", "null", "is", "as",
            "case", "when", "then", "else", "end", "in", "like", "between", "asc", "desc", "distinct", "true", "false"));
    private static final Pattern TOKEN = Pattern.compile("'[^']*'|\"[^\"]*\"|[A-Za-z_][A-Za-z0-9_]*(?:\\.[A-Za-z_][A-Za-z0-9_]*)*(\\s*\\()?");
    private static final Pattern ALIAS = Pattern.compile("(?is)^(.+?)\\s+(?:as\\s+)?([A-Za-z_][A-Za-z0-9_]*)$");
    private static final DBRoute ROUTE = DBRoute.of("orm");

    static {
        try (InputStream in = EntitySql.class.getClassLoader().getResourceAsStream("entity-map.properties")) {
            if (in != null) {
                MAP.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final String entity;
    private final StringBuilder joins = new StringBuilder();
    private final Map<String, String> aliases = new HashMap<>();
    private List<Object> params = new ArrayList<>();
    private final List<Object> joinParams = new ArrayList<>();
    private final Map<String, String> joinedEntities = new HashMap<>();

    public EntitySql(String entity) {
        this.entity = entity;
    }

    public static String table(String entity) {
        return MAP.getProperty(entity + ".table", "t_" + entity);
    }

    private static String mapped(String owner, String field) {
        return MAP.getProperty(owner + "." + field);
    }

    private static boolean isEntry(String owner, String field) {
        String m = mapped(owner, field);
        return m != null && m.startsWith("entry:");
    }

    private static boolean isRef(String owner, String field) {
        String m = mapped(owner, field);
        return m != null && !m.startsWith("entry:") && !m.startsWith("column:") && !field.equals("table");
    }

    /** The names of the entries of an entity. */
    private static List<String> entryFields(String entity) {
        List<String> fields = new ArrayList<>();
        for (String prop : MAP.stringPropertyNames()) {
            String field = prop.startsWith(entity + ".") ? prop.substring(entity.length() + 1) : "";
            if (!field.isEmpty() && !field.contains(".") && isEntry(entity, field)) {
                fields.add(field);
            }
        }
        return fields;
    }

    /** The column of a plain or reference field: "fx", "fxid", or the column the map names. */
    private static String fieldColumn(String owner, String field) {
        String m = mapped(owner, field);
        if (m != null && m.startsWith("column:")) {
            return m.substring(7).toLowerCase(Locale.ROOT);
        }
        if (m != null && m.contains("@")) {
            return m.substring(m.indexOf('@') + 1).toLowerCase(Locale.ROOT);
        }
        return "f" + field.toLowerCase(Locale.ROOT) + (isRef(owner, field) ? "id" : "");
    }

    /** The field of a column: the one the map names for it, else by the convention. */
    private static String columnField(String owner, String column) {
        for (String prop : MAP.stringPropertyNames()) {
            if (prop.startsWith(owner + ".") && MAP.getProperty(prop).equalsIgnoreCase("column:" + column)
                    && !prop.substring(owner.length() + 1).contains(".")) {
                return prop.substring(owner.length() + 1);
            }
        }
        return column.substring(1);
    }

    /** The SQL column of a field path such as "org.number" or "entries.account.masterid". */
    public String column(String path) {
        String[] segs = path.trim().split("\\.");
        String alias = "t0";
        String owner = entity;
        boolean inEntry = false;
        StringBuilder prefix = new StringBuilder();
        int first = 0;
        if (segs.length > 1 && joinedEntities.containsKey(segs[0])) {
            // A field of an entity joined by a join filter: "entity.field".
            owner = joinedEntities.get(segs[0]);
            alias = aliases.get(segs[0] + ".");
            prefix.append(segs[0]).append('.');
            first = 1;
        }
        for (int i = first; i < segs.length - 1; i++) {
            String seg = segs[i];
            prefix.append(seg).append('.');
            String m = mapped(owner, seg);
            String from = alias;
            if (m != null && m.startsWith("entry:")) {
                alias = aliases.computeIfAbsent(prefix.toString(), k -> join(m.substring(6), "fid", from + ".fid"));
                owner = owner + "." + seg;
                inEntry = true;
            } else {
                if (m == null) {
                    throw new IllegalArgumentException("entity " + owner + " has no reference " + seg);
                }
                // "REF_ENTITY@COLUMN" names the column that holds the reference when it is not "fxid".
                String ref = m.contains("@") ? m.substring(0, m.indexOf('@')) : m;
                String on = from + "." + (m.contains("@") ? m.substring(m.indexOf('@') + 1) : "f" + seg + "id");
                alias = aliases.computeIfAbsent(prefix.toString(), k -> join(table(ref), "fid", on));
                owner = ref;
                inEntry = false;
            }
        }
        String last = segs[segs.length - 1];
        if ("id".equalsIgnoreCase(last)) {
            return alias + (inEntry ? ".fentryid" : ".fid");
        }
        return alias + "." + fieldColumn(owner, last);
    }

    private String join(String table, String column, String on) {
        String alias = "t" + (aliases.size() + 1);
        joins.append(" LEFT JOIN ").append(table).append(' ').append(alias)
                .append(" ON ").append(alias).append('.').append(column).append(" = ").append(on);
        return alias;
    }

    /** Turns each field path in an expression into its column; literals, functions and keywords stay. */
    public String expr(String expression) {
        Matcher m = TOKEN.matcher(expression);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String token = m.group();
            String replacement = token;
            if (!token.startsWith("'") && !token.startsWith("\"") && m.group(1) == null
                    && !KEYWORDS.contains(token.toLowerCase(Locale.ROOT))) {
                replacement = column(token);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Splits at the commas that stand outside brackets and quotes. */
    public static List<String> splitTop(String list) {
        List<String> items = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                items.add(list.substring(start, i).trim());
                start = i + 1;
            }
        }
        if (list.substring(start).trim().length() > 0) {
            items.add(list.substring(start).trim());
        }
        return items;
    }

    public String where(QFilter[] filters) {
        List<String> parts = new ArrayList<>();
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    parts.add(filter(f));
                }
            }
        }
        return parts.isEmpty() ? "" : " WHERE " + String.join(" AND ", parts);
    }

    private String filter(QFilter f) {
        String sql = condition(f);
        for (Object[] nest : f.getNests()) {
            sql = "(" + sql + " " + nest[0] + " " + filter((QFilter) nest[1]) + ")";
        }
        return sql;
    }

    private String condition(QFilter f) {
        if (f.isJoin()) {
            return joinFilter(f);
        }
        String col = expr(f.getProperty());
        String cp = f.getCP();
        switch (cp) {
            case "in":
            case "not in": {
                List<Object> values = values(f.getValue());
                if (values.isEmpty()) {
                    return "in".equals(cp) ? "1 = 0" : "1 = 1";
                }
                values.forEach(v -> params.add(param(v)));
                return col + " " + cp + " (" + String.join(",", java.util.Collections.nCopies(values.size(), "?")) + ")";
            }
            case "is null":
            case "is not null":
                return col + " " + cp;
            case "ftlike":
            case "like":
            case "not like":
                params.add(param(f.getValue()));
                return col + ("ftlike".equals(cp) ? " like" : " " + cp) + " ?";
            default:
                if (f.isExpressValue()) {
                    return col + " " + ("!=".equals(cp) ? "<>" : cp) + " " + expr((String) f.getValue());
                }
                params.add(param(f.getValue()));
                return col + " " + ("!=".equals(cp) ? "<>" : cp) + " ?";
        }
    }

    /** Joins the entity of a join filter on its join property; its own filter goes into the ON clause. */
    private String joinFilter(QFilter f) {
        String left = column(f.getProperty());
        String entityName = f.getJoinEntity();
        String alias = "t" + (aliases.size() + 1);
        aliases.put(entityName + ".", alias);
        joinedEntities.put(entityName, entityName);
        String on = alias + ".f" + f.getJoinProperty().toLowerCase(Locale.ROOT) + " = " + left;
        if (f.getJoinFilter() != null) {
            List<Object> saved = params;
            params = joinParams;
            on += " AND " + filter(f.getJoinFilter());
            params = saved;
        }
        joins.append(f.getJoinHint() == kd.bos.orm.ORMHint.JoinHint.INNER ? " INNER JOIN " : " LEFT JOIN ")
                .append(table(entityName)).append(' ').append(alias).append(" ON ").append(on);
        return "1 = 1";
    }

    private static List<Object> values(Object value) {
        List<Object> values = new ArrayList<>();
        if (value instanceof Collection) {
            values.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                values.add(Array.get(value, i));
            }
        } else {
            values.add(value);
        }
        return values;
    }

    /** A Java value as the database stores it: a reference by its id, a flag as '1' or '0'. */
    public static Object param(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        return v;
    }

    public String orderBy(String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return "";
        }
        List<String> items = new ArrayList<>();
        for (String item : splitTop(orderBy)) {
            items.add(expr(item));
        }
        return " ORDER BY " + String.join(",", items);
    }

    /** Runs a query of field paths; the result's fields are named as the select list names them. */
    public static DataSet query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        EntitySql q = new EntitySql(entity);
        List<String> names = new ArrayList<>();
        List<String> cols = new ArrayList<>();
        for (String item : splitTop(selectFields)) {
            Matcher m = ALIAS.matcher(item);
            if (m.matches() && !KEYWORDS.contains(m.group(2).toLowerCase(Locale.ROOT))) {
                names.add(m.group(2));
                cols.add(q.expr(m.group(1)));
            } else {
                names.add(item);
                cols.add(q.expr(item));
            }
        }
        StringBuilder select = new StringBuilder();
        for (int i = 0; i < cols.size(); i++) {
            select.append(i == 0 ? "" : ",").append(cols.get(i)).append(" AS C").append(i);
        }
        String where = q.where(filters);
        // The order-by may add joins, so it is worked out before the joins are written.
        String order = q.orderBy(orderBy);
        String sql = "SELECT " + select + " FROM " + table(entity) + " t0" + q.joins + where + order
                + (top > 0 ? " LIMIT " + top : "");
        List<Object> allParams = new ArrayList<>(q.joinParams);
        allParams.addAll(q.params);
        DataSet raw = DB.queryDataSet("orm", ROUTE, sql, allParams.toArray());
        List<Object[]> rows = new ArrayList<>();
        raw.forEach(r -> {
            Object[] values = new Object[names.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = r.get(i);
            }
            rows.add(values);
        });
        return new DataSet(new RowMeta(names), rows);
    }

    public static DynamicObjectCollection toCollection(String entity, DataSet ds) {
        DynamicObjectType type = new DynamicObjectType(entity);
        DynamicObjectCollection col = new DynamicObjectCollection(type, null);
        String[] names = ds.getRowMeta().getFieldNames();
        ds.forEach(r -> {
            DynamicObject obj = col.addNew();
            for (int i = 0; i < names.length; i++) {
                obj.set(names[i], r.get(i));
            }
        });
        return col;
    }

    /** Loads whole entities, with their entries and references, that pass the filters. */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy) {
        DataSet ids = query(entity, "id", filters, orderBy, 0);
        List<DynamicObject> result = new ArrayList<>();
        Set<Object> seen = new HashSet<>();
        Map<String, DynamicObject> cache = new HashMap<>();
        ids.forEach(r -> {
            if (seen.add(r.get(0))) {
                result.add(loadOne(entity, r.getLong(0), 2, cache));
            }
        });
        return result;
    }

    private static DynamicObject loadOne(String entity, long id, int depth, Map<String, DynamicObject> cache) {
        String key = entity + "#" + id;
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        DynamicObject obj = new DynamicObject(new DynamicObjectType(entity));
        cache.put(key, obj);
        DataSet ds = columns(table(entity)).isEmpty() ? null
                : DB.queryDataSet("orm", ROUTE, "SELECT * FROM " + table(entity) + " WHERE fid = ?", new Object[]{id});
        if (ds == null) {
            // An entity the stand-in keeps no table for is its id alone.
            obj.set("id", id);
            return obj;
        }
        if (!ds.hasNext()) {
            // A reference whose row does not exist loads as null, as the platform loads it.
            cache.put(key, null);
            return null;
        }
        obj.getDataEntityState().setFromDatabase(true);
        fill(obj, entity, ds, false, depth, cache);
        for (String field : entryFields(entity)) {
            String entryTable = mapped(entity, field).substring(6);
            DynamicObjectType itemType = entryType(entity + "." + field, entryTable);
            obj.getDynamicObjectType().addProperty(new kd.bos.entity.property.EntryProp(field, itemType));
            obj.set(field, new DynamicObjectCollection(itemType, obj));
            DynamicObjectCollection rows = obj.getDynamicObjectCollection(field);
            DataSet es = DB.queryDataSet("orm", ROUTE, "SELECT * FROM " + entryTable + " WHERE fid = ? ORDER BY "
                    + (columns(entryTable).contains("fseq") ? "fseq," : "") + "fentryid", new Object[]{id});
            while (es.hasNext()) {
                fill(rows.addNew(), entity + "." + field, es, true, depth, cache);
            }
        }
        obj.getDataEntityState().setDirty(false);
        return obj;
    }

    private static void fill(DynamicObject obj, String owner, DataSet ds, boolean entry, int depth, Map<String, DynamicObject> cache) {
        String[] cols = ds.getRowMeta().getFieldNames();
        kd.bos.algo.Row row = ds.next();
        for (int i = 0; i < cols.length; i++) {
            String col = cols[i];
            Object value = row.get(i);
            if (entry && "fid".equals(col)) {
                continue;
            }
            if ("fid".equals(col) || (entry && "fentryid".equals(col))) {
                obj.set("id", value);
                continue;
            }
            String field = columnField(owner, col);
            if (col.endsWith("id") && isRef(owner, field.substring(0, field.length() - 2))) {
                field = field.substring(0, field.length() - 2);
                long refId = value == null ? 0L : ((Number) value).longValue();
                String refEntity = mapped(owner, field);
                DynamicObject ref = null;
                if (refId != 0L) {
                    if (depth > 0) {
                        ref = loadOne(refEntity, refId, depth - 1, cache);
                    } else if (columns(table(refEntity)).isEmpty() || DB.query(ROUTE, "SELECT 1 FROM " + table(refEntity)
                            + " WHERE fid = ?", new Object[]{refId}, ResultSet::next)) {
                        ref = new DynamicObject(new DynamicObjectType(refEntity));
                        ref.set("id", refId);
                    }
                }
                obj.getDynamicObjectType().addProperty(new kd.bos.entity.property.BasedataProp(field));
                obj.set(field, ref);
            } else {
                obj.set(field, value);
            }
        }
    }

    private static final Map<String, List<Object[]>> TEXT_COLUMNS = new HashMap<>();

    /**
     * The row type of an entry: its text columns as text properties with their length, and an
     * "x_id" property beside each reference x.
     */
    public static DynamicObjectType entryType(String owner, String table) {
        String key = DB.url() + "|" + table.toUpperCase(Locale.ROOT);
        List<Object[]> cols;
        synchronized (TEXT_COLUMNS) {
            cols = TEXT_COLUMNS.computeIfAbsent(key, k -> DB.query(ROUTE,
                    "SELECT COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH FROM INFORMATION_SCHEMA.COLUMNS"
                            + " WHERE TABLE_NAME = ? ORDER BY ORDINAL_POSITION",
                    new Object[]{table.toUpperCase(Locale.ROOT)}, rs -> {
                        List<Object[]> list = new ArrayList<>();
                        while (rs.next()) {
                            list.add(new Object[]{rs.getString(1).toLowerCase(Locale.ROOT), rs.getString(2), rs.getObject(3)});
                        }
                        return list;
                    }));
        }
        DynamicObjectType type = new DynamicObjectType(owner.substring(owner.lastIndexOf('.') + 1));
        for (Object[] col : cols) {
            String column = (String) col[0];
            if ("fid".equals(column) || "fentryid".equals(column)) {
                continue;
            }
            String field = columnField(owner, column);
            if (column.endsWith("id") && isRef(owner, field.substring(0, field.length() - 2))) {
                type.addProperty(new kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty(
                        field.substring(0, field.length() - 2) + "_id", Long.class, 0L));
            } else if (String.valueOf(col[1]).contains("CHAR")) {
                type.addProperty(new kd.bos.entity.property.TextAreaProp(field,
                        col[2] == null ? -1 : ((Number) col[2]).intValue()));
            }
        }
        return type;
    }

    private static final Map<String, Set<String>> COLUMNS = new HashMap<>();

    /** The lower-case column names of a table. */
    public static Set<String> columns(String table) {
        String key = DB.url() + "|" + table.toUpperCase(Locale.ROOT);
        synchronized (COLUMNS) {
            return COLUMNS.computeIfAbsent(key, k -> DB.query(ROUTE,
                    "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?",
                    new Object[]{table.toUpperCase(Locale.ROOT)}, rs -> {
                        Set<String> names = new HashSet<>();
                        while (rs.next()) {
                            names.add(rs.getString(1).toLowerCase(Locale.ROOT));
                        }
                        return names;
                    }));
        }
    }

    /** Inserts or updates an entity and replaces its entry rows; a new entity gets its id here. */
    public static void save(DynamicObject obj) {
        String entity = obj.getDynamicObjectType().getName();
        String table = table(entity);
        if (obj.getLong("id") == 0L) {
            obj.set("id", DB.genLongId(table));
        }
        long id = obj.getLong("id");
        Map<String, Object> values = columnValues(obj, entity, table, false);
        boolean exists = DB.query(ROUTE, "SELECT 1 FROM " + table + " WHERE fid = ?", new Object[]{id}, ResultSet::next);
        write(table, values, exists ? "fid" : null, id);
        for (kd.bos.dataentity.metadata.dynamicobject.DynamicProperty p : obj.getDynamicObjectType().getProperties()) {
            if (isEntry(entity, p.getName())) {
                String entryTable = mapped(entity, p.getName()).substring(6);
                DB.execute(ROUTE, "DELETE FROM " + entryTable + " WHERE fid = ?", new Object[]{id});
                int seq = 0;
                for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
                    if (row.getLong("id") == 0L) {
                        row.set("id", DB.genLongId(entryTable));
                    }
                    row.set("seq", ++seq);
                    Map<String, Object> rowValues = columnValues(row, entity + "." + p.getName(), entryTable, true);
                    rowValues.put("fid", id);
                    write(entryTable, rowValues, null, 0L);
                }
            }
        }
    }

    private static Map<String, Object> columnValues(DynamicObject obj, String owner, String table, boolean entry) {
        Set<String> cols = columns(table);
        Map<String, Object> values = new LinkedHashMap<>();
        for (kd.bos.dataentity.metadata.dynamicobject.DynamicProperty p : obj.getDynamicObjectType().getProperties()) {
            String name = p.getName();
            String col = "id".equals(name) ? (entry ? "fentryid" : "fid") : fieldColumn(owner, name);
            if (cols.contains(col) && !isEntry(owner, name)) {
                Object value = param(obj.get(name));
                // An empty reference is stored as id 0, as the reference columns hold it.
                values.put(col, value == null && isRef(owner, name) ? Long.valueOf(0L) : value);
            }
        }
        return values;
    }

    private static void write(String table, Map<String, Object> values, String keyColumn, long key) {
        List<Object> params = new ArrayList<>(values.values());
        String sql;
        if (keyColumn == null) {
            sql = "INSERT INTO " + table + " (" + String.join(",", values.keySet()) + ") VALUES ("
                    + String.join(",", java.util.Collections.nCopies(values.size(), "?")) + ")";
        } else {
            sql = "UPDATE " + table + " SET " + String.join(" = ?,", values.keySet()) + " = ? WHERE " + keyColumn + " = ?";
            params.add(key);
        }
        DB.execute(ROUTE, sql, params.toArray());
    }

    /** Deletes entities with their entry rows. */
    public static int delete(String entity, Collection<?> ids) {
        int count = 0;
        for (Object id : ids) {
            for (String field : entryFields(entity)) {
                DB.execute(ROUTE, "DELETE FROM " + mapped(entity, field).substring(6) + " WHERE fid = ?", new Object[]{param(id)});
            }
            count += DB.update(ROUTE, "DELETE FROM " + table(entity) + " WHERE fid = ?", new Object[]{param(id)});
        }
        return count;
    }

    /** The header fields of an entity, in the order of its table's columns: "id", then each by the convention or the map. */
    public static List<String> fields(String entity) {
        List<String> columns = DB.query(ROUTE, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? ORDER BY ORDINAL_POSITION",
                new Object[]{table(entity).toUpperCase(Locale.ROOT)}, rs -> {
                    List<String> names = new ArrayList<>();
                    while (rs.next()) {
                        names.add(rs.getString(1).toLowerCase(Locale.ROOT));
                    }
                    return names;
                });
        List<String> fields = new ArrayList<>();
        for (String col : columns) {
            String field = "fid".equals(col) ? "id" : columnField(entity, col);
            if (col.endsWith("id") && isRef(entity, field.substring(0, field.length() - 2))) {
                field = field.substring(0, field.length() - 2);
            }
            fields.add(field);
        }
        return fields;
    }
    /** The entity a reference field of an entity (or "ENTITY.ENTRY") points at, or null. */
    public static String refEntity(String owner, String field) {
        return isRef(owner, field) ? mapped(owner, field) : null;
    }

    /** The table of an entry of an entity, or null when the field is no entry. */
    public static String entryTable(String entity, String field) {
        return isEntry(entity, field) ? mapped(entity, field).substring(6) : null;
    }

    /** The names of the entries of an entity. */
    public static List<String> entries(String entity) {
        return entryFields(entity);
    }

    /** Fills a new entity or entry row with the default values of its table's columns; its id is 0. */
    public static void fillDefaults(DynamicObject obj, String owner, String table, boolean entry) {
        List<String[]> cols = DB.query(ROUTE, "SELECT COLUMN_NAME, COLUMN_DEFAULT, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_NAME = ? ORDER BY ORDINAL_POSITION", new Object[]{table.toUpperCase(Locale.ROOT)}, rs -> {
                    List<String[]> list = new ArrayList<>();
                    while (rs.next()) {
                        list.add(new String[]{rs.getString(1).toLowerCase(Locale.ROOT), rs.getString(2), rs.getString(3)});
                    }
                    return list;
                });
        StringBuilder select = new StringBuilder();
        for (String[] col : cols) {
            select.append(select.length() == 0 ? "" : ",").append("CAST(").append(col[1] == null ? "NULL" : col[1])
                    .append(" AS ").append(col[2]).append(") AS ").append(col[0]);
        }
        fill(obj, owner, DB.queryDataSet("orm", ROUTE, "SELECT " + select), entry, 0, new HashMap<>());
        obj.set("id", 0L);
    }
}
