// Stand-in for the platform: a list's filters by field.
package kd.bos.entity.filter;

import java.util.HashMap;
import java.util.Map;

public class ControlFilters {
    private final Map<String, ControlFilter> filters = new HashMap<>();

    public Map<String, ControlFilter> getFilters() {
        return filters;
    }
}
