package melnobex.ice.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded drawable on its view, unless the view has been rebound to another image since the
 * load began. The view's tag holds the name of the image it waits for.
 */
public class ImageLoadCallback {
    private final ImageView imageView;
    private final String name;

    public ImageLoadCallback(ImageView imageView, String name) {
        this.imageView = imageView;
        this.name = name;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        if (name.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
