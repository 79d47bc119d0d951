/*
 * Detail screen for one gallery photo: onCreate checks the "index_position" extra against the
 * photo file array, builds the asset path and asks the shared ImageLoader for it. A cached
 * drawable is shown at once. Otherwise the view's tag holds the path, and the ImageLoadCallback
 * fills the view later if the tag still matches. Up navigation goes to the first loadable class in
 * activity_001_classes other than this one.
 */
package melnobex.ice.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the gallery photo at the position given by the int extra "index_position". Without a
 * photo at that position the screen closes.
 */
public class Gallery70990_Content extends AndromoActivity {
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_detail);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery70990_activity_title);

        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery70990_photo_files);
        // A missing extra reads as -1, which the check below rejects; with n photo files only 0 to
        // n-1 pass.
        int position = getIntent().getIntExtra("index_position", -1);
        if (position < 0 || position >= photoFiles.length) {
            finish();
            // Without this return, onCreate would go on to index photoFiles out of range.
            return;
        }

        ImageView photo = findViewById(R.id.photo);
        String photoResName = "Gallery70990/gallery_518786_182190_70990/" + photoFiles[position];
        // Tagging before the load lets a later callback confirm the view still waits for this
        // path.
        photo.setTag(photoResName);
        BitmapDrawable bmd = ImageLoader.get(this).load(photoResName, new ImageLoadCallback(photo, photoResName));
        if (bmd != null) {
            photo.setImageDrawable(bmd);
            photo.setTag(null);
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery70990_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_001_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
