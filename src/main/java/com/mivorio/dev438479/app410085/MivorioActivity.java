/*
 * Subclasses answer the abstract questions, and onCreate applies their answers in a fixed order:
 * detail style, super.onCreate, window flag, content view, action bar, ad readiness. Up handling
 * in onOptionsItemSelected resolves the parent through NavigationCheck.parentOf from
 * getParentClassNamesArray. onResume reports a screen view on every return to the screen, not only
 * at creation. When ads are not ready at creation, AdNetwork.initialize gets a callback that calls
 * onDelayedAdLoad if the screen has not been destroyed.
 */
package com.mivorio.dev438479.app410085;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;

import standin.ads.AdNetwork;
import standin.analytics.Analytics;

/**
 * The base of both screens: the detail style, the content view, the bar with its Up, the
 * screen-view report and the banner's reload once ads become available.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether an activity has a parent screen to go up to: the first class of its parent
     * class names, which lists the launcher first, unless that class is the activity itself.
     */
    public static class NavigationCheck {
        /**
         * Reachable exactly when parentOf resolves a class.
         */
        public boolean isReachable(MivorioActivity activity, String style) {
            return parentOf(activity) != null;
        }

        /**
         * For example, a names array starting with the grid's class name, read from the viewer,
         * yields the grid class. An empty array, an array naming the activity itself first, or a
         * name that does not load all yield null.
         */
        static Class<?> parentOf(MivorioActivity activity) {
            String[] names = activity.getParentClassNamesArray();
            // Only the first entry is ever tried; later names are ignored.
            if (names.length == 0 || names[0].equals(activity.getClass().getName())) {
                return null;
            }
            try {
                // Class.forName also runs the class's static initialisers on first load.
                return Class.forName(names[0]);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The overlay goes on before super.onCreate so that the window and views are made with it;
        // true lets its attributes replace the theme's.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);

        // A screen that colours its own window has the system bars' backgrounds drawn by it.
        if (getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // Subclasses must inflate their layout here; it runs once, after the theme and window flag
        // are settled and before the action bar is read.
        setContentView();

        ActionBar bar = getSupportActionBar();
        // With no action bar, for example under a theme without one, both Up and hiding are
        // skipped.
        if (bar != null) {
            if (isToolbarEnabled()) {
                // Up is shown from the subclass's answer, while onOptionsItemSelected acts only
                // when parentOf finds a class.
                bar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                bar.hide();
            }
        }

        // When ads are already ready no callback is registered, so onDelayedAdLoad runs only on
        // screens created before ads were ready.
        if (!AdNetwork.isReady(this)) {
            AdNetwork.initialize(this, new Runnable() {
                @Override
                public void run() {
                    // The callback can arrive after the screen is destroyed; DESTROYED ranks below
                    // CREATED, so a destroyed screen does nothing.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                        onDelayedAdLoad();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so coming back to the screen counts again.
        Analytics.logScreenView(getActivityTitleForAnalytics(), getActivityTypeForAnalytics());
    }

    /**
     * Up brings the parent screen forward, clearing the screens above it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Resolved on each tap rather than cached, so it always follows the current names array.
        Class<?> parent = NavigationCheck.parentOf(this);
        if (item.getItemId() == android.R.id.home && parent != null) {
            // CLEAR_TOP removes the screens above an existing parent in the task instead of
            // stacking a second parent on top.
            startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return true;
        }
        // Other items, and Home when there is no parent, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /**
     * The style laid over a detail screen's theme before its views are made.
     */
    protected int getDetailOverridesResId() {
        // The base default; a subclass overrides it to choose another detail overlay.
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called when ads become available after the screen was created.
     */
    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    /**
     * Read before super.onCreate, so the answer must not depend on anything that creation sets up.
     */
    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Read after super.onCreate; the flag is added only on API 21 and later.
     */
    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /**
     * Fully qualified class names; only the first is used, and an empty array means there is no
     * parent.
     */
    public abstract String[] getParentClassNamesArray();
}
