/*
 * Stand-in of the host platform: the object-relational part on the H2 database. Objects are read
 * whole (fields, entries, references two levels deep); filters and selections are worked out on
 * flattened rows (head x entry x sub-entry, an empty entry giving one row with nothing bound).
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;

public class Orm {
    private static final DBRoute ROUTE = DBRoute.of("orm");

    /** The whole heads that have a flattened row passing the filters, in id order. */
    public static List<DynamicObject> load(String entity, QFilter[] filters) {
        List<String> paths = new ArrayList<>();
        Arrays.stream(filters).forEach(f -> f.addPaths(paths));
        List<DynamicObject> heads = new ArrayList<>();
        for (DynamicObject head : read(EntityMetadataCache.getDataEntityType(entity), null, null, 0)) {
            if (!rows(head, paths, filters).isEmpty()) {
                heads.add(head);
            }
        }
        return heads;
    }

    /** Per flattened row that passes the filters, the selected paths; "path", "path alias" or "path as alias". */
    public static DataSet query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<String> paths = new ArrayList<>();
        List<Field> fields = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            String[] words = item.trim().split("\\s+");
            paths.add(words[0]);
            // Every selected field is typed as a long here, whatever values it holds, while the
            // host gives each field its property's type.
            fields.add(new Field(words[words.length - 1], DataType.LongType));
        }
        int selected = paths.size();
        Arrays.stream(filters).forEach(f -> f.addPaths(paths));
        List<Object[]> result = new ArrayList<>();
        for (DynamicObject head : read(EntityMetadataCache.getDataEntityType(entity), null, null, 0)) {
            for (Map<String, DynamicObject> row : rows(head, paths, filters)) {
                result.add(paths.subList(0, selected).stream().map(p -> value(row, p)).toArray());
            }
        }
        RowMeta meta = new RowMeta(fields.toArray(new Field[0]));
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            // Only one order field, with an optional asc or desc, is understood here; a
            // comma-separated list, which the host's order-by takes, leaves the first word
            // unmatched.
            String[] words = orderBy.trim().split("\\s+");
            int col = Math.max(paths.subList(0, selected).indexOf(words[0]), Arrays.asList(meta.getFieldNames()).indexOf(words[0]));
            Comparator<Object[]> order = Comparator.comparing(r -> r[col], Orm::compare);
            result.sort(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? order.reversed() : order);
        }
        return new DataSet(meta, result);
    }

    /** Nulls first, numbers by value, dates by time, anything else by its text. */
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return a instanceof Date && b instanceof Date ? ((Date) a).compareTo((Date) b) : a.toString().compareTo(b.toString());
    }

    private static List<Map<String, DynamicObject>> rows(DynamicObject head, List<String> paths, QFilter[] filters) {
        List<Map<String, DynamicObject>> rows = new ArrayList<>();
        rows.add(new HashMap<>(Collections.singletonMap("", head)));
        for (String path : paths) {
            EntityType type = head.getDataEntityType();
            String bound = "";
            for (String name : path.split("\\.")) {
                EntryType entry = type.getEntry(name);
                if (entry == null) {
                    break;
                }
                if (!rows.get(0).containsKey(name)) {
                    rows = expand(rows, bound, name);
                }
                type = entry;
                bound = name;
            }
        }
        rows.removeIf(row -> !Arrays.stream(filters).allMatch(f -> f.test(p -> value(row, p))));
        return rows;
    }

    private static List<Map<String, DynamicObject>> expand(List<Map<String, DynamicObject>> rows, String parent, String entry) {
        List<Map<String, DynamicObject>> out = new ArrayList<>();
        for (Map<String, DynamicObject> row : rows) {
            DynamicObject owner = row.get(parent);
            List<DynamicObject> children = owner == null ? Collections.emptyList() : owner.getDynamicObjectCollection(entry);
            for (DynamicObject child : children.isEmpty() ? Collections.<DynamicObject>singletonList(null) : children) {
                Map<String, DynamicObject> copy = new HashMap<>(row);
                copy.put(entry, child);
                out.add(copy);
            }
        }
        return out;
    }

    /** The value a path gives on a flattened row; a reference or entry row ending the path gives its id. */
    private static Object value(Map<String, DynamicObject> row, String path) {
        DynamicObject current = row.get("");
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length && current != null; i++) {
            boolean entry = current.getDataEntityType().getEntry(names[i]) != null;
            Object v = entry ? row.get(names[i]) : current.get(names[i]);
            if (i == names.length - 1) {
                return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
            }
            current = (DynamicObject) v;
        }
        return null;
    }

    private static List<DynamicObject> read(EntityType type, String column, Object value, int depth) {
        SqlBuilder sql = new SqlBuilder().append("select * from " + type.getAlias());
        if (column != null) {
            sql.append(" where " + column + " = ?", value);
        }
        sql.append(type.getParent() == null ? " order by fid" : " order by fseq, " + type.getIdColumn());
        List<DynamicObject> objects = new ArrayList<>();
        for (Row r : DB.queryDataSet("orm", ROUTE, sql)) {
            DynamicObject o = new DynamicObject(type);
            o.getDataEntityState().setFromDatabase(true);
            for (IDataEntityProperty ip : type.getProperties()) {
                EntityProperty p = (EntityProperty) ip;
                EntryType entry = type.getEntry(p.getName());
                if (entry != null) {
                    o.getDynamicObjectCollection(p.getName()).addAll(read(entry, type.getIdColumn(), r.get(type.getIdColumn()), depth));
                } else if (p.getReferenceType() != null) {
                    o.set(p.getName(), reference(p.getReferenceType(), r.get(p.getAlias()), depth + 1));
                } else {
                    o.set(p.getName(), r.get(p.getAlias()));
                }
            }
            objects.add(o);
        }
        return objects;
    }

    private static DynamicObject reference(String entity, Object id, int depth) {
        Long key = DynamicObject.toLong(id);
        if (key == null || key == 0) {
            return null;
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        if (depth > 2) {
            DynamicObject idOnly = new DynamicObject(type);
            idOnly.set("id", key);
            return idOnly;
        }
        List<DynamicObject> found = read(type, "fid", key, depth);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Gives new heads, rows and sub-rows ids (and seq), keeping ids already set. */
    public static void assignIds(DynamicObject o) {
        if (o.getLong("id") == 0) {
            o.set("id", DB.genLongId(o.getDataEntityType().getAlias()));
        }
        for (EntryType entry : o.getDataEntityType().getEntries()) {
            DynamicObjectCollection rows = o.getDynamicObjectCollection(entry.getName());
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getLong("seq") == 0) {
                    rows.get(i).set("seq", i + 1);
                }
                assignIds(rows.get(i));
            }
        }
    }

    /** Replaces what is stored of each object by the object. */
    public static void save(DynamicObject[] objects) {
        for (DynamicObject o : objects) {
            assignIds(o);
            delete(o.getDataEntityType(), "fid", o.getPkValue());
            insert(o, null);
        }
    }

    private static void insert(DynamicObject o, Object parentId) {
        EntityType type = o.getDataEntityType();
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        if (parentId != null) {
            columns.add(type.getParent().getIdColumn());
            values.add(parentId);
        }
        for (IDataEntityProperty p : type.getProperties()) {
            Object v = type.getEntry(p.getName()) == null ? o.get(p.getName()) : null;
            if (v != null) {
                columns.add(p.getAlias());
                values.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
        }
        DB.execute(ROUTE, new SqlBuilder().append("insert into " + type.getAlias() + " (" + String.join(",", columns)
                + ") values (" + String.join(",", Collections.nCopies(columns.size(), "?")) + ")", values.toArray()));
        for (EntryType entry : type.getEntries()) {
            for (DynamicObject row : o.getDynamicObjectCollection(entry.getName())) {
                insert(row, o.getPkValue());
            }
        }
    }

    /** Deletes the rows of a type whose column holds the value, with their entries' rows. */
    public static void delete(EntityType type, String column, Object value) {
        for (EntryType entry : type.getEntries()) {
            SqlBuilder ids = new SqlBuilder().append("select " + type.getIdColumn() + " from " + type.getAlias()
                    + " where " + column + " = ?", value);
            for (Row r : DB.queryDataSet("orm", ROUTE, ids)) {
                delete(entry, type.getIdColumn(), r.get(type.getIdColumn()));
            }
        }
        DB.execute(ROUTE, new SqlBuilder().append("delete from " + type.getAlias() + " where " + column + " = ?", value));
    }
}
