// Stand-in for the platform: how a list of an entity is opened.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final String billFormId;
    private final boolean multiSelect;

    public ListShowParameter(String billFormId, boolean multiSelect) {
        this.billFormId = billFormId;
        this.multiSelect = multiSelect;
    }

    /** Host: the entity listed. */
    public String getBillFormId() {
        return billFormId;
    }

    /** Host: whether several rows may be chosen. */
    public boolean isMultiSelect() {
        return multiSelect;
    }
}
