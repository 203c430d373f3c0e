/*
 * Shows one gallery's photos in a swipeable pager with a caption overlay on each photo, and lets
 * the user set the current photo as wallpaper or share it. The photo list comes from a
 * string-array resource, and each entry is an asset path under the gallery's folder.
 * PhotoPagerAdapter builds one PhotoViewerFragment per entry and keeps weak references to the live
 * ones, so a caption toggle or a scroll can push the caption state to them. A wallpaper request
 * first passes a storage-permission check. On old platforms it then streams the asset straight to
 * WallpaperManager; otherwise it copies the asset into public Pictures storage, resolves a
 * MediaStore URI and offers a "set as" chooser. A receiver registered in onCreate shows a success
 * toast when the wallpaper-changed broadcast arrives while wallpaperPending is set.
 */
package com.mivorio.dev438479.app410085;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery49699_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedIndex = -1;

    /**
     * Static, so every instance of this screen shares one checker; isParentReachable queries it
     * with the key "material".
     */
    private static MivorioActivity.NavigationCheck sReachability = new MivorioActivity.NavigationCheck();

    /**
     * When true, onCreate opens the pager at the "index_position" extra passed by the launching
     * intent.
     */
    private boolean restoreIndex = true;
    /**
     * Decided once per instance; when false, the wallpaper menu entries are removed and
     * setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled = ! DeviceChecks.isRestricted();
    /**
     * With this false, no share menu entry is added and createShareIntent returns null.
     */
    private boolean shareEnabled = false;
    /**
     * Used both as the caption state on a fresh launch and as the switch that keeps the captions
     * toggle in the options menu.
     */
    private boolean captionsDefault = false;
    /**
     * Set to 2 just before any permission request, which is the code onRequestPermissionsResult
     * matches to resume setting the wallpaper.
     */
    private int storagePermissionRequest;
    /**
     * Registered in onCreate and unregistered in onDestroy; those two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before WallpaperManager.setStream, so the receiver toasts only for a change
     * this screen asked for. It is cleared on failure or after the toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Current caption state, shared by all pages; it is saved under "CaptionState" and passed to
     * each fragment that getItem creates.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Obtained in onCreate before the adapter exists, because getItem hands it to every new
     * fragment.
     */
    private ImageLoader imageLoader = null;

    /**
     * An inner class, so it can read and clear the activity's wallpaperPending flag. Any wallpaper
     * change fires it, but it toasts at most once per pending request.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri copyAssetToGallery(int index, boolean saveAsWallpaper) {
        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
            Uri inputUri = Uri.parse(photoPath);
            if (inputUri != null) {
                String fName = inputUri.getLastPathSegment();
                // The extension keeps its leading dot and is taken from the last dot onward, so
                // "a.b.jpg" gives ".jpg".
                String fExt = fName.substring(fName.lastIndexOf("."));
                if (saveAsWallpaper) {
                    if (fName != null && !"".equals(fName)) {
                        fExt = fName.substring(fName.lastIndexOf("."));
                        fName = "wallpaper";
                    } else {
                        fName = "wallpaper";
                        fExt = ".jpg";
                    }
                } else {
                    if (fName == null || "".equals(fName)) {
                        fName = "image";
                        fExt = ".jpg";
                    }
                }

                File outputDir;
                // From FROYO on, the platform supplies the public Pictures directory; older builds
                // assemble the same path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Smiley Wallpapers");
                } else {
                    outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Smiley Wallpapers");
                }

                // If the folder cannot be created, opening the output file in copyStream throws
                // IOException, and this method then returns null.
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }

                String extDir = outputDir.getAbsolutePath();
                String outputUrl = null;
                if (extDir != null) {
                    outputUrl = buildUniqueFileUrl(extDir, fName, fExt);
                }

                Uri outputUri = null;
                File outFile = null;
                if (outputUrl != null) {
                    outputUri = Uri.parse(outputUrl);
                    if (outputUri != null) {
                        outFile = new File(outputUri.getPath());
                    }
                }

                if (outFile != null) {
                    try {
                        // AssetManager.openFd throws IOException for an asset it cannot open as a
                        // file descriptor, and that case ends in the catch below.
                        copyStream(getResources().getAssets().openFd(photoPath), outFile);

                        // Ask the media scanner to index the new file.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
                        sendBroadcast(intent);

                        return outputUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partial file so that a failed copy leaves no truncated image
                        // behind, which buildUniqueFileUrl would otherwise step around on the next
                        // attempt.
                        outFile.delete();
                        return null;
                    }
                }

                // Reached only when no output path could be formed; outputUri is then still null.
                return outputUri;
            }
        }

        return null;
    }

    private static String buildUniqueFileUrl(String extDir, String fName, String fExt) {
        String fileName = fName + fExt;
        File file = new File(extDir, fileName);
        int index = 0;
        while (file.exists()) {
            index += 1;
            fileName = fName + index + fExt;
            file = new File(extDir, fileName);
        }

        return "file://" + extDir + File.separator + fileName;
    }

    /**
     * If storage permission is already granted, sets the current page as wallpaper right away.
     * Otherwise it either shows a rationale dialog whose OK button makes the request, or makes the
     * request at once. The wallpaper step then continues in onRequestPermissionsResult.
     */
    private void checkPermissionAndSet() {
        storagePermissionRequest = 2;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    String message = getString(R.string.file_save_permission_request);
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both buttons share this listener, but only the positive one requests
                            // the permission; cancel just closes the dialog.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(
                                            Gallery49699_Content.this,
                                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                            storagePermissionRequest);
                                    break;
                            }
                        }
                    };

                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, onClickListener)
                            .setNegativeButton(android.R.string.cancel, onClickListener).create();
                    alertDialog.show();
                    // Returns without setting anything; if the user grants the permission,
                    // onRequestPermissionsResult performs the wallpaper step later.
                    return;
                } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        storagePermissionRequest);
                return;
            }
        }

        //Permission has already been granted
        setAsWallpaper(pager.getCurrentItem());
    }

    /**
     * Applies the caption state to one page. The range check lets callers pass position + 1 from
     * the last page without error. FragmentStatePagerAdapter.instantiateItem returns the existing
     * fragment for a position, or builds one through getItem.
     */
    private void applyCaptionsToPage(int item, boolean visible, boolean animate) {
        if ((item >= 0) && (item < pagerAdapter.getCount())) {
            // The cast holds because getItem only ever creates PhotoViewerFragment pages.
            PhotoViewerFragment page = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, item);
            if (page != null) {
                page.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Copies the asset into outputFile in 8 KB chunks and closes both streams in the finally
     * block. IOException is rethrown so that copyAssetToGallery can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor inputFd, File outputFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(inputFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            int read;
            // read returns -1 at end of stream; writing only read bytes keeps the last, shorter
            // chunk from carrying stale buffer data.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }

                // Closing the buffered stream flushes its remaining bytes; without it the tail of
                // the image would be lost.
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns null when sharing is off or the index has no photo. Otherwise it returns a chooser
     * that wraps ACTION_SEND, whose stream URI is the app's content provider authority followed by
     * the asset path.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String photoPath = getPhotoPath(index);
            if (photoPath != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev438479.app410085.provider.FileAssetProvider/" + photoPath));
            } else {
                shareIntent = null;
            }

            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    /**
     * Maps a pager index to an asset path by prefixing the gallery folder, so entry "a.jpg"
     * becomes "Gallery49699/gallery_410085_438479_49699/a.jpg". An index outside the array gives
     * "", which callers check before doing anything.
     */
    private String getPhotoPath(int index) {
        String result = "";

        String[] array = getResources().getStringArray(R.array.Gallery49699_photo_files);

        if ((index >= 0) && (index < array.length) && (array[index] != "")) {
            result = "Gallery49699/gallery_410085_438479_49699/" + array[index];
        }

        return result;
    }

    /**
     * Does nothing unless wallpaperEnabled is true. It has two routes: a direct stream to
     * WallpaperManager, or a copy into the media library followed by a chooser of apps that accept
     * ACTION_ATTACH_DATA.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            // The direct route is taken only below GINGERBREAD when WallpaperFallback reports no
            // support; every other case copies the image and asks another app to apply it.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (! WallpaperFallback.isSupported())) {
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    // Set before setStream so the wallpaper-changed broadcast finds the flag
                    // already set.
                    wallpaperPending = true;
                    InputStream inputStream = null;
                    try {
                        inputStream = getResources().getAssets().open(photoPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(inputStream);

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            } else {
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    // wallpaperEnabled is always true in this branch, so the copy is saved under
                    // the "wallpaper" base name.
                    Uri uri = copyAssetToGallery(index, wallpaperEnabled);
                    if (uri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File file = new File(uri.getPath());

                    String filePath = file.getAbsolutePath();
                    ContentResolver cr = getContentResolver();
                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] { filePath }, null);

                    // There are three outcomes: reuse an existing row's _ID, insert a new row if
                    // the file exists but is not indexed yet, or give up with null.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , values);
                    } else {
                        uri = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // These grants let whichever app the user picks read the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        // Let the user pick which application to use for the task.
                        intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            // No app accepted ACTION_ATTACH_DATA. The code shows the fallback
                            // screen when one is available; otherwise it streams the asset to
                            // WallpaperManager as on old platforms.
                            if (WallpaperFallback.canShowFallback()) {
                                WallpaperFallback.showFallback(this);
                                return;
                            }

                            try {
                                if (photoPath != "") {
                                    wallpaperPending = true;
                                    InputStream inputStream = null;
                                    try {
                                        inputStream = getResources().getAssets().open(photoPath);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        wallpaperManager.setStream(inputStream);

                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } finally {
                                        if (inputStream != null) {
                                            try {
                                                inputStream.close();
                                            } catch (IOException e) {
                                            }
                                        }
                                    }
                                }
                            } catch (NullPointerException ex2) {
                                // Nothing else can be done.
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * While the user swipes, the current page and the one coming into view both get the caption
     * state without animation, so the new page already matches.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        applyCaptionsToPage(position, captionsVisible, false);
        applyCaptionsToPage(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.pageChangeListener = null;
        applyCaptionsToPage(position, captionsVisible, false);
    }

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery49699_activity_title);
	}

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Turns the unpinned detail styles into their pinned counterparts; any other style id is
     * returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }
        return result;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return sReachability.isReachable(this, "material");
    }

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Group ids match those added in onCreateContextMenu: Menu.FIRST is wallpaper and
	 * Menu.FIRST + 2 is share. Menu.FIRST + 1 is never added here and is consumed with no action.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        // Every menu item is added with item id 0, so the switch below tells them apart by group
        // id.
        int currentItem = pager.getCurrentItem();
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                case Menu.FIRST:
                    if (wallpaperEnabled) {
                        checkPermissionAndSet();
                    }
                    break;

                case Menu.FIRST + 1:
                    break;

                case Menu.FIRST + 2: {
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                } break;

                default:
                    // Items from other groups, such as any the superclass adds, are left to the
                    // superclass.
                    return super.onContextItemSelected(item);
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery49699_activity_title);

        if (savedInstanceState != null) {
            // A restored bundle without the key defaults to captions shown; a fresh launch uses
            // captionsDefault instead.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }

        // Must be set before the adapter is created, because getItem passes imageLoader to each
        // fragment.
        imageLoader = ImageLoader.getInstance(this);

        {
            IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            registerReceiver(wallpaperReceiver, wallpaperIntentFilter);
        }

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);

        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32
        // px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setAdapter(pagerAdapter);
        // The activity listens itself, so it can keep captions in sync while pages scroll and
        // change.
        pager.setOnPageChangeListener(this);

        if (restoreIndex) {
            Bundle extras = getIntent().getExtras();
            int itemIndex = -1;

            if (extras != null) {
                // The default of -1 leaves the pager on its first page.
                itemIndex = extras.getInt("index_position", -1);
            }

            if (itemIndex != -1) {
                // Passing false jumps to the page without a scroll animation.
                pager.setCurrentItem(itemIndex, false);
            }
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adLayout, AdPlacements.Slot.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // These group ids must match the cases in onContextItemSelected.
        if (wallpaperEnabled) {
            menu.add(Menu.FIRST, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(Menu.FIRST + 2, 0, 0, R.string.photo_context_menu_share);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The captions toggle stays in the menu only when captionsDefault is true.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code rather than inflated, and is always shown as an
            // action-bar icon.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Requests an ad again into the same layout slot that onCreate filled.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adLayout, AdPlacements.Slot.CONTENT);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.share:
                startActivity(createShareIntent(pager.getCurrentItem()));
                return true;

            case R.id.captions: {
                // The current page is updated with animation; other live pages switch instantly so
                // they already match when the user swipes to them.
                captionsVisible = ! captionsVisible;

                int currentItem = pager.getCurrentItem();
                applyCaptionsToPage(currentItem, captionsVisible, true);

                // Pages with no live fragment are skipped, because their references were cleared
                // or collected; getItem passes the current captionsVisible when it builds them
                // again.
                for (int page = 0; page < pagerAdapter.getCount(); ++page) {
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(page);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment p = (PhotoViewerFragment) fragment;
                    if (page != currentItem) {
                        if (p != null) {
                            p.setCaptionsVisible(captionsVisible, false);
                        }
                    }
                }
            }
            return true;

            case R.id.set_as_wallpaper: {
                checkPermissionAndSet();
            }
            return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        // Only the code set in checkPermissionAndSet is handled here; any other request code goes
        // to the superclass.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, yay! Do the
                    // wallpaper set task you need to do.
                    setAsWallpaper(pager.getCurrentItem());

                }
                return;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and the same default of true as onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Saved under the key that onCreate and onRestoreInstanceState read back.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Gives the pager one page per entry in the photo-files array. fragmentRefs maps each position
     * to a weak reference to its live fragment, so the activity can reach that fragment without
     * keeping it alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clears the reference but keeps the map entry, so a later lookup yields null for this
            // position until it is instantiated again.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object result = super.instantiateItem(container, position);

            if (result != null) {
                PhotoViewerFragment f = (PhotoViewerFragment)result;

                // Replaces any older reference for this position with the fragment now in use.
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }

            return result;
        }

        @Override
        public int getCount() {
            // Reads the count from resources on each call, so it always equals the photo-files
            // array length.
            return getResources().getStringArray(R.array.Gallery49699_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Resources r = getResources();
            Fragment result = null;

            if (r != null) {
                String[] photoFiles = r.getStringArray(R.array.Gallery49699_photo_files);
                String[] captionTitles = r.getStringArray(R.array.Gallery49699_photo_titles);
                String[] captionText = r.getStringArray(R.array.Gallery49699_photo_captions);

                // Titles and captions are read at the same position as the file, so both arrays
                // need at least as many entries as photo files.
                if ((photoFiles != null) && (captionTitles != null) && (captionText != null)) {
                    String photoPath ="Gallery49699/gallery_410085_438479_49699/" + photoFiles[position];
                    result = PhotoViewerFragment.newInstance(photoPath, captionTitles[position], captionText[position], captionsVisible, imageLoader);
                }
            }

            return result;
        }
    }
}
