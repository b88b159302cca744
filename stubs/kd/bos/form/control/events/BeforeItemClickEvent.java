// Stand-in for the platform: a toolbar item is about to act.
package kd.bos.form.control.events;

public class BeforeItemClickEvent {
    private final String itemKey;
    private boolean cancel;

    public BeforeItemClickEvent(String itemKey) {
        this.itemKey = itemKey;
    }

    public String getItemKey() {
        return itemKey;
    }

    /** Host: whether the item's action is stopped. */
    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
