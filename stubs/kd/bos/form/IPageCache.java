// Stand-in for the platform: a page's cache.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class IPageCache {
    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    /** Host: a cached value. */
    public String get(String key) {
        return values.get(key);
    }
}
