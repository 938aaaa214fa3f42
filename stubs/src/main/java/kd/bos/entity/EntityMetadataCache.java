/*
 * Stand-in of the host platform: reads every metadata/*.json on the classpath (each a map of
 * entity name to definition: app, table, fields, entries, operations) once.
 */
package kd.bos.entity;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class EntityMetadataCache {
    private static Map<String, MainEntityType> types;

    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = getAllTypes().get(name);
        if (type == null) {
            throw new IllegalArgumentException("no metadata for entity " + name);
        }
        return type;
    }

    public static synchronized Map<String, MainEntityType> getAllTypes() {
        if (types == null) {
            types = new LinkedHashMap<>();
            try {
                Enumeration<URL> dirs = EntityMetadataCache.class.getClassLoader().getResources("metadata");
                while (dirs.hasMoreElements()) {
                    for (File file : new File(dirs.nextElement().toURI()).listFiles()) {
                        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                        JSON.parseObject(text, Feature.OrderedField)
                                .forEach((k, v) -> types.put(k, new MainEntityType(k, (JSONObject) v)));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("metadata unreadable", e);
            }
        }
        return types;
    }
}
