/*
 * Shows a grid of photo thumbnails whose names come from a string array resource and whose images
 * live under one asset folder, and turns taps and long-presses on them into actions. A tap opens a
 * detail activity by class name with the grid position. A long-press menu offers "set as
 * wallpaper" (group 1) and "share" (group 3), and the chosen item's id carries the photo position.
 * Setting a wallpaper may first wait for the storage permission, keeping the position in
 * selectedPosition until onRequestPermissionsResult resumes the work. A receiver registered in
 * onCreate and unregistered in onDestroy shows a success toast only while a wallpaper change
 * started here is pending.
 */
package melnobex.ice.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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

public class Gallery70990 extends AndromoActivity implements PhotoClickListener {
    /**
     * Static so the nested ViewHolder can read it; it decides whether the share entry is added to
     * the context menu.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once, when the class is loaded. It gates the wallpaper menu entry, the wallpaper
     * branch of onContextItemSelected, and setWallpaper.
     */
    private static boolean wallpaperEnabled = !WallpaperPolicy.isDisabled();
    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    ThumbnailAdapter thumbnailAdapter;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means "not read yet"; onCreate fills it from LayoutPrefs only in that case.
     */
    int layoutStyle = -1;
    /**
     * Set to 2 before a permission request; the rationale dialog's listener reads it later, and
     * onRequestPermissionsResult handles code 2.
     */
    int requestCode;
    /**
     * Holds the photo position across the asynchronous permission request so that
     * onRequestPermissionsResult can call setWallpaper with it.
     */
    private int selectedPosition;

    private int pendingIndex = -1;
    /**
     * Set just before WallpaperManager.setStream and cleared on IOException or by the receiver. As
     * a result, the success toast appears only for wallpaper changes this activity started.
     */
    private boolean wallpaperChangePending = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    /**
     * Pixel size of each square cell and the grid column count, both worked out from the display
     * in onCreate.
     */
    private int itemSize = 0;
    private int columnCount = 0;
    /**
     * Picks the layout manager in onCreate: 1 is a grid, and 0 or any other value is a vertical
     * list.
     */
    private int layoutType = 1;

