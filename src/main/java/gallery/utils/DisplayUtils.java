/*
 * Tells tablet-sized screens from phones by smallest width, which stays the same when the device
 * rotates.
 */
package gallery.utils;

import android.content.Context;

/**
 * Screen checks shared by the gallery classes.
 */
public class DisplayUtils {

    /**
     * A large screen is one whose smallest width is 600dp or more.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
