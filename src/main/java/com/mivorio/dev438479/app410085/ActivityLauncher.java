/*
 * Starts another screen from the given activity, handing on the caller's intent exactly as built.
 */
package com.mivorio.dev438479.app410085;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts one screen from another.
 */
final class ActivityLauncher {
    private ActivityLauncher() {
    }

    static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
