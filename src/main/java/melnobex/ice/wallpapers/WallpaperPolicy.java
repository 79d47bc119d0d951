package melnobex.ice.wallpapers;

/**
 * The app's own setting for the wallpaper feature. It is read when the gallery class loads, before
 * any Context exists.
 */
public final class WallpaperPolicy {
    private static final boolean WALLPAPER_DISABLED = false;

    private WallpaperPolicy() {
    }

    public static boolean isDisabled() {
        return WALLPAPER_DISABLED;
    }
}
