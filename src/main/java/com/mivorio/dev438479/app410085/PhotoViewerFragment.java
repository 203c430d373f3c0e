/*
 * Each page keeps its photo path, caption strings and caption visibility in the argument bundle,
 * so a page rebuilt from its arguments shows the same state. onCreateView binds the texts and
 * applies the stored visibility without a fade. It then tags the image view with the path and asks
 * ImageLoader for the photo. A cached image is set at once; otherwise ImageLoadTask sets it later
 * if the tag still matches. setCaptionsVisible works whether or not the view exists yet.
 */
package com.mivorio.dev438479.app410085;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: a photo from the assets with its caption title and text, shown or
 * hidden. A long press on the photo opens the viewer's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String PHOTO_PATH = "photoPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Not stored in the arguments, so it does not survive re-creation of the page.
     */
    private ImageLoader imageLoader;
    /**
     * Null until onCreateView, and setCaptionsVisible then only records the state.
     */
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String photoPath, String title, String caption, boolean captionsVisible, ImageLoader imageLoader) {
        Bundle args = new Bundle();
        args.putString(PHOTO_PATH, photoPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // Set on the object outside the bundle, so only this first instance carries it.
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ((TextView) view.findViewById(R.id.caption_title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption_text)).setText(args.getString(CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // No fade on the first bind, so the page appears in its stored state at once.
        setCaptionsVisible(args.getBoolean(CAPTIONS_VISIBLE), false);

        // a page that the pager restored was made without the activity's loader
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getActivity());
        }
        String photoPath = args.getString(PHOTO_PATH);
        ImageView photo = view.findViewById(R.id.photo);
        // The tag must be in place before load, because ImageLoadTask compares it with its path
        // before showing the result.
        photo.setTag(photoPath);
        BitmapDrawable drawable = imageLoader.load(photoPath, new ImageLoadTask(photo, photoPath));
        // A hit is set here since no task runs; a miss returns null and the task sets the image
        // later.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
        // A long press on the photo opens the hosting activity's context menu for this view.
        registerForContextMenu(photo);
        return view;
    }

    /**
     * Shows or hides the captions, faded when animate. The state is kept in the arguments, so it
     * holds before the view exists and after the page is restored.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // getArguments must be non-null here, so the fragment has to come from newInstance.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (captionPanel != null) {
            float alpha = visible ? 1f : 0f;
            if (animate) {
                // Fades from the panel's current alpha to the target.
                captionPanel.animate().alpha(alpha);
            } else {
                captionPanel.setAlpha(alpha);
            }
        }
    }
}
