// Stand-in for the platform: a list is about to open one of its rows.
package kd.bos.list.events;

import kd.bos.form.FormShowParameter;

public class BeforeShowBillFormEvent {
    private final FormShowParameter parameter = new FormShowParameter();

    public FormShowParameter getParameter() {
        return parameter;
    }
}
