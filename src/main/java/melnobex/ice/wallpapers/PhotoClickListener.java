package melnobex.ice.wallpapers;

/**
 * Told when the photo at an adapter position is tapped.
 */
public interface PhotoClickListener {
    void onPhotoClick(int position);
}
