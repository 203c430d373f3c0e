/*
 * Shows a grid of thumbnails for photos bundled as app assets and lets the user open a photo, set
 * it as wallpaper or share it. In onCreate the thumbnail size and column count are derived from
 * the display and handed to PhotoAdapter, whose view holders report taps back to the activity
 * through ItemClickListener and build a long-press menu from the static wallpaperEnabled and
 * shareEnabled flags. A wallpaper request runs through a storage-permission step, with
 * pendingIndex and pendingRequestCode holding the selection across the prompt. It then copies the
 * asset into the public Pictures folder, registers it with MediaStore and offers an ATTACH_DATA
 * chooser, falling back to WallpaperManager.setStream. A receiver registered in onCreate and
 * unregistered in onDestroy turns the next wallpaper-changed broadcast into a success toast while
 * wallpaperPending is set.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity passes itself to PhotoAdapter as the ItemClickListener, so thumbnail taps arrive in
 * onItemClick below.
 */
public class Gallery49699 extends MivorioActivity implements ItemClickListener {
    /**
     * Set in onCreate to a grid or linear manager depending on layoutType.
     */
    protected RecyclerView.LayoutManager layoutManager;

    // the adapter for the photo index
    PhotoAdapter photoAdapter;

    /**
     * Receives the adapter position from PhotoViewHolder.onClick and passes it on unchanged as the
     * "index_position" extra of the content activity.
     */
    @Override
    public void onItemClick(int itemIndex) {
        // start the photo content activity
            try {
                // The target class is looked up by name at run time; if it cannot be found, the
                // empty catch means the tap does nothing.
                final Intent intent = new Intent(this, Class.forName("com.mivorio.dev438479.app410085.Gallery49699_Content"));
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of
                // the target in the task instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("index_position", itemIndex);
                ActivityLauncher.launch(this, intent);
            }
            catch (ClassNotFoundException exception) {
            }
    }

    /**
     * A {@link RecyclerView.Adapter} that provides a child view of an {@link ImageView} for each photo in the index.
     */
    public final static class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
        // the photo array id
        int photoArrayId = R.array.Gallery49699_photo_index_files;

        // thumbnail size
        private int thumbnailSize;

        // the photo file names
        String[] photoFiles;
        /**
         * Kept from the constructor's context; the file-name array is read from it once, so the
         * item count stays fixed for the adapter's lifetime.
         */
        Resources resources;

        // the layout inflater
        private final LayoutInflater inflater;

        // the shared ImageLoader instance
        private ImageLoader imageLoader = null;

        // the click listener
        private ItemClickListener listener;

        /**
         * Creates a new {@link PhotoAdapter}.
         *
         * @param context The context
         */
        public PhotoAdapter(final Context context, int size, ItemClickListener listener) {
            // Every holder created later gets the same square thumbnail size and the same click
            // listener passed in here.
            super();
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            this.thumbnailSize = size;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // One row per entry of the string array loaded in the constructor.
            return photoFiles.length;
        }

