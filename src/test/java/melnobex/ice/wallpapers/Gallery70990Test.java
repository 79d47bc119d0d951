/*
 * Checks that the gallery grid lays out one cell per thumbnail in the expected number of columns,
 * and that each cell ends up showing its decoded asset. It also holds helpers that the other
 * gallery tests import: the asset folder, a loop that pumps the main looper until a condition
 * holds, an asset decoder and a bitmap comparison.
 */
package melnobex.ice.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class Gallery70990Test {
    static final String ASSET_DIR = "Gallery70990/gallery_518786_182190_70990/";

    /** Runs the main looper until the condition holds, while the loader decodes off it. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. Each sleep gives the loader thread
        // time, and each idle runs the callbacks it posted to the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that never held fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    static Bitmap decodeAsset(android.content.Context context, String path) throws IOException {
        try (InputStream in = context.getAssets().open(ASSET_DIR + path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static boolean shows(ImageView view, Bitmap expected) {
        // instanceof is false for a view with no drawable yet, so an unloaded view never matches.
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected);
    }

    /**
     * The mdpi qualifier makes one dp one pixel, so the grid is 1000 px wide, and the tall screen
     * lets every cell be laid out as a child.
     */
    @Test
    @Config(qualifiers = "w1000dp-h1900dp-mdpi")
    public void gridShowsEveryThumbnailInTheComputedColumns() throws Exception {
        Gallery70990 gallery = Robolectric.setupActivity(Gallery70990.class);
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        String[] thumbnails = gallery.getResources().getStringArray(R.array.Gallery70990_photo_index_files);

        // 1000 px wide: cells of 333 px leave a remainder, so a fourth column is added.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(thumbnails.length, grid.getChildCount());
        for (int i = 0; i < thumbnails.length; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            Bitmap expected = decodeAsset(gallery, thumbnails[i]);
            idleUntil(() -> shows(thumbnail, expected));
        }
    }
}
