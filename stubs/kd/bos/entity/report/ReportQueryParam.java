// Stand-in for the platform: what a report query runs with.
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

public class ReportQueryParam {
    private final FilterInfo filter;
    private final Map<String, Object> customParam = new HashMap<>();

    public ReportQueryParam(FilterInfo filter) {
        this.filter = filter;
    }

    public FilterInfo getFilter() {
        return filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }
}
