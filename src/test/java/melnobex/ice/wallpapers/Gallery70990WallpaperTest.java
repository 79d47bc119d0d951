/*
 * Drives the gallery's long-press menu through each way of setting a wallpaper. A provider
 * registered under MediaStore.AUTHORITY answers the gallery's media queries and inserts; one
 * shadow keeps the stream given to WallpaperManager and another makes asset copies fail. With
 * write permission, the photo is copied into Pictures/Ice Wallpaper and offered through an
 * ACTION_ATTACH_DATA chooser, while a failed copy only shows a toast. Without permission, a
 * request with code 2 comes first and a grant resumes the latest choice. With no app to take the
 * photo, it is set directly and a single toast is shown.
 */
package melnobex.ice.wallpapers;

import static melnobex.ice.wallpapers.Gallery70990Test.ASSET_DIR;
import static melnobex.ice.wallpapers.Gallery70990Test.decodeAsset;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

@RunWith(RobolectricTestRunner.class)
public class Gallery70990WallpaperTest {
    /**
     * The permission the gallery needs before copying into shared storage.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The host's part: plays a legacy-storage device's MediaStore, which takes the _data column
     * that Robolectric's own provider refuses. Row ids are 1 + the index of their path.
     */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * Index i holds the path of row i + 1; a test may add a path to act as an already indexed
         * file.
         */
        final List<String> paths = new ArrayList<>();
        /**
         * Every cursor handed out, so a test can check that the gallery closed each one.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(projection);
            // args[0] is the queried path. indexOf gives -1 for an unknown path, hence id 0 and an
            // empty cursor, and 1 for the second path, hence row 2.
            int id = paths.indexOf(args[0]) + 1;
            if (id > 0) {
                // The row holds one value, so only a one-column projection, the id, fits it.
                rows.addRow(new Object[] {id});
            }
            cursors.add(rows);
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Adding before taking the size keeps ids in step with query: the first insert returns
            // row 1, the second row 2.
            paths.add(values.getAsString(MediaStore.Images.ImageColumns.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Keeps the stream that the gallery hands to the WallpaperManager. */
    @Implements(WallpaperManager.class)
    public static class StreamKeepingWallpaperManager extends ShadowWallpaperManager {
        static InputStream given;

        @Implementation
        @Override
        protected int setStream(InputStream stream, Rect visibleCropHint, boolean allowBackup, int which) {
            // Kept, then passed on, so the shadow still records the wallpaper bitmap.
            given = stream;
            return super.setStream(stream, visibleCropHint, allowBackup, which);
        }
    }

    /** An asset whose copy fails once the target file is made, as when the storage is full. */
    @Implements(AssetFileDescriptor.class)
    public static class FailingCopyAsset {
        @Implementation
        protected FileInputStream createInputStream() {
            // A stream over a descriptor that was never opened, so reading it during the copy
            // fails.
            return new FileInputStream(new FileDescriptor());
        }
    }

    private DeviceMediaStore mediaStore;
    private Gallery70990 gallery;
    private File wallpaperDir;

    @Before
    public void setUp() {
        // Registered before the gallery starts, so every MediaStore call it makes reaches this
        // test provider.
        mediaStore = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        gallery = Robolectric.setupActivity(Gallery70990.class);
        // The folder the gallery writes copies into; the tests read and check files there.
        wallpaperDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ice Wallpaper");
    }

    /**
     * Builds the context menu that the cell at that position would show; the cell must already be
     * a laid-out child of the grid.
     */
    static ContextMenuBuilder longPress(Gallery70990 gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        grid.getChildAt(position).createContextMenu(menu);
        return menu;
    }

    private void chooseWallpaper(int position) {
        MenuItem wallpaper = longPress(gallery, position).getItem(0);
        // onContextItemSelected must report the wallpaper item as handled.
        assertTrue(gallery.onContextItemSelected(wallpaper));
    }

    private byte[] photoBytes(int position) throws Exception {
        String photo = gallery.getResources().getStringArray(R.array.Gallery70990_photo_files)[position];
        try (InputStream in = gallery.getAssets().open(ASSET_DIR + photo)) {
            return in.readAllBytes();
        }
    }

