/*
 * Checks the share path end to end. A long press on cell 2 followed by its share item must start a
 * chooser titled share_using around an ACTION_SEND intent, whose stream Uri is this provider's
 * authority plus the asset path. Reading that Uri through the ContentResolver must give the
 * asset's bytes and type image/jpeg, and a missing asset must fail with FileNotFoundException.
 */
package melnobex.ice.wallpapers;

import static melnobex.ice.wallpapers.Gallery70990Test.ASSET_DIR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * Ends in a slash, so appending an asset path yields the Uri path that the provider strips
     * back to the asset name.
     */
    private static final String AUTHORITY = "content://melnobex.ice.wallpapers.provider.FileAssetProvider/";

    @Test
    public void sharedPhotoIsReadableByTheReceivingApp() throws Exception {
        Gallery70990 gallery = Robolectric.setupActivity(Gallery70990.class);
        // Item 1 of the context menu is share; item 0 is the wallpaper entry.
        MenuItem share = Gallery70990WallpaperTest.longPress(gallery, 2).getItem(1);
        gallery.onContextItemSelected(share);

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(gallery.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String photo = ASSET_DIR + gallery.getResources().getStringArray(R.array.Gallery70990_photo_files)[2];
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse(AUTHORITY + photo), stream);

        ContentResolver resolver = gallery.getContentResolver();
        assertEquals("image/jpeg", resolver.getType(stream));
        try (InputStream shared = resolver.openInputStream(stream); InputStream asset = gallery.getAssets().open(photo)) {
            assertArrayEquals(asset.readAllBytes(), shared.readAllBytes());
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void missingAssetIsNotFound() throws Exception {
        // No activity is needed here: the application's own resolver reaches the provider.
        RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(Uri.parse(AUTHORITY + ASSET_DIR + "missing.jpg"));
    }
}
