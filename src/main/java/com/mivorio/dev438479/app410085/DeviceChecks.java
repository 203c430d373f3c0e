/*
 * Answers questions from the build fields alone, so a caller can ask before any screen exists.
 */
package com.mivorio.dev438479.app410085;

import android.os.Build;

/**
 * Checks of the device that need no Context.
 */
final class DeviceChecks {
    private DeviceChecks() {
    }

    /**
     * Whether this device does not let the app set the wallpaper: Amazon's Fire devices keep
     * their own.
     */
    static boolean isRestricted() {
        // Compared ignoring case, so any capitalisation matches; a null manufacturer yields false.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
