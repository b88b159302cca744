// Stand-in for the platform: how a form is opened.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {
    private final Map<String, Object> customParams = new HashMap<>();
    private final OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    /** Host: who is told when the form closes. */
    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }
}