    private void assertSetAsChooser(long rowId) {
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rowId), attach.getData());
        assertEquals("image/*", attach.getType());
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Masking checks that both grant flags are set while ignoring any others.
        assertEquals(grants, attach.getFlags() & grants);
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatCell() {
        ContextMenuBuilder menu = longPress(gallery, 2);
        assertEquals(gallery.getString(R.string.photo_context_menu_title), menu.getHeaderTitle().toString());
        assertEquals(2, menu.size());
        // Both items carry id 2 for cell 2 and are told apart by group: 1 for wallpaper, 3 for
        // share.
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(gallery.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle().toString());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(gallery.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle().toString());
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals(2, menu.getItem(1).getItemId());
    }

    @Test
    public void withPermissionThePhotoIsCopiedAndOfferedToSetAs() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(WRITE);

        chooseWallpaper(1);
        // With no earlier copy, the file is named wallpaper.jpg, and the empty provider makes the
        // gallery insert row 1.
        assertArrayEquals(photoBytes(1), Files.readAllBytes(new File(wallpaperDir, "wallpaper.jpg").toPath()));
        assertSetAsChooser(1);

        // The media scanner has indexed the next copy already: its row is found, not made again.
        mediaStore.paths.add(new File(wallpaperDir, "wallpaper1.jpg").getAbsolutePath());
        // wallpaper.jpg exists now, so the second copy is wallpaper1.jpg, whose path the provider
        // already lists.
        chooseWallpaper(1);
        assertArrayEquals(photoBytes(1), Files.readAllBytes(new File(wallpaperDir, "wallpaper1.jpg").toPath()));
        // Row 2 is the preloaded path found by query, and the size check shows that no new row was
        // inserted.
        assertSetAsChooser(2);
        assertEquals(2, mediaStore.paths.size());
        // Cursors with a row and empty ones alike must have been closed by the gallery.
        for (Cursor cursor : mediaStore.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    @Config(shadows = FailingCopyAsset.class)
    public void whenTheCopyFailsNothingIsOfferedAndTheFailureIsToasted() {
        shadowOf(gallery.getApplication()).grantPermissions(WRITE);

        chooseWallpaper(1);
        // The file made before the copy failed is gone afterwards.
        assertFalse(new File(wallpaperDir, "wallpaper.jpg").exists());
        // A failed copy inserts no row and starts no chooser.
        assertTrue(mediaStore.paths.isEmpty());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals(gallery.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionItIsAskedForAndOnlyAGrantSetsThePhoto() throws Exception {
        ShadowActivity shadow = shadowOf(gallery);
        String[] write = {WRITE};

        // The platform says to explain first: only the dialog's positive button asks.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        chooseWallpaper(2);
        // Choosing alone asks for nothing while the explanation dialog is up.
        assertNull(shadow.getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // Code 2 is the gallery's storage request, the code its result handler is given below.
        assertEquals(2, asked.requestCode);
        assertArrayEquals(write, asked.requestedPermissions);

        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        chooseWallpaper(1);
        // With no explanation wanted, choosing asks again at once, so a new request object is
        // recorded.
        assertNotSame(asked, shadow.getLastRequestedPermission());
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);

        // Cleared so the next check sees only what the permission result starts.
        shadow.clearNextStartedActivities();
        // A denial copies nothing and starts no chooser.
        gallery.onRequestPermissionsResult(2, write, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());

        shadowOf(gallery.getApplication()).grantPermissions(WRITE);
        // The grant resumes the latest choice, cell 1 rather than cell 2 from the dialog, and
        // copies it as the first wallpaper.jpg.
        gallery.onRequestPermissionsResult(2, write, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(photoBytes(1), Files.readAllBytes(new File(wallpaperDir, "wallpaper.jpg").toPath()));
        assertSetAsChooser(1);
    }

    @Test
    @Config(shadows = StreamKeepingWallpaperManager.class)
    public void withNoAppToSetAsThePhotoIsSetDirectlyAndToastedOnce() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(WRITE);
        // checkActivities makes starting an activity that no installed app handles fail, so the
        // gallery sets the photo through WallpaperManager.
        shadowOf(gallery.getApplication()).checkActivities(true);

        chooseWallpaper(1);
        String photo = gallery.getResources().getStringArray(R.array.Gallery70990_photo_files)[1];
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(gallery);
        // The system wallpaper now holds the decoded photo of cell 1.
        assertTrue(decodeAsset(gallery, photo).sameAs(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM)));
        // The kept stream no longer reads, showing that the gallery closed it after setting the
        // wallpaper.
        assertThrows(IllegalStateException.class, () -> StreamKeepingWallpaperManager.given.read());

        // Two WALLPAPER_CHANGED broadcasts still leave one toast in total: success is shown once.
        for (int broadcast = 0; broadcast < 2; broadcast++) {
            gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ShadowToast.shownToastCount());
        }
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
