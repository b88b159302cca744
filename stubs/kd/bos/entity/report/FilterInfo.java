// Stand-in for the platform: a report's filter, read from the filter model's fields.
package kd.bos.entity.report;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class FilterInfo {
    private final DynamicObject filter;

    public FilterInfo(DynamicObject filter) {
        this.filter = filter;
    }

    public Date getDate(String key) {
        return filter.getDate(key);
    }
}
