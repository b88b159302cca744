// Stand-in for the platform: the plug-in and action told when a shown form closes.
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

public class CloseCallBack {
    private final AbstractFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(AbstractFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    /** Host: the plug-in to tell. */
    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    /** Host: the action to tell it. */
    public String getActionId() {
        return actionId;
    }
}
