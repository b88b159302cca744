// Stand-in for the platform: a reference field's picker.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BasedataEdit {
    private final String key;
    private final String entity;
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key, String entity) {
        this.key = key;
        this.entity = entity;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** Host: opens the picker; null when a listener cancels, else the rows of its entity it lists. */
    public DynamicObject[] openPicker() {
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(() -> key);
        listeners.forEach(listener -> listener.beforeF7Select(evt));
        return evt.isCancel() ? null : BusinessDataServiceHelper.load(entity, "id", evt.getCustomQFilters().toArray(new QFilter[0]));
    }
}
