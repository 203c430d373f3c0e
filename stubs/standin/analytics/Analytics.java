/*
 * Stand-in for the analytics service, which is not rebuilt here: a screen view is a log line.
 */
package standin.analytics;

import android.util.Log;

public final class Analytics {
    private Analytics() {
    }

    public static void logScreenView(String title, String type) {
        Log.i("Analytics", "screen view: " + title + " (" + type + ")");
    }
}
