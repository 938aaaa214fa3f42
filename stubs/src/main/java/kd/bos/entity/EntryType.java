/* Stand-in of the host platform: an entry (or sub-entry) type; its parent is the type above it. */
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

public class EntryType extends EntityType {
    EntryType(String name, JSONObject def, EntityType parent) {
        super(name, def, parent);
    }
}
