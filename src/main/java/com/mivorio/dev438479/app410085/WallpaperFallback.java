/*
 * Plain static helpers. canShowFallback defers to isSupported, and showFallback starts
 * ACTION_SET_WALLPAPER with no data, so the picker does not receive a chosen photo.
 */
package com.mivorio.dev438479.app410085;

import android.app.Activity;
import android.content.Intent;

/**
 * The second way to set the wallpaper, for when no app takes the ACTION_ATTACH_DATA chooser: the
 * system's own wallpaper picker.
 */
final class WallpaperFallback {
    private WallpaperFallback() {
    }

    /**
     * Whether the picker can be asked for: ACTION_SET_WALLPAPER is part of every Android release.
     */
    static boolean isSupported() {
        return true;
    }

    static boolean canShowFallback() {
        return isSupported();
    }

    static void showFallback(Activity activity) {
        // startActivity throws ActivityNotFoundException when nothing handles the action, and
        // nothing here catches it.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
