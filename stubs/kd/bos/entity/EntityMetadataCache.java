// Stand-in for the platform: entity metadata, read from the project's rdesd-metadata.properties.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class EntityMetadataCache {
    private static final Properties METADATA = new Properties();

    static {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/rdesd-metadata.properties")) {
            METADATA.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static MainEntityType getDataEntityType(String name) {
        Map<String, String> references = new HashMap<>();
        for (String key : METADATA.stringPropertyNames()) {
            if (key.startsWith(name + ".")) {
                references.put(key.substring(name.length() + 1), METADATA.getProperty(key));
            }
        }
        return new MainEntityType(name, references);
    }
}
