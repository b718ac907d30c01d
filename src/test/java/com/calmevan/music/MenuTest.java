package com.calmevan.music;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.ads.HostSheetFragment;
import app.ads.ReviewDialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTest {

    /**
     * Depth first: the view itself, then children in order; the first match wins and null means
     * none.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void sendFeedback(MainActivity activity, String text) {
        // Opens the feedback dialog, sets a two-star rating and the text, and presses the positive
        // button.
        shadowOf(activity).clickMenuItem(R.id.similarmeasureconsent);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("How do you like the app?"));
        find(dialog, RatingBar.class).setRating(2);
        find(dialog, EditText.class).setText(text);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void shareFeedbackRateAndAbout() {
        MainActivity activity = launch(full());
        shadowOf(activity).clickMenuItem(R.id.netflixsfollowedallowingcopyright);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent is wrapped in a chooser, and the real one is the chooser's
        // EXTRA_INTENT.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listen to music with Calm Music"));

        sendFeedback(activity, "More jazz, please");
        waitFor(() -> dialogTexts().contains("Thank you"));
        assertTrue(standin.StandInServer.feedback.contains("More jazz, please"));
        // An empty text ends in the failure message instead of the thanks.
        sendFeedback(activity, "");
        waitFor(() -> dialogTexts().contains("Your feedback could not be sent."));

        shadowOf(activity).clickMenuItem(R.id.adoptionlanbluraydisc);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://"));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(activity).clickMenuItem(R.id.adoptionlanbluraydisc);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://"));

        shadowOf(activity).clickMenuItem(R.id.amountsdevelopmentsturningwaichi);
        assertTrue(dialogTexts().contains("Calm Music\nVersion 4.2"));
    }

    @Test
    public void reviewShowsProgressThenTheReviewDialogOrTheFailure() throws Exception {
        MainActivity activity = launch(full());
        shadowOf(activity).clickMenuItem(R.id.johnhdslaptopcopies);
        // The progress dialog shows right after the click and is gone once the review fragment is
        // added.
        assertTrue(activity.progressDialog.isShowing());
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ReviewDialogFragment));
        assertFalse(activity.progressDialog.isShowing());
        click(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the app's store details page.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("details?id=com.calmevan.music"));

        // The server is told to refuse reviews so the failure message appears; finally restores it
        // for later tests.
        standin.StandInServer.data.put("reviewOpen", false);
        try {
            shadowOf(activity).clickMenuItem(R.id.johnhdslaptopcopies);
            waitFor(() -> dialogTexts().contains("Reviews are not available right now."));
        } finally {
            standin.StandInServer.data.put("reviewOpen", true);
        }
    }

    @Test
    public void versionItemShowsItsBadgeAfterNoThanks() {
        launchedBefore();
        // Launch count 4 on an earlier-launched install brings up the rate prompt, and the version
        // item still has no icon.
        prefs.edit().putInt("launch_count", 4).apply();
        MainActivity first = launch(full());
        assertNull(ShellTest.toolbar(first).getMenu().findItem(R.id.amountsdevelopmentsturningwaichi).getIcon());
        assertTrue(dialogTexts().contains("Do you enjoy the app?"));
        // Neutral is the no-thanks choice; the next launch then shows the badge.
        click(DialogInterface.BUTTON_NEUTRAL);

        // A second launch with the prompt declined shows the version item titled "Version 4.2"
        // with an icon.
        MainActivity activity = launch(full());
        MenuItem version = ShellTest.toolbar(activity).getMenu().findItem(R.id.amountsdevelopmentsturningwaichi);
        assertEquals("Version 4.2", version.getTitle().toString());
        assertNotNull(version.getIcon());

        // The rate_checked_6 key suppresses the prompt.
        prefs.edit().putBoolean("rate_checked_6", true).apply();
        assertFalse(activity.shouldShowRatePrompt());
    }

    public static JSONObject update() throws Exception {
        // The Java literal "\\n" puts a backslash and an n into the JSON, and the screen shows a
        // real line break, so the activity converts that pair.
        return new JSONObject().put("title", "Calm Music 4.3").put("message", "Faster search\\nNew look")
                .put("package", "com.calmevan.music.next").put("versionCode", 43);
    }

    @Test
    public void updateScreenDownloadsInstallsAndLaunches() throws Exception {
        MainActivity activity = launch(full());
        activity.showUpdateScreen(update());
        assertEquals("Calm Music 4.3", ((TextView) activity.findViewById(R.id.datagrammobiledigestgeneralminimum)).getText().toString());
        assertEquals("Faster search\nNew look", ((TextView) activity.findViewById(R.id.ndlvideosspaceshiftingrdf)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.billuncompressedchangedworks)).getText().toString().contains("settings.\nThen"));
        // Install stays disabled until a download has finished.
        assertFalse(activity.installButton.isEnabled());

        // Clearing first makes the next started service the download just triggered.
        shadowOf(app).clearStartedServices();
        activity.downloadButton.performClick();
        assertFalse(activity.downloadButton.isEnabled());
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpdateDownloadService.class.getName(), download.getComponent().getClassName());
        // The started service is not run automatically, so the test builds it and delivers the
        // command with flags 0 and start id 1.
        Robolectric.buildService(UpdateDownloadService.class, download).create().startCommand(0, 1);
        waitFor(() -> activity.installButton.isEnabled());
        // The final progress is 100.
        assertEquals(100, activity.downloadProgress.getProgress());

        // Install first asks for the unknown-sources permission, then hands the file over.
        activity.installButton.performClick();
        Intent permission = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", permission.getAction());
        assertEquals("package:com.calmevan.music", permission.getDataString());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Request code 242 with result -1 (RESULT_OK) stands for the return from the permission
        // screen, after which install proceeds.
        activity.onActivityResult(242, -1, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        // The file is served through the FileProvider path named "updates".
        assertEquals("content://com.calmevan.music.fileprovider/updates/update.apk", install.getDataString());

        // Once the package is added, launch opens it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.calmevan.music.next");
        ActivityInfo info = new ActivityInfo();
        info.packageName = "com.calmevan.music.next";
        info.name = "Main";
        // A resolvable launcher activity for the new package lets the launch button find it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, new android.content.pm.ResolveInfo() {{
                activityInfo = info;
            }});
        // The package-added broadcast enables launch and disables install.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.calmevan.music.next")));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.launchButton.isEnabled());
        assertFalse(activity.installButton.isEnabled());
        activity.launchButton.performClick();
        assertEquals("com.calmevan.music.next", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // Launching the new package finishes this activity.
        assertTrue(activity.isFinishing());

        // The downloaded file of the same package and version enables install at once.
        MainActivity again = launch(full());
        // A file already downloaded for the same package and versionCode enables install without
        // downloading again.
        again.showUpdateScreen(update());
        assertTrue(again.installButton.isEnabled());
    }

    @Test
    public void updateScreenWithoutLinksOnlyOpensTheLink() throws Exception {
        MainActivity activity = launch(full());
        // With removeLinks the default title shows, install and progress are hidden and the button
        // becomes "Open link"; clicking opens the link and finishes.
        activity.showUpdateScreen(new JSONObject().put("removeLinks", true).put("link", "http://127.0.0.1:8765/news"));
        assertEquals("A new version is available", ((TextView) activity.findViewById(R.id.datagrammobiledigestgeneralminimum)).getText().toString());
        assertEquals(View.GONE, activity.installButton.getVisibility());
        assertEquals(View.GONE, activity.downloadProgress.getVisibility());
        assertEquals("Open link", activity.downloadButton.getText().toString());
        activity.downloadButton.performClick();
        assertEquals("http://127.0.0.1:8765/news", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hostSheetShowsTheTitleButNotWhilePaused() {
        MainActivity activity = launch(full());
        // The sheet is added under its class name as the tag, which is how the test finds it.
        activity.showHostSheet("Tonight's picks");
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(HostSheetFragment.class.getName());
        Dialog dialog = sheet.getDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Tonight's picks"));
        sheet.dismiss();
        ShadowLooper.idleMainLooper();

        // After pause no sheet fragment is added, so the lookup returns null.
        controller.pause();
        activity.showHostSheet("Hidden");
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(HostSheetFragment.class.getName()));
    }
}
