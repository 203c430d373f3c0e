/*
 * Names the ad slots; AdLoader passes a slot's enum name to the banner.
 */
package com.mivorio.dev438479.app410085;

/**
 * Where the app shows ads.
 */
final class AdPlacements {
    private AdPlacements() {
    }

    enum Slot {
        // the banner below a screen's content
        CONTENT
    }
}
