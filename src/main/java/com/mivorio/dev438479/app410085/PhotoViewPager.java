/*
 * A ViewPager with a public field where its owner can keep a page-change listener; the attribute
 * constructor lets layouts inflate it.
 */
package com.mivorio.dev438479.app410085;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The viewer's pager of photos.
 */
public class PhotoViewPager extends ViewPager {
    public ViewPager.OnPageChangeListener pageChangeListener;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
