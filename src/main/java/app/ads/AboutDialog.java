/*
 * Builds an about box titled with the app name, with a message filled from the installed version
 * name, and shows it at once unless the activity is already finishing.
 */
package app.ads;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.calmevan.music.R;

/**
 * Shows the app's name and version.
 */
public class AboutDialog {
    public final AlertDialog dialog;

    public AboutDialog(Activity activity) {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package entry cannot be found, "?" stands in the message where the version
            // would be.
            version = "?";
        }
        this.dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.about_version, version))
                .setPositiveButton(StringResources.get(activity, R.string.AnalysedStatesDesigner), null)
                .create();
        // A finishing activity still gets the built dialog in the dialog field, but it is never
        // shown.
        if (!activity.isFinishing()) {
            this.dialog.show();
        }
    }
}
