/*
 * Stand-in for the ad network's SDK, which is not rebuilt here: its initialisation only tells,
 * on the main thread, when ads are ready for the application.
 */
package standin.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AdNetwork {
    // the application whose ads are ready
    private static Context readyApplication;

    private AdNetwork() {
    }

    public static boolean isReady(Context context) {
        return readyApplication == context.getApplicationContext();
    }

    /**
     * Starts the network; onReady runs on the main thread once ads are ready.
     */
    public static void initialize(final Context context, final Runnable onReady) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                readyApplication = context.getApplicationContext();
                onReady.run();
            }
        });
    }
}
