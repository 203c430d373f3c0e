/*
 * Robolectric tests of the photo viewer started at a chosen index. They cover the page it opens
 * on, caption visibility across pages and recreation, Up to the grid, the wallpaper paths from the
 * options and context menus, the fallback, the restricted device and the banner. Each test starts
 * the viewer itself through startAt. The wallpaper and rationale checks reuse the grid test's
 * helpers, so both screens must follow the same file names, request code and chooser.
 */
package com.mivorio.dev438479.app410085;

import static com.mivorio.dev438479.app410085.Gallery49699Test.WRITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery49699_ContentTest {
    /**
     * Kept so that recreate can run the full destroy-and-rebuild cycle.
     */
    private ActivityController<Gallery49699_Content> controller;
    private Gallery49699_Content viewer;

    @Before
    public void decodeAtOnce() {
        // Decodes run on the calling thread, while onPostExecute still waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void startAt(int index) {
        // Starts with the same extra the grid's tap sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery49699_Content.class)
                .putExtra("index_position", index);
        controller = Robolectric.buildActivity(Gallery49699_Content.class, intent).setup();
        // Delivers decoded photos before pages are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        viewer = controller.get();
    }

    private View page(int index) {
        // Asks the adapter for the page fragment at that index; its view is null unless the
        // fragment's view has been created.
        return ((PhotoViewerFragment) viewer.pagerAdapter.instantiateItem(viewer.pager, index)).getView();
    }

    @Test
    public void showsThePhotoItWasStartedAtWithCaptionsHeldHidden() {
        startAt(2);
        // The index from IndexResolver becomes the pager's current item.
        assertEquals(2, viewer.pager.getCurrentItem());
        ImageView photo = page(2).findViewById(R.id.photo);
        Gallery49699Test.assertColour(0x1976D2, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(120, 120));
        assertEquals("Blue triangle", ((TextView) page(2).findViewById(R.id.caption_title)).getText().toString());
        // Alpha 0, not a visibility change: the panel is hidden through setCaptionsVisible without
        // a fade.
        assertEquals(0f, page(2).findViewById(R.id.caption_panel).getAlpha(), 0f);

        // A neighbouring page must also come up hidden.
        viewer.pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Orange diamond", ((TextView) page(3).findViewById(R.id.caption_title)).getText().toString());
        assertEquals(0f, page(3).findViewById(R.id.caption_panel).getAlpha(), 0f);
    }

    @Test
    public void recreateKeepsTheCaptionState() {
        startAt(2);
        // recreate destroys and rebuilds the activity. Restored pages read the caption state from
        // their saved arguments and take the loader from ImageLoader.getInstance.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // controller.get now returns the new activity instance.
        viewer = controller.get();
        assertEquals(0f, page(2).findViewById(R.id.caption_panel).getAlpha(), 0f);
    }

    @Test
    public void upBringsTheGridForwardInThePinnedDetailStyle() {
        startAt(0);
        assertTrue((viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The theme shows that the viewer's detail overlay replaces the base class's default,
        // UnpinnedNoImage.
        assertTrue(viewer.getTheme().toString().contains("DetailOverrides.PinnedNoImage"));

        // Home goes through MivorioActivity.onOptionsItemSelected, which finds the grid through
        // parentOf.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Gallery49699.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void optionsMenuSetsTheShownPhotoAsWallpaper() throws Exception {
        startAt(3);
        Menu menu = shadowOf(viewer).getOptionsMenu();
        // This menu has no captions item, only the wallpaper entry.
        assertNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));

        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // The permission is not yet granted, so the click asks for it with code 2.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        viewer.onRequestPermissionsResult(2, WRITE, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        // The photo at index 3 is the one that gets copied.
        Gallery49699Test.assertWallpaperHandedOn(viewer, "wallpaper.jpg", "orange_diamond.jpg");
    }

    @Test
    public void longPressOnThePhotoOffersTheWallpaperBehindTheRationale() {
        // Set before the start, so the flag holds from the first check.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        startAt(1);
        // PhotoViewerFragment registered this photo view for the context menu.
        page(1).findViewById(R.id.photo).performLongClick();
        Gallery49699Test.chooseContextMenuItem(viewer.getString(R.string.photo_context_menu_wallpaper));
        Gallery49699Test.assertRationaleAsksOnlyFromOk(viewer);
    }

    @Test
    public void withNoAppForTheChooserTheFallbackOpens() {
        // With activity checking on, starts that nothing resolves fail, and only
        // ACTION_SET_WALLPAPER is made to resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), new android.content.pm.ResolveInfo());
        // Granted up front, so no permission request is recorded before the fallback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        startAt(0);

        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // The next start recorded is the system picker.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(viewer).getNextStartedActivity().getAction());
    }

    @Test
    public void aRestrictedDeviceOffersNoWallpaper() {
        // DeviceChecks.isRestricted reads this value, so it must be set before the menu is built.
        ShadowBuild.setManufacturer("Amazon");
        startAt(0);
        assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.set_as_wallpaper));
    }

    @Test
    public void bannerIsLoadedOnceAlsoWhenAdsBecomeReadyAfterCreation() {
        startAt(0);
        LinearLayout ads = viewer.findViewById(R.id.contentAdLayout);
        // One banner, from creation or from the delayed load.
        assertEquals(1, ads.getChildCount());
        assertTrue(((TextView) ads.getChildAt(0)).getText().length() > 0);
    }
}
