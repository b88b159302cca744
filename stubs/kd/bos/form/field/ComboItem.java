// Stand-in for the platform: one choice of a drop-down.
package kd.bos.form.field;

public class ComboItem {
    private final String value;

    public ComboItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
