// Stand-in for the platform: the base of a form plug-in, with its events.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;

public class AbstractFormPlugin {
    private IFormView view;

    /** Host: the view the plug-in works on. */
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public void registerListener(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void beforeItemClick(BeforeItemClickEvent evt) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
    }

    public void closedCallBack(ClosedCallBackEvent e) {
    }
}
