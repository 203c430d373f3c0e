/*
 * Keeps decoded asset images in memory, keyed by asset path, for one application context. load
 * answers from the map or hands a miss to the caller's ImageLoadTask, which fills the map later on
 * the main thread.
 */
package com.mivorio.dev438479.app410085;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the photos decoded from the app's assets, one loader for the whole app.
 */
public final class ImageLoader {
    /**
     * Replaced whenever getInstance sees a different application context.
     */
    private static ImageLoader instance;

    private final Context application;

    // the decoded photos by asset path, filled by ImageLoadTask
    final Map<String, BitmapDrawable> drawables = new HashMap<String, BitmapDrawable>();

    private ImageLoader(Context application) {
        this.application = application;
    }

    public static ImageLoader getInstance(Context context) {
        // Compared by identity, so every activity of one process shares the cache; a new
        // application context starts with an empty one.
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the photo held for the asset, or null after starting the task that loads it.
     */
    public BitmapDrawable load(String asset, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(asset);
        // Two loads of one uncached asset before the first finishes start two tasks, and the later
        // put overwrites the earlier entry.
        if (drawable == null) {
            // The thread pool lets several photos decode at once; the task receives this loader as
            // its argument.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
        return drawable;
    }
}
