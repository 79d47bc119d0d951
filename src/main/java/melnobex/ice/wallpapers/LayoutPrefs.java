/*
 * Reads the "layout_style" integer from the default shared preferences, yielding 0 when it has
 * never been stored; the class holds static members only.
 */
package melnobex.ice.wallpapers;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The layout style kept in the app's default shared preferences.
 */
public final class LayoutPrefs {
    private static final String KEY_LAYOUT_STYLE = "layout_style";
    private static final int DEFAULT_LAYOUT_STYLE = 0;

    private LayoutPrefs() {
    }

    public static int getLayoutStyle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_LAYOUT_STYLE, DEFAULT_LAYOUT_STYLE);
    }
}
