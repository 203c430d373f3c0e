/*
 * ImageLoader.load starts this task and passes itself as the single execute argument, which
 * doInBackground keeps for onPostExecute. The asset is opened and decoded on a pool thread. Back
 * on the main thread the result goes into the loader's drawables map. The view's tag acts as the
 * handshake, so callers must set it to the asset path before starting the task.
 */
package com.mivorio.dev438479.app410085;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one photo from the app's assets off the main thread and keeps it in the ImageLoader. It
 * is set on the view only while the view's tag still names that photo, so a recycled view takes
 * no stale one.
 */
public class ImageLoadTask extends AsyncTask<ImageLoader, Void, BitmapDrawable> {
    private final ImageView view;
    private final String asset;
    private final AssetManager assets;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
     * always runs afterwards on the main thread.
     */
    private ImageLoader loader;

    public ImageLoadTask(ImageView view, String asset) {
        this.view = view;
        this.asset = asset;
        // Taken at construction, on the caller's thread, so the worker never touches the context
        // to reach the assets.
        this.assets = view.getContext().getAssets();
    }

    @Override
    protected BitmapDrawable doInBackground(ImageLoader... loaders) {
        loader = loaders[0];
        InputStream in = null;
        try {
            in = assets.open(asset);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode; that null, like a failed open,
            // leaves both the cache and the view as they were.
            return bitmap == null ? null : new BitmapDrawable(view.getResources(), bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed in finally, so it is released on success, on a failed decode
            // and on an IOException alike.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // A failed load caches nothing, so the next load of the same asset starts a new task.
        if (drawable != null) {
            loader.drawables.put(asset, drawable);
            // equals against a null tag is false, so an untagged view is never given the image.
            if (asset.equals(view.getTag())) {
                view.setImageDrawable(drawable);
            }
        }
    }
}
