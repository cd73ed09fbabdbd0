/*
 * An immutable event name and properties map that ShareDialogHelper logs on share.
 */
package co.classplus.app.ui.common.appSharability.data;

import java.util.Map;

public class CleverTapEventData {
    public final String eventName;
    public final Map<String, Object> properties;

    public CleverTapEventData(String eventName, Map<String, Object> properties) {
        this.eventName = eventName;
        this.properties = properties;
    }
}
