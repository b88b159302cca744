// Stand-in for the platform: the values of one list filter.
package kd.bos.entity.filter;

import java.util.List;

public class ControlFilter {
    private final List<Object> value;

    public ControlFilter(List<Object> value) {
        this.value = value;
    }

    public List<Object> getValue() {
        return value;
    }
}
