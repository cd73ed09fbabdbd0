package f.v.a;

import java.util.Collections;

import app.tracking.EventLog;

public class p {
    /** Records a screen view in the app's event log. */
    public static void b(String screen) {
        EventLog.INSTANCE.log("Screen view", Collections.singletonMap("screen", screen));
    }
}