        /**
         * Builds the asset path from the file name at this position and asks the shared
         * ImageLoader for it, passing an ImageLoadTask bound to this holder's ImageView.
         */
        @Override
        public void onBindViewHolder(final PhotoViewHolder holder, int position) {
            // only bind if the holder has an ImageView
            if (holder != null && holder.thumbnail != null) {
                // assign the asset path to the image view
                String asset = "Gallery49699/gallery_410085_438479_49699/" + photoFiles[position];

                // check the image loader
                ImageLoadTask task = new ImageLoadTask(holder.thumbnail, asset);
                // The tag is set before loading and cleared only when a drawable comes back at
                // once, so a view whose load returned null keeps the asset path as its tag.
                holder.thumbnail.setTag(asset);
                // When this returns null, nothing is drawn here and the ImageView keeps whatever
                // drawable it already had.
                BitmapDrawable bitmap = imageLoader.load(asset, task);

                // set the bitmap if it has been loaded
                if (bitmap != null) {
                    holder.thumbnail.setImageDrawable(bitmap);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
            View view = LayoutInflater.from(parentView.getContext())
                    .inflate(R.layout.index_grid_entry, parentView, false);
            return new PhotoViewHolder(view, thumbnailSize, listener);
        }

        /**
         * Custom {@link RecyclerView.ViewHolder} which provides a direct reference to each
         * view within a data item.
         */
        public final static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            /**
             * The activity's callback, called with this holder's adapter position on each tap.
             */
            private ItemClickListener listener;

            // image view for the thumbnail
            ImageView thumbnail = null;

            /**
             * Creates a new custom {@link RecyclerView.ViewHolder}.
             *
             * @param itemView The {@link View} in which to display the data.
             */
            public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener callback) {
                super(itemView);
                listener = callback;

                // Taps are always handled; the context menu is registered only if at least one of
                // the two static flags is true when the holder is created.
                itemView.setOnClickListener(this);
                if (Gallery49699.wallpaperEnabled || Gallery49699.shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square thumbnail of the size computed in the activity's onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The current adapter position is read at click time, so it reflects any
                    // change in the holder's place in the adapter.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position is stored as the menu item id and the action as the group
                // id; onContextItemSelected decodes both. For example, a long press on the fourth
                // thumbnail adds items with id 3, in group Menu.FIRST for wallpaper and Menu.FIRST
                // + 2 for share.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery49699.wallpaperEnabled) {
                    menu.add(Menu.FIRST, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery49699.shareEnabled) {
                    menu.add(Menu.FIRST + 2, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    protected RecyclerView recyclerView;

    // the current selection and restore flags
    int selectedIndex = -1;
    private int restoreIndex = -1;

    // true if a wallpaper operation is pending
    private boolean wallpaperPending = false;

    /**
     * Evaluated once when the class is initialised and shared by all instances and view holders;
     * it gates the wallpaper menu entry and setAsWallpaper.
     */
    private static boolean wallpaperEnabled = !DeviceChecks.isRestricted();

    /**
     * Gates the share menu entry and the share branch of onContextItemSelected; when both flags
     * are false, holders register no context menu at all.
     */
    private static boolean shareEnabled = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    private int thumbnailSize = 0;
    private int columns = 0;

    /**
     * 1 selects a GridLayoutManager with spacing decoration; 0 or any other value selects a
     * LinearLayoutManager.
     */
    private int layoutType = 1;

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The receiver is registered right after super.onCreate and unregistered in onDestroy, so
        // it lives exactly as long as the activity.
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // restore information if available
        if (selectedIndex == -1) {
            selectedIndex = IndexResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery49699_activity_title);


        // create the recycler view to use
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // get the size of available display
            Display display = ((WindowManager)
                    getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // the target thumbnail size
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);

            // create a layout manager that fits based on the thumbnails size and screen width
            columns = display.getWidth() / thumbnailSize;
            double exactColumns = (double) display.getWidth() / thumbnailSize;
            if (columns < exactColumns) {
                columns = columns + 1;
            }

            // compute the thumbnail size
            thumbnailSize = display.getWidth() / columns;

            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            // pick the layout manager for the layout type
            switch (layoutType) {
                // Case 0 shares the default branch, so any value other than 1 falls back to a
                // linear list.
                case 0:
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columns);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            // Spacing is added only to the grid, with a spacing argument of 4.0f.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(
                        new SpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(photoAdapter);
        }

        // load the banner ad
        final LinearLayout layout = findViewById(R.id.contentAdLayout);
    
        // The same load into the same layout is repeated in onDelayedAdLoad.
        AdLoader.load(this, layout, AdPlacements.Slot.CONTENT);

    }

    @Override
    protected boolean isParentReachable() {
        // Uses the single static NavigationCheck shared by all instances, with the key "material".
        return navigationCheck.isReachable(this, "material");
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

                final LinearLayout layout = findViewById(R.id.contentAdLayout);

        // load the banner ad
        AdLoader.load(this, layout, AdPlacements.Slot.CONTENT);

    }

    /**
     * These lifecycle and menu overrides only forward to the superclass and add no behaviour of
     * their own.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // the code for the setAsWallpaper flow
    int pendingRequestCode;
    private int pendingIndex;

    /**
     * Decodes the item PhotoViewHolder built: the item id is the photo's adapter position and the
     * group id selects the action. Any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int photoIndex = -1;

        // check for valid index
        if (item.getItemId() == RecyclerView.NO_POSITION) {
            // An item id of RecyclerView.NO_POSITION means that the holder had no adapter
            // position when the menu opened. It has no photo to act on, so it goes to the
            // superclass.
            return super.onContextItemSelected(item);
        }

        // get the selected index
        photoIndex = item.getItemId();

        switch (item.getGroupId()) {
            case Menu.FIRST:
                if (Gallery49699.wallpaperEnabled) {
                    // use the permissions flow to set as wallpaper
                    pendingRequestCode = 2;
                    pendingIndex = photoIndex;

                    // test for permission
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Both dialog buttons share this listener, but only BUTTON_POSITIVE
                            // sends the request, so Cancel just closes the dialog.
                            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch(which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery49699.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                            break;
                                    }
                                }
                            };

                            String message = getString(R.string.file_save_permission_request);
                            new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, okListener)
                                    .setNegativeButton(android.R.string.cancel, okListener)
                                    .create()
                                    .show();

                            // indicate that we handled this
                            return true;
                        }
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        return true;
                    }

                    // it's all been allowed, so we can set the wallpaper
                    setAsWallpaper(pendingIndex);
                    return true;
                }
                // If wallpaper is disabled, this break reaches the final return true, so the event
                // is still reported as handled. The same is true of group Menu.FIRST + 1.
                break;
            case Menu.FIRST + 1:
                break;
            case Menu.FIRST + 2:
                Intent intent = null;

                if (Gallery49699.shareEnabled) {
                    // share the photo
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");

                    // generate the URI for the asset we want to share
                    String photo = getPhotoPath(photoIndex);
                    if (photo != "") {
                        // The content URI is the provider authority followed by the asset path, so
                        // the receiving app reads the bundled asset through that provider.
                        Uri uri = Uri.parse("content://com.mivorio.dev438479.app410085.provider.FileAssetProvider/" + photo);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Wrapping in a chooser lets the user pick the target app every time.
                        intent = Intent.createChooser(intent, getString(R.string.share_using));
                    } else {
                        intent = null;
                    }
                }

                if (intent != null) {
                    startActivity(intent);
                    return true;
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // True tells the framework the item was consumed and stops further dispatch.
        return true;
    }

    private Uri copyAssetToGallery(int element, boolean isWallpaper) {
        // copy the asset from the index to the user's gallery

        String photo = getPhotoPath(element);
        if (photo == "") {
            return null;
        }

        Uri source = Uri.parse(photo);
        if (source == null) {
            return null;
        }

        String fileUrl = null;

        String path = source.getLastPathSegment();
        String fileName = path;
        // The extension keeps its leading dot, since it is taken from the last "." onward.
        String fileExtension = path.substring(path.lastIndexOf("."));

        if (isWallpaper) {
            if (path == null || "".equals(path)) {
                fileName = "wallpaper";
                fileExtension = ".jpg";
            }
            else {
                fileName = "wallpaper";
                fileExtension = path.substring(path.lastIndexOf("."));
            }
        }
        else {
            if (path == null || "".equals(path)) {
                fileName = "image";
                fileExtension = ".jpg";
            }
        }

        File directory;
        // Both branches point at the same subfolder under Pictures; the newer public-directory API
        // is used where the platform has it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Smiley Wallpapers");
        } else {
            directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Smiley Wallpapers");
        }

        if(!directory.exists()) {
            directory.mkdirs();
        }

        String filePath = directory.getAbsolutePath();

        if (filePath != null) {
            // Picks a name that no existing file uses, so earlier copies are never overwritten.
            fileUrl = Gallery49699.buildUniqueFileUrl(filePath, fileName, fileExtension);
        }

        Uri destination = null;
        File file = null;

        if (fileUrl != null) {
            destination = Uri.parse(fileUrl);
            if (destination != null) {
                file = new File(destination.getPath());
            }
        }

        if (file != null) {
            try {
                // The asset is streamed through its file descriptor, then the media-scanner
                // broadcast asks the system to index the new image.
                copyStream(getResources().getAssets().openFd(photo), file);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destination));
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy removes the partial file and returns null, which setAsWallpaper
                // turns into a failure toast.
                file.delete();
                return null;
            }
        }

        return destination;
    }

    private static String buildUniqueFileUrl(String filePath, String fileName, String fileExtension) {
        String attempt = fileName + fileExtension;
        File file = new File(filePath, attempt);
        int counter = 0;
        while (file.exists()) {
            attempt = fileName + (++counter) + fileExtension;
            file = new File(filePath, attempt);
        }
        return "file://" + filePath + File.separator + attempt;
    }

    /**
     * Copies in 8192-byte chunks until read returns -1, then closes both streams in finally. IO
     * errors are logged and rethrown so the caller can clean up.
     */
    private static void copyStream(AssetFileDescriptor source, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            final int BUFFER = 8192;
            byte[] buffer = new byte[BUFFER];
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            int count = 0;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Prefixes the array entry with the same asset folder the adapter loads thumbnails from;
     * photoIndex must be a valid index into the array.
     */
    private String getPhotoPath(int photoIndex) {
        // returns the assets path for the photo within the photos array
        String[] photos = getResources().getStringArray(R.array.Gallery49699_photo_files);

        if (photos[photoIndex] != "") {
            return "Gallery49699/gallery_410085_438479_49699/" + photos[photoIndex];
        }
        else {
            return "";
        }

    }

    /**
     * Tries the simplest route the platform allows. Below Gingerbread without fallback support,
     * the asset goes straight to WallpaperManager. Otherwise it is copied to Pictures, matched or
     * inserted in MediaStore and offered to an ATTACH_DATA chooser. If no activity can take the
     * chooser, it uses the fallback dialog or a direct setStream.
     */
    private void setAsWallpaper(int photoIndex) {
        // write the file in the asset's directory to the Media provider and
        // then try to show the setAs chooser using that location.
        if (!wallpaperEnabled) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            // set the wallpaper directly through the WallpaperManager
            if (!WallpaperFallback.isSupported()) {
                String photo = getPhotoPath(photoIndex);
                if (photo != "") {
                    InputStream in = null;

                    try {
                        // Set before setStream so the wallpaper-changed broadcast it causes finds
                        // the flag set and shows the success toast.
                        wallpaperPending = true;
                        in = getResources().getAssets().open(photo);

                        WallpaperManager.getInstance(this).setStream(in);
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    // The direct route ends here whether it succeeded or failed, so the gallery
                    // route below is never tried after it.
                    return;
                }
            }
        }

        String photo = getPhotoPath(photoIndex);
        if (photo == "") {
            return;
        }

            // wallpaperEnabled is known to be true here because of the check at the top, so the
            // copy is always named "wallpaper".
            Uri uri = copyAssetToGallery(photoIndex, wallpaperEnabled);
            if (uri == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            File file = new File(uri.getPath());
            String filePath = file.getAbsolutePath();

            ContentResolver cr = getContentResolver();
            // Looks for an existing MediaStore row whose DATA column equals the copied file's
            // path. A match with _ID 42 yields EXTERNAL_CONTENT_URI/42; with no match, a new row
            // is inserted for the file.
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                    new String[] {filePath}, null);

            Uri result = null;
            if (cursor != null && cursor.moveToFirst()) {
                int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
            } else {
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    result = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
            // The cursor is closed on both the found and not-found paths.
            if (cursor != null) {
                cursor.close();
            }

            // With no MediaStore URI, the method ends without a chooser or a toast.
            if (result != null) {
                // result will be null if the file is not in Gallery
                try {
                    Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAs.setDataAndType(result, "image/*");
                    setAs.putExtra("mimeType", "image/*");
                    // The read and write grants let the chosen app open the MediaStore image URI.
                    setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                    // FLAG_ACTIVITY_NEW_TASK starts the chooser in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    startActivity(chooser);
                } catch (ActivityNotFoundException e1) {
                    // no activity can handle the chooser, so use the fallback
                    if (WallpaperFallback.canShowFallback()) {
                        WallpaperFallback.showFallback(this);
                    } else {
                        try {
                            if (photo != "") {
                                InputStream in = null;

                                try {
                                    // Same pending-flag handling as the direct route above, so the
                                    // receiver still reports success.
                                    wallpaperPending = true;
                                    in = getResources().getAssets().open(photo);

                                    WallpaperManager.getInstance(this).setStream(in);
                                    getActivityTitleForAnalytics();
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                } finally {
                                    if (in != null) {
                                        try {
                                            in.close();
                                        } catch (IOException e) {
                                        }
                                    }
                                }
                            }
                        } catch (NullPointerException e2) {
                        }
                    }
                }
            }
    }

    /**
     * Only code 2 belongs to this activity; code 1 and all other codes are left to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 1:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

            case 2:
                // Only the first result is checked because the wallpaper request asks for a single
                // permission; a denial simply leaves the wallpaper unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)  {
                    // permission was granted, set the wallpaper
                    setAsWallpaper(pendingIndex);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery49699_activity_title);
    }

    /**
     * One shared instance serves every activity instance through isParentReachable.
     */
    private static MivorioActivity.NavigationCheck navigationCheck = new MivorioActivity.NavigationCheck();

    @Override
    protected void setContentView() {
        // Supplies the layout containing the recycler and contentAdLayout views that onCreate
        // looks up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * An inner class, so it reads and clears the enclosing activity's wallpaperPending. Changes
     * made by other apps arrive while the flag is false and are ignored, and clearing it limits
     * each request to one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }

    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Returns the class names listed in the activity_000_classes resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
}
