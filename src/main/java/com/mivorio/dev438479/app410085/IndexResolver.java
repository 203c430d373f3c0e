/*
 * Reads the start index from the launching intent; -1 marks its absence, so callers must check it
 * before using it as a position.
 */
package com.mivorio.dev438479.app410085;

import android.app.Activity;

/**
 * Reads the photo index that a screen was started with.
 */
final class IndexResolver {
    private IndexResolver() {
    }

    /**
     * Returns the "index_position" extra, or -1 when the screen was started without one.
     */
    static int resolve(Activity activity) {
        return activity.getIntent().getIntExtra("index_position", -1);
    }
}
