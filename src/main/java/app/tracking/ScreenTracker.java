/*
 * Logs a "Screen view" event whose only property is the screen name.
 */
package app.tracking;

import java.util.Collections;

public class ScreenTracker {
    /** Records a screen view in the app's event log. */
    public static void log(String screen) {
        EventLog.INSTANCE.log("Screen view", Collections.singletonMap("screen", screen));
    }
}