    /**
     * Supplies one cell per entry of the photo_index_files array and fills each cell's ImageView
     * through the shared ImageLoader.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {
        /**
         * Forwards a cell tap to the PhotoClickListener with the cell's position, and builds the
         * long-press menu for that cell.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            /**
             * The context-menu listener is attached only when at least one menu action is enabled.
             * The ImageView gets fixed itemSize-by-itemSize params.
             */
            public ThumbnailViewHolder(View itemView, int itemSize, PhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // set thumbnail view size to prevent ImageView from being resized to bitmap size later
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                }
            }

            /* (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION when the holder is not
                    // bound; that value is passed on unchanged.
                    int position = this.getAdapterPosition();
                    listener.onPhotoClick(position);
                }
            }

            /* ************************************************************************
             * Add the wallpaper and share entries to the context menu of a thumbnail.
             *
             * @see android.view.View.OnCreateContextMenuListener#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id. onContextItemSelected reads it
                // back with getItemId and chooses the action from the group id, 1 or 3.
                int itemId = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, itemId, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, itemId, 0, R.string.photo_context_menu_share);
                }
            }
        }

        private ImageLoader imageLoader = null;
        private final LayoutInflater inflater;
        private int itemSize = 0;
        Resources resources;
        /**
         * Names of the thumbnail files, read once in the constructor. getPhotoPath indexes a
         * different array, photo_files, with the same position.
         */
        int photoFilesResId = R.array.Gallery70990_photo_index_files;
        String[] photoFiles;
        private PhotoClickListener listener;

        /**
         * itemSize is handed to every holder it creates, so all cells share one square size.
         */
        public ThumbnailAdapter(Context context, int itemSize,
                                PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.get(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesResId);
            this.itemSize = itemSize;
            this.listener = listener;
        }

        /* ************************************************************************
         * Return the number of thumbnails to display.
         */
        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /* ************************************************************************
         * Populate a single grid item with a thumbnail via the ImageLoader
         * instance obtained by the ThumbnailAdapter on creation.
         */
        @Override
        public final void onBindViewHolder(ThumbnailViewHolder holder, int position)
        {
            if (holder != null) {
                if (holder.thumbnail != null) {
                    // For example, an entry "a.jpg" becomes
                    // "Gallery70990/gallery_518786_182190_70990/a.jpg".
                    String photoPath = photoFiles[position];
                    String photoResName = "Gallery70990/gallery_518786_182190_70990/" + photoPath;
                    ImageLoadCallback imageLoadCallback = new ImageLoadCallback(holder.thumbnail, photoResName);
                    // The view is tagged with the name it is now waiting for. When load returns a
                    // drawable at once, it is shown and the tag is cleared; otherwise the callback
                    // gets the view and the name.
                    holder.thumbnail.setTag(photoResName);
                    BitmapDrawable bmd = imageLoader.load(photoResName,
                            imageLoadCallback);
                    if (bmd != null) {
                        holder.thumbnail.setImageDrawable(bmd);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the view itself.
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(view, itemSize, listener);
        }
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper-changed broadcasts that arrive while no change from this activity is
            // pending are ignored.
            if (wallpaperChangePending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperChangePending = false;
            }
        }
    }

    /* ************************************************************************
     * Create the ActionBar and add the default items.
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        // getAdapterPosition returns NO_POSITION when the holder is not bound to a position, so
        // there is no photo to act on.
        if (itemId == RecyclerView.NO_POSITION) {
            return  super.onContextItemSelected(item);
        }

        Uri uri = null;

        // Group 1 is the wallpaper entry and group 3 the share entry. Group 2 is consumed without
        // action, and any other group goes to the superclass.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // request code for the file save permission
                    requestCode = 2;
                    selectedPosition = itemId;

                    // If permission is already granted, the wallpaper is set right away. Otherwise
                    // the request is made, with or without a rationale dialog first, and
                    // onRequestPermissionsResult continues the work.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = this.getString(R.string.file_save_permission_request);
                            // Only the positive button requests the permission. Cancel does
                            // nothing, so no wallpaper is set.
                            final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery70990.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},requestCode);
                                            break;
                                    }
                                }
                            };

                            new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, clickListener)
                                    .setNegativeButton(android.R.string.cancel, clickListener)
                                    .create().show();

                        } else {
                            // The literal 2 matches the requestCode handled in
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    } else {
                        setWallpaper(selectedPosition);
                    }
                }
                // The menu event counts as handled even when wallpaper support is off.
                return true;
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    // The shared stream is a content URI made of the FileAssetProvider authority
                    // followed by the asset path. For example, photo "a.jpg" gives
                    // ".../FileAssetProvider/Gallery70990/gallery_518786_182190_70990/a.jpg". It
                    // is sent through a chooser titled share_using.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    String photoPath = getPhotoPath(itemId);
                    if (photoPath != "") {
                        uri = Uri.parse("content://melnobex.ice.wallpapers.provider.FileAssetProvider/" + photoPath);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);

                        intent = Intent.createChooser(intent,this.getString(R.string.share_using));
                    } else {
                        intent = null;
                    }
                    if (intent != null) {
                        startActivity(intent);
                        return true;
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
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
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregisterReceiver in onDestroy.
        this.registerReceiver(wallpaperChangeReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        if (layoutStyle == -1)
        {
            layoutStyle = LayoutPrefs.getLayoutStyle(this);
        }

        setToolbarTitle(R.string.Gallery70990_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            // Example for a 1000x1800 display: itemSize = min(333, 600) = 333, so columnCount = 3.
            // Since 1000/333.0 is about 3.003, which is more than 3, columnCount becomes 4 and
            // itemSize = 1000/4 = 250. A 1080x1920 display gives 3 columns of 360.
            Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            int displayWidth = display.getWidth();
            int displayHeight = display.getHeight();
            //work out how big the items should be
            itemSize = Math.min(displayWidth / 3, displayHeight / 3);

            // work out how many columns we can get at this size
            columnCount = displayWidth / itemSize;

            // if the width doesn't divide evenly, add an extra column
            if (columnCount < (double)displayWidth / itemSize) {
                columnCount++;
            }
            // recompute itemSize based on columnCount
            itemSize = displayWidth / columnCount;

            // Changes in item content do not change the RecyclerView's own size.
            recyclerView.setHasFixedSize(true);

            switch(layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            thumbnailAdapter = new ThumbnailAdapter(this, itemSize, this);
            // Spacing is added only in grid mode.
            if (layoutType == 1) recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0f));

            // Set adapter on the recyclerview to bring it all together
            recyclerView.setAdapter(thumbnailAdapter);
        }

        // The banner is loaded into this container here and again in onDelayedAdLoad.
        LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, adContainer);
    }

    /**
     * Builds the asset path used for AssetManager.open/openFd and for the share URI. index must
     * lie inside the photo_files array, or the lookup throws.
     */
    private String getPhotoPath(int index) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery70990_photo_files);
        return photoFiles[index] != "" ? "Gallery70990/gallery_518786_182190_70990/" + photoFiles[index] : "";
    }

    /**
     * On the first branch, the asset is copied to public storage, and a MediaStore content URI is
     * found or created for it. That URI is then offered through an ACTION_ATTACH_DATA chooser. If
     * no app handles the chooser, the code either asks WallpaperSupport for permission or sets the
     * asset directly with WallpaperManager. The other branch always sets it directly.
     */
    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSupported()) {
                Uri destinationUri = null;

                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    destinationUri = copyPhotoToStorage(index, wallpaperEnabled);
                    File file = new File(destinationUri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    String[] proj = {MediaStore.Images.Media._ID};

                    // The MediaStore row is looked up by the file's absolute path. An existing row
                    // gives ".../images/media/<id>"; otherwise a new row is inserted if the file
                    // exists. With neither, destinationUri stays null and nothing further happens.
                    Cursor cursor = getContentResolver().
                            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, (MediaStore.Images.ImageColumns.DATA + "=? "),
                                    new String[] { absolutePath }, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt( cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        destinationUri =  Uri.withAppendedPath(baseUri, "" + id);
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DATA, absolutePath);
                        destinationUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        destinationUri = null;
                    }
                    if (cursor != null) cursor.close();

                    if (destinationUri != null) {
                        final Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(destinationUri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        // The read/write grant flags let the app chosen to receive the image open
                        // the MediaStore URI.
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(attachIntent, this.getString(R.string.set_as_chooser_title));
                        // NEW_TASK is added to the chooser intent only, after the grant flags were
                        // set on the inner intent.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException ex) {
                            // Reached only when no activity can handle the chooser.
                            if (WallpaperSupport.shouldAskPermission()) {
                                WallpaperSupport.requestPermission(this);
                            } else {
                                try {
                                    // Set before setStream so that the wallpaper-changed broadcast
                                    // which follows triggers the toast; it is reset if opening or
                                    // setting fails with an IOException.
                                    wallpaperChangePending = true;

                                    InputStream in = this.getResources().getAssets().open(photoPath);
                                    WallpaperManager wm = WallpaperManager.getInstance(this);
                                    try {
                                        wm.setStream(in);
                                    } finally {
                                        // The asset stream is closed even when setStream throws.
                                        in.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch(IOException exception) {
                                    wallpaperChangePending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                } catch (NullPointerException ignored) {
                                }
                            }
                        }
                    }
                }
            } else {
                // This path skips the storage copy and the MediaStore lookup, and feeds the asset
                // stream straight to WallpaperManager.
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    try {
                        wallpaperChangePending = true;

                        InputStream in = this.getResources().getAssets().open(photoPath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(in);
                        } finally {
                            in.close();
                        }
                        getActivityTitleForAnalytics();

                    } catch (IOException exception) {
                        wallpaperChangePending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private Uri copyPhotoToStorage(int index, boolean wallpaper) {
        String photoPath = getPhotoPath(index);
        String filePrefix = "";
        String fileExtension = "";
        Uri resultUri = null;
        File resultFile = null;

        if (photoPath == "") {
            return null;
        }

        Uri resourceUri = Uri.parse(photoPath);

        if (resourceUri != null) {
            String photoFileName = resourceUri.getLastPathSegment();
            // The extension includes the dot and is taken from the last dot onward, for example
            // ".jpg" from "a.b.jpg".
            fileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));

            if (wallpaper) {
                if (photoFileName != null && !"".equals(photoFileName)) {
                    fileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));
                    filePrefix = "wallpaper";
                } else {
                    filePrefix = "wallpaper";
                    fileExtension = ".jpg";
                }
            } else {
                if (photoFileName == null || "".equals(photoFileName)) {
                    filePrefix = "image";
                    fileExtension = ".jpg";
                } else {
                    filePrefix = photoFileName;
                }
            }

            File dir;
            // FROYO and newer use the platform's public Pictures directory; older versions build
            // "Pictures" under external storage by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Ice Wallpaper");
            } else {
                dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Ice Wallpaper");
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String path = dir.getAbsolutePath();

            if (path != null) {
                path = buildUniqueFileUrl(path, filePrefix, fileExtension);
            }

            if (path != null) {
                resultUri = Uri.parse(path);

                if (resultUri != null) {
                    resultFile = new File(resultUri.getPath());
                }
            }

            // After a successful copy, a media-scanner broadcast for the new file is sent before
            // the Uri is returned.
            if (resultFile != null) {
                try {
                    AssetFileDescriptor fd = this.getResources().getAssets().openFd(photoPath);
                    copyAssetToFile(fd, resultFile);

                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
                    this.sendBroadcast(intent);
                    return resultUri;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // A partial copy is removed, so the caller's file.exists() check creates no
                    // MediaStore row for it and nothing is offered as the wallpaper.
                    resultFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return resultUri;
                }
            }
            return resultUri;
        } else return null;
    }

    private static String buildUniqueFileUrl(String path, String filePrefix, String fileExtension) {
        int fileNo = 0;

        String fileName = filePrefix + fileExtension;
        File file = new File(path, fileName);

        while (file.exists()) {
            fileNo++;
            fileName = filePrefix + fileNo + fileExtension;
            file = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName;
    }

    /**
     * Copies the asset in chunks of 8192 bytes. Any IOException from the copy or from closing is
     * printed and rethrown, so copyPhotoToStorage can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File destination) throws IOException {
        int BUFFER_SIZE = 8192;
        InputStream in = null;
        OutputStream out = null;

        try {
            // Read and write the stream each buffer at time
            byte[] buffer = new byte[BUFFER_SIZE];
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));
            int n = 0;
            // read returns -1 at end of stream; each pass writes only the n bytes just read.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Looks up the detail activity by class name and passes the position in "index_position".
     * CLEAR_TOP reuses an instance already in the back stack. If the class is not found, the tap
     * does nothing.
     */
    @Override
    public final void onPhotoClick(int position) {
        try {
            Class<?> detailActivity = Class.forName("melnobex.ice.wallpapers.Gallery70990_Content");
            Intent intent = new Intent(this, detailActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);

            ActivityLauncher.launch(this, intent);

        } catch(ClassNotFoundException ex) {
            // suppress class not found exception
        }
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        // Fixed type label that this activity reports to AndromoActivity.
        return "Photo Index";

    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return this.getString(R.string.Gallery70990_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so the receiver does not outlive the activity.
        this.unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isDetailActivity(){
        return false;
    }

    @Override
    protected boolean isParentReachable(){
        // Asks the shared NavigationHelper, with the key "material", whether a parent screen can
        // be reached.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activities' class names come from a resource array.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the wallpaper action with the position stored in
                    // onContextItemSelected, but only when the first result is a grant.
                    setWallpaper(selectedPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the banner again into the same container that onCreate used.
        LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, adContainer);
    }
}
