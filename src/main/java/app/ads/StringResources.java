package app.ads;

import android.content.Context;

/**
 * Reads the app's string resources.
 */
public final class StringResources {

    /**
     * Throws Resources.NotFoundException when the id names no string resource.
     */
    public static String get(Context context, int id) {
        return context.getString(id);
    }
}
