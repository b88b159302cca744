// Stand-in for the platform: a list's view, with its filters and selected rows.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.IFormView;

public class IListView extends IFormView {
    private final ControlFilters controlFilters = new ControlFilters();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public IListView(String formId) {
        super(formId);
    }

    public ControlFilters getControlFilters() {
        return controlFilters;
    }

    /** Host: the rows selected in the list. */
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }
}
