/*
 * Stand-in of the host platform: a property read from the JSON metadata. Its type is long, int,
 * string, decimal, boolean, date, entry, or the name of a referenced entity (stored as its id).
 */
package kd.bos.entity;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class EntityProperty implements IDataEntityProperty {
    private static final List<String> BASIC = Arrays.asList("long", "int", "string", "decimal", "boolean", "date", "entry");
    private static final List<String> SQL = Arrays.asList("bigint default 0", "int default 0", "varchar default ''",
            "decimal(23,10) default 0", "boolean default false", "timestamp", "");
    private final String name;
    private final String alias;
    private final String type;
    private final EntityType parent;

    EntityProperty(String name, String alias, String type, EntityType parent) {
        this.name = name;
        this.alias = alias;
        this.type = type;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public boolean isDbIgnore() {
        return false;
    }

    @Override
    public EntityType getParent() {
        return parent;
    }

    /** The referenced entity, or null for a plain field or an entry. */
    public String getReferenceType() {
        return BASIC.contains(type) ? null : type;
    }

    String getSqlType() {
        return BASIC.contains(type) ? SQL.get(BASIC.indexOf(type)) : SQL.get(0);
    }
}
