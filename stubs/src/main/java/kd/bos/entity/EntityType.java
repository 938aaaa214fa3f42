/*
 * Stand-in of the host platform: an entity or entry type read from the JSON metadata. Every head
 * has id (column fid); an entry has id (fentryid), seq (fseq) and its parent column fid; a
 * sub-entry has id (fdetailid), seq and its parent column fentryid. Other columns are f + name.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class EntityType implements IDataEntityType {
    private final String name;
    private final String table;
    private final EntityType parent;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, EntryType> entries = new LinkedHashMap<>();

    EntityType(String name, JSONObject def, EntityType parent) {
        this.name = name;
        this.table = def.getString("table");
        this.parent = parent;
        properties.add(new EntityProperty("id", getIdColumn(), "long", this));
        if (parent != null) {
            properties.add(new EntityProperty("seq", "fseq", "int", this));
        }
        JSONObject fields = def.getJSONObject("fields");
        if (fields != null) {
            fields.forEach((k, v) -> properties.add(new EntityProperty(k, "f" + k, (String) v, this)));
        }
        JSONObject entryDefs = def.getJSONObject("entries");
        if (entryDefs != null) {
            entryDefs.forEach((k, v) -> {
                entries.put(k, new EntryType(k, (JSONObject) v, this));
                properties.add(new EntityProperty(k, "", "entry", this));
            });
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return table;
    }

    @Override
    public EntityType getParent() {
        return parent;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** A property of this type itself, or null. */
    public EntityProperty getProperty(String name) {
        for (IDataEntityProperty p : properties) {
            if (p.getName().equals(name)) {
                return (EntityProperty) p;
            }
        }
        return null;
    }

    /** A direct entry of this type, or null. */
    public EntryType getEntry(String name) {
        return entries.get(name);
    }

    public List<EntryType> getEntries() {
        return new ArrayList<>(entries.values());
    }

    public String getIdColumn() {
        return parent == null ? "fid" : parent.parent == null ? "fentryid" : "fdetailid";
    }

    /** The create statements of this type's table and of its entries' tables. */
    public List<String> getCreateSql() {
        StringBuilder sql = new StringBuilder("create table " + table + " (" + getIdColumn() + " bigint primary key");
        if (parent != null) {
            sql.append(", ").append(parent.getIdColumn()).append(" bigint");
        }
        for (IDataEntityProperty p : properties) {
            if (!p.getAlias().isEmpty() && !"id".equals(p.getName())) {
                sql.append(", ").append(p.getAlias()).append(' ').append(((EntityProperty) p).getSqlType());
            }
        }
        List<String> all = new ArrayList<>();
        all.add(sql.append(')').toString());
        entries.values().forEach(e -> all.addAll(e.getCreateSql()));
        return all;
    }
}
