// Stand-in for the platform: the style a form opens in.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType;

    /** Host: how the form shows. */
    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
