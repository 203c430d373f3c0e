/*
 * Robolectric tests of the grid screen started as a launcher would start it. They cover thumbnail
 * layout and colours, the tap that opens the viewer at a position, the cache's stale-view rule,
 * the long-press wallpaper flow through the storage permission and its rationale, and the banner.
 * Decodes finish at once, but their results wait on the main looper, so steps that expect an image
 * idle it first. The static helpers are shared with the viewer's tests, which run the same
 * wallpaper and rationale checks against another activity.
 */
package com.mivorio.dev438479.app410085;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery49699Test {
    /**
     * The single permission the wallpaper flow needs, passed back by hand to
     * onRequestPermissionsResult.
     */
    static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Gallery49699 grid;
    private RecyclerView recycler;

    @Before
    public void startFromLauncher() {
        // photos decode at once; they are still set from the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The launcher intent gives the grid the action and categories of a start from the home
        // screen, with no index extra.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs create, start, postCreate, resume and visible, so the screen report and the
        // first layout have already happened.
        grid = Robolectric.buildActivity(Gallery49699.class, launch).setup().get();
        // Delivers the queued onPostExecute calls, so thumbnails are set before any test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        // Cached once here because every test below starts from the grid's cells.
        recycler = grid.findViewById(R.id.recycler);
    }

    @Test
    public void showsEveryThumbnailInFourColumnsWithTitleAndNoUp() {
        assertEquals(grid.getString(R.string.Gallery49699_activity_title), grid.getSupportActionBar().getTitle());
        // Zero means no Up arrow on the launcher screen.
        assertEquals(0, grid.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // The expected sampled colours of the six thumbnails, in adapter order.
        int[] colours = {0xD32F2F, 0x388E3C, 0x1976D2, 0xF57C00, 0x7B1FA2, 0x00796B};
        GridLayoutManager layout = (GridLayoutManager) recycler.getLayoutManager();
        // Cells are placed row by row across four columns.
        assertEquals(4, layout.getSpanCount());
        // All six cells fit on screen, so the child count equals the photo count.
        assertEquals(colours.length, recycler.getChildCount());
        for (int i = 0; i < colours.length; i++) {
            View cell = recycler.getChildAt(i);
            // Cell i sits in column i % 4, so cell 5 starts at 80 and cell 4 at 0; decorated
            // bounds include SpacingDecoration's offsets.
            assertEquals(80 * (i % 4), layout.getDecoratedLeft(cell));
            assertEquals(80, layout.getDecoratedMeasuredWidth(cell));
            ImageView thumbnail = cell.findViewById(R.id.thumbnail);
            // Samples the decoded bitmap at (120, 120), not the cell. Native graphics mode makes
            // the decoded pixels real.
            int centre = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(120, 120);
            assertColour(colours[i], centre);
        }
    }

    @Test
    public void tapOnThirdThumbnailOpensTheViewerThere() {
        recycler.getChildAt(2).performClick();

        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery49699_Content.class.getName(), started.getComponent().getClassName());
        // The tapped cell's position travels as the index_position extra that IndexResolver reads
        // in the viewer.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void aPhotoLoadedForAViewThatWasRecycledSinceIsKeptButNotSet() {
        String red = "Gallery49699/gallery_410085_438479_49699/red_circle.jpg";
        ImageView recycled = new ImageView(grid);
        // The tag names another photo, as if the view had been rebound before the decode finished.
        recycled.setTag("Gallery49699/gallery_410085_438479_49699/teal_square.jpg");
        ImageLoader loader = ImageLoader.getInstance(grid);
        // Cleared so that load misses and starts the task, even though setup already cached the
        // photos.
        loader.drawables.clear();

        assertNull(loader.load(red, new ImageLoadTask(recycled, red)));
        // The decode already ran on this thread; idling delivers onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
        // Not set, because the tag differs from the decoded asset's path.
        assertNull(recycled.getDrawable());
        // Cached anyway. Passing null as the task works only because a hit returns before the task
        // is touched.
        assertNotNull(loader.load(red, null));
    }

    @Test
    public void longPressSetsThePhotoAsWallpaperOnceStorageIsGranted() throws Exception {
        // The photo at position 1 is the one the written copy must match below.
        recycler.getChildAt(1).performLongClick();
        chooseContextMenuItem(grid.getString(R.string.photo_context_menu_wallpaper));
        // Request code 2 is the code the flow asks with, and results must come back with it.
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);

        // Granted in the shadow first, so the app's own permission check agrees with the result
        // delivered next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // Delivered by hand, since the request itself is never answered in this environment.
        grid.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertWallpaperHandedOn(grid, "wallpaper.jpg", "green_square.jpg");

        // a second copy takes the next free name
        grid.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertWallpaperHandedOn(grid, "wallpaper1.jpg", "green_square.jpg");
    }

    @Test
    public void deniedStorageSetsNothing() {
        recycler.getChildAt(1).performLongClick();
        chooseContextMenuItem(grid.getString(R.string.photo_context_menu_wallpaper));
        grid.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_DENIED});

        // Either the folder was never made or it holds no file.
        assertFalse(wallpaperDirectory().exists() && wallpaperDirectory().list().length > 0);
        // The only start is the permission request itself; no chooser follows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(grid).getNextStartedActivity().getAction());
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void rationaleAsksForStorageOnlyFromItsOkButton() {
        // Makes the app show its rationale dialog instead of asking at once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        recycler.getChildAt(1).performLongClick();
        chooseContextMenuItem(grid.getString(R.string.photo_context_menu_wallpaper));
        assertRationaleAsksOnlyFromOk(grid);
    }

    @Test
    public void bannerIsLoadedOnceAlsoWhenAdsBecomeReadyAfterCreation() {
        // ads became ready after the grid was created, in setUp
        LinearLayout ads = grid.findViewById(R.id.contentAdLayout);
        // One child with text, from the grid built in setup before ads were ready.
        assertEquals(1, ads.getChildCount());
        assertFalse(((TextView) ads.getChildAt(0)).getText().toString().isEmpty());

        // Built after ads are ready, so onCreate registers no callback and no delayed load can
        // run; only created, not resumed.
        ActivityController<Gallery49699> later = Robolectric.buildActivity(Gallery49699.class).create();
        ads = later.get().findViewById(R.id.contentAdLayout);
        assertEquals(1, ads.getChildCount());
        assertFalse(((TextView) ads.getChildAt(0)).getText().toString().isEmpty());
    }

    /**
     * Each channel must fall within 15 of the expected value: 200 against 214 passes, 200 against
     * 216 fails.
     */
    static void assertColour(int expected, int actual) {
        assertTrue(Math.abs(Color.red(actual) - Color.red(expected)) < 16
                && Math.abs(Color.green(actual) - Color.green(expected)) < 16
                && Math.abs(Color.blue(actual) - Color.blue(expected)) < 16);
    }

    /**
     * Finds the item by its label in the latest dialog, where the context menu shows as a list; a
     * missing label fails the test.
     */
    static void chooseContextMenuItem(String title) {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (title.equals(menu.getListView().getItemAtPosition(i).toString())) {
                shadowOf(menu.getListView()).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no " + title + " in the context menu");
    }

    static void assertRationaleAsksOnlyFromOk(Activity activity) {
        // The rationale is a support-library AlertDialog, unlike the context menu.
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button comes first, and dismissing must not ask for the permission.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The click dismissed the dialog, so it is shown again to reach the positive button.
        rationale.show();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive button asks, and it uses the same code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    static File wallpaperDirectory() {
        // The public Pictures folder plus the subfolder where copies are written.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Smiley Wallpapers");
    }

    static void assertWallpaperHandedOn(Activity activity, String copy, String photo) throws Exception {
        // The first start may be the permission request, which is skipped once; the next must be
        // the chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(chooser.getAction())) {
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        // Byte for byte: the written file must equal the asset, so the copy is not re-encoded.
        try (InputStream asset = activity.getAssets().open("Gallery49699/gallery_410085_438479_49699/" + photo)) {
            // available() gives an asset stream's full length here, and the read count checks that
            // it all arrived in one read.
            byte[] expected = new byte[asset.available()];
            assertEquals(expected.length, asset.read(expected));
            assertArrayEquals(expected, Files.readAllBytes(new File(wallpaperDirectory(), copy).toPath()));
        }
        // The latest media-store insert must name the copy's absolute path.
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(new File(wallpaperDirectory(), copy).getAbsolutePath(),
                rows.get(rows.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The attach-data intent carries a media-store content URI, not a file path.
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }
}
