// Stand-in for the platform: a form's view, with its model, controls, show parameter, page cache and messages.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.field.BasedataEdit;

public class IFormView {
    private final IDataModel model;
    private final Map<String, Object> controls = new HashMap<>();
    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final IPageCache pageCache = new IPageCache();
    private final List<String> shown = new ArrayList<>();
    private FormShowParameter shownForm;

    /** Host: the view of a form, with a picker for each reference field that the metadata names. */
    public IFormView(String formId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        model = new IDataModel(new DynamicObject(type));
        type.getReferences().forEach((field, entity) -> controls.put(field, new BasedataEdit(field, entity)));
    }

    public IDataModel getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public void showErrorNotification(String message) {
        show("error", message);
    }

    public void showTipNotification(String message) {
        show("tip", message);
    }

    public void showSuccessNotification(String message) {
        show("success", message);
    }

    public void showOperationResult(OperationResult result) {
        show("result", result.getMessage());
    }

    public void showForm(FormShowParameter parameter) {
        shownForm = parameter;
    }

    /** Host: the messages shown, each as "kind: text". */
    public List<String> getShown() {
        return shown;
    }

    /** Host: the form last shown. */
    public FormShowParameter getShownForm() {
        return shownForm;
    }

    private void show(String kind, String message) {
        String line = kind + ": " + message;
        System.out.println(line);
        shown.add(line);
    }
}
