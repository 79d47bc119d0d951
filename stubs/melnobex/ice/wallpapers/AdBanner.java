/*
 * Stand-in for the ad network's banner, a service that is not rebuilt here. It loads no ad and
 * leaves the container empty.
 */
package melnobex.ice.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBanner {
    private AdBanner() {
    }

    public static void load(Activity activity, LinearLayout container) {
    }
}
