/*
 * Stands in for a class of Android SDK 36 that the host lacks: Robolectric's WallpaperManager shadow
 * names it, and without it WallpaperManager cannot load on SDK 35.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
