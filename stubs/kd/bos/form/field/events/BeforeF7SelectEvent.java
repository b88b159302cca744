// Stand-in for the platform: a picker is about to open.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent {
    private final IDataEntityProperty property;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private boolean cancel;

    public BeforeF7SelectEvent(IDataEntityProperty property) {
        this.property = property;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    /** Host: the filters the picker lists by. */
    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    /** Host: whether the picker stays shut. */
    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
