// Stand-in for the platform: a list's filter panel is being set up.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final List<FilterColumn> commonFilterColumns;

    public FilterContainerInitArgs(List<FilterColumn> commonFilterColumns) {
        this.commonFilterColumns = commonFilterColumns;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
}
