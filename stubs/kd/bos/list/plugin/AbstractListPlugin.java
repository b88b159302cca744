// Stand-in for the platform: the base of a list plug-in.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;

public class AbstractListPlugin extends AbstractFormPlugin {
    public ListSelectedRowCollection getSelectedRows() {
        return ((IListView) getView()).getSelectedRows();
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    public void beforeShowBill(BeforeShowBillFormEvent e) {
    }
}
