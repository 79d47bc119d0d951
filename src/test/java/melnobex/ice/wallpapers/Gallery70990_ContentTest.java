/*
 * Checks the path from grid to detail screen and back. Each tapped cell must start
 * Gallery70990_Content with its position in "index_position". The screen built from that intent
 * must come to show the cell's photo, and its home item must start Gallery70990 with
 * FLAG_ACTIVITY_CLEAR_TOP. A second test feeds out-of-range positions and expects the screen to
 * finish during creation.
 */
package melnobex.ice.wallpapers;

import static melnobex.ice.wallpapers.Gallery70990Test.decodeAsset;
import static melnobex.ice.wallpapers.Gallery70990Test.idleUntil;
import static melnobex.ice.wallpapers.Gallery70990Test.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Gallery70990_ContentTest {
    @Test
    public void tapOpensThatPhotoAndUpReturnsToTheGallery() throws Exception {
        Gallery70990 gallery = Robolectric.setupActivity(Gallery70990.class);
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        String[] photos = gallery.getResources().getStringArray(R.array.Gallery70990_photo_files);
        // The gallery is the home screen: it has no up arrow.
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        Gallery70990_Content content = null;
        // Tapping cell 1 before cell 0 checks that each tap sends its own position, not always the
        // first one.
        for (int position : new int[] {1, 0}) {
            grid.getChildAt(position).performClick();
            Intent sent = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Gallery70990_Content.class.getName(), sent.getComponent().getClassName());
            // Default -2 differs from any position and from the screen's own -1, so a missing
            // extra fails here.
            assertEquals(position, sent.getIntExtra("index_position", -2));

            // After the loop, content holds the screen for cell 0, whose up item is tested below.
            content = Robolectric.buildActivity(Gallery70990_Content.class, sent).setup().get();
            ImageView photo = content.findViewById(R.id.photo);
            Bitmap expected = decodeAsset(gallery, photos[position]);
            idleUntil(() -> shows(photo, expected));
        }

        shadowOf(content).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(content).getNextStartedActivity();
        assertEquals(Gallery70990.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void closesWithoutAPhotoAtThePosition() {
        // -1 is below the range and 3 is one past the last photo index.
        for (int position : new int[] {-1, 3}) {
            Intent intent = new Intent().putExtra("index_position", position);
            Gallery70990_Content content = Robolectric.buildActivity(Gallery70990_Content.class, intent).setup().get();
            // finish() called in onCreate leaves the activity finishing after setup.
            assertTrue(content.isFinishing());
        }
    }
}
