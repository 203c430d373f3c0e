/*
 * Fills a layout with a fresh banner view and asks it for an ad named after an AdPlacements slot.
 */
package com.mivorio.dev438479.app410085;

import android.app.Activity;
import android.widget.LinearLayout;

import standin.ads.BannerView;

/**
 * Puts a screen's banner ad into its layout.
 */
final class AdLoader {
    private AdLoader() {
    }

    /**
     * Loads one banner for the slot into the layout, in place of any banner that it held.
     */
    static void load(Activity activity, LinearLayout layout, AdPlacements.Slot slot) {
        BannerView banner = new BannerView(activity);
        // Clearing first keeps a single banner in the layout even when load runs again for it.
        layout.removeAllViews();
        layout.addView(banner);
        // The request is keyed by the enum constant's name, so renaming a constant changes what is
        // requested.
        banner.loadAd(slot.name());
    }
}
