// Stand-in for the platform: builds the parameters of a list to show.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        return new ListShowParameter(formId, isMultiSelect);
    }
}
