package melnobex.ice.wallpapers;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * What the platform offers for setting the wallpaper directly, when no app takes the photo.
 */
public final class WallpaperSupport {
    /** Not the gallery's storage request (2), so a result never sets the wallpaper again. */
    private static final int SET_WALLPAPER_REQUEST_CODE = 3;

    private WallpaperSupport() {
    }

    /** Whether this platform has a WallpaperManager. */
    public static boolean isSupported() {
        try {
            Class.forName("android.app.WallpaperManager");
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * SET_WALLPAPER is a normal permission: every platform level grants it at install, and none
     * asks for it at run time.
     */
    public static boolean shouldAskPermission() {
        return false;
    }

    public static void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.SET_WALLPAPER}, SET_WALLPAPER_REQUEST_CODE);
    }
}
