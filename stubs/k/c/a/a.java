// Stand-in for an unidentified rate library (obfuscated name k.c.a.a): counts the launches it is
// asked about and shows its own rate prompt on every seventh one, until the user answers it.
package k.c.a;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public final class a {
    public static final String PREFS = "rate_library";
    public static final int EVERY = 7;
    public static int theme = 0;

    /**
     * The theme of the prompt.
     */
    public static void g(int themeId) {
        theme = themeId;
    }

    /**
     * Shows the prompt when its conditions hold; returns whether it did.
     */
    public static boolean b(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, 0);
        int asked = prefs.getInt("asked", 0) + 1;
        prefs.edit().putInt("asked", asked).apply();
        if (prefs.getBoolean("answered", false) || asked % EVERY != 0 || activity.isFinishing()) {
            return false;
        }
        new AlertDialog.Builder(activity, theme)
                .setMessage("Rate this app?")
                .setPositiveButton("Rate", (dialog, which) -> {
                    prefs.edit().putBoolean("answered", true).apply();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                })
                .setNegativeButton("Later", null)
                .show();
        return true;
    }
}
