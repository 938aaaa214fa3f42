/* Stand-in of the host platform: an entity (a bill or base data) with its app id and operations. */
package kd.bos.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntityType {
    private final String appId;
    private final JSONObject operations;

    MainEntityType(String name, JSONObject def) {
        super(name, def, null);
        this.appId = def.getString("app");
        this.operations = def.getJSONObject("operations");
    }

    public String getAppId() {
        return appId;
    }

    /** Plugin and validator classes registered on an operation. */
    public List<String> getOperation(String key) {
        JSONArray classes = operations == null ? null : operations.getJSONArray(key);
        return classes == null ? Collections.emptyList() : classes.toJavaList(String.class);
    }

    /** Every entry and sub-entry by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        addEntries(this, all);
        return all;
    }

    private static void addEntries(EntityType type, Map<String, EntityType> all) {
        for (EntryType e : type.getEntries()) {
            all.put(e.getName(), e);
            addEntries(e, all);
        }
    }

    /** Looks at the head, then at each entry (an entry's own name finds its collection). */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty p = getProperty(name);
        for (EntityType entry : getAllEntities().values()) {
            if (p == null) {
                p = entry.getProperty(name);
            }
        }
        return p;
    }
}
