/*
 * Robolectric tests of how the main screen starts up and what it shows, driven through the base
 * class's shared app, prefs, controller and helpers. They cover limited versus full mode from the
 * launch intent, the storage-permission dialogs, settings that restart the screen, the rate and
 * server-message dialogs, the ad network fallback order and its timing gates, and the app state
 * flags. Prefs and static flags (test-fill switches, consent, forced network) are written before
 * launch() because the activity reads them while it starts. One test clears AppState.instance so
 * that getInstance rebuilds the state from the prefs and network as they are at that moment.
 */
package com.calmevan.music;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import app.ads.AdFallbackOrder;
import app.ads.AdRequest2;
import app.ads.AppState;
import app.ads.Separators;

import com.mopub.mobileads.MoPubView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShellTest extends AppTest {

    /**
     * Finds the toolbar by its resource id. Its menu size tells the modes apart: 0 items in
     * limited mode and 6 in full mode.
     */
    public static Toolbar toolbar(MainActivity activity) {
        return activity.findViewById(R.id.typesproducedessential);
    }

    @Test
    public void launcherStartsLimitedMode() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(AppState.getInstance(activity).limitedMode);
        assertEquals(1, activity.pagerAdapter.getCount());
        assertEquals("Music", activity.pagerAdapter.getPageTitle(0));
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(0, toolbar(activity).getMenu().size());
        assertNull(shadowOf(app).getNextStartedService());
        // A song-removed state from the player reaches a screen without a library tab.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.calmevan.music.PLAYBACK_STATE")
                .putExtra("state", 14).putExtra("song", new AdRequest2("s1", "Moonlight Walk", "Nora Vale")));
        // LocalBroadcastManager delivers on the main looper, so the receiver runs only when the
        // looper idles. The test passes if handling state 14 on a screen without a library tab
        // throws nothing.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fullModeAsksForStorageThenStartsEverything() {
        // Denying the permission before launch makes full mode ask for it first instead of
        // starting the rest.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch(full());
        assertTrue(dialogTexts().contains("Storage access"));
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 with a denied result (-1, PackageManager.PERMISSION_DENIED) shows a
        // second dialog instead of going on, so two dialogs have been shown.
        activity.onRequestPermissionsResult(1, permissions, new int[]{-1});
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // A granted result (0) lets startup continue. mainScreenReady is set asynchronously, so
        // the test polls for it.
        activity.onRequestPermissionsResult(1, permissions, new int[]{0});
        waitFor(() -> activity.mainScreenReady);
        assertEquals(2, activity.pagerAdapter.getCount());
        assertEquals("Library", activity.pagerAdapter.getPageTitle(1));
        assertEquals(6, toolbar(activity).getMenu().size());
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(PlayerService.player);
        // All three bookkeeping keys are written on this first full launch.
        assertTrue(prefs.contains("first_run") && prefs.contains("folder_checked") && prefs.contains("message_check_time"));
        // The first launch takes the Facebook path.
        assertTrue(com.facebook.ads.AudienceNetworkAds.initialized);
        // On a first launch adReady stays false. After launchedBefore() the same flag becomes
        // true, as the next test checks.
        assertFalse(activity.adReady);
    }

    @Test
    public void permissionDialogCloseFinishes() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch(full());
        // The neutral button of the storage dialog closes the app rather than asking again.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchStartsMediatedAds() {
        // Marking an earlier launch sends startup down the mediated-ad path, which sets adReady.
        launchedBefore();
        MainActivity activity = launch(full());
        assertTrue(activity.adReady);
    }

    @Test
    public void settingsThemeRestartsMainScreenAndOfflineSwitch() {
        MainActivity activity = launch(full());
        shadowOf(activity).clickMenuItem(R.id.adobelossevangelistastrategy);
        // Robolectric records started activities without running them, so the settings screen is
        // built here from the captured intent.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) screen.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        ListPreference theme = fragment.findPreference("theme");
        // callChangeListener returns whether the preference's listener accepted the value. Theme
        // "1" and offline true must both be accepted, and the offline value must be stored where
        // isOffline reads it.
        assertTrue(theme.callChangeListener("1"));
        SwitchPreferenceCompat offline = fragment.findPreference("offline_mode");
        assertTrue(offline.callChangeListener(true));
        assertTrue(MusicApplication.isOffline(activity));

        // The theme change takes effect when the main screen resumes: it finishes itself and
        // starts a fresh MainActivity with a positive "timestamp" extra.
        controller.pause().resume();
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getLongExtra("timestamp", 0) > 0);
        // Building the restarted activity applies theme version 1, so the background attribute
        // must resolve to the dark colour.
        MainActivity dark = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(1, MainActivity.themeVersion);
        assertEquals(dark.getColor(R.color.customColorBackgroundDark),
                dark.obtainStyledAttributes(new int[]{R.attr.customAttrColorBackgrounds}).getColor(0, 0));
    }

    @Test
    public void ratePromptEveryFifthLaunchAndItsAnswers() {
        launchedBefore();
        // A stored count of 4 makes this launch the fifth. The later values 9, 14 and 19 stand for
        // the tenth, fifteenth and twentieth launches.
        prefs.edit().putInt("launch_count", 4).apply();
        MainActivity activity = launch(full());
        assertTrue(dialogTexts().contains("Do you enjoy the app?"));
        // The neutral answer records the opt-out in "rate_never".
        click(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(prefs.getBoolean("rate_never", false));
        // Baseline of the rate library's own "asked" counter, read from its separate prefs file.
        // Later checks compare against it.
        int asked = app.getSharedPreferences(k.c.a.a.PREFS, 0).getInt("asked", 0);

        // The tenth launch asks despite the opt-out; Share opens the chooser.
        prefs.edit().putInt("launch_count", 9).apply();
        activity.maybeShowRatePrompt();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // The fifteenth respects it and asks the rate library instead.
        int shown = ShadowDialog.getShownDialogs().size();
        // Neither this call nor the one after the count is set to 14 may open a dialog. Each one
        // instead raises the library's counter by one, giving asked + 2.
        activity.maybeShowRatePrompt();
        prefs.edit().putInt("launch_count", 14).apply();
        activity.maybeShowRatePrompt();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(asked + 2, app.getSharedPreferences(k.c.a.a.PREFS, 0).getInt("asked", 0));

        // Rate hands over to the rate library.
        prefs.edit().putInt("launch_count", 19).apply();
        activity.maybeShowRatePrompt();
        // The negative button hands over to the rate library, so the counter reaches asked + 3.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(asked + 3, app.getSharedPreferences(k.c.a.a.PREFS, 0).getInt("asked", 0));
    }

    @Test
    public void serverMessageIsShownCachedAndItsButtonsWork() {
        launchedBefore();
        // A check time of 0 makes the message check due on this launch.
        prefs.edit().putLong("message_check_time", 0).apply();
        MainActivity activity = launch(full());
        // The server's dialog appears asynchronously. Its JSON is cached in "server_message" for
        // later launches.
        waitFor(() -> dialogTexts().contains("New address"));
        assertTrue(prefs.getString("server_message", "").contains("New address"));
        // The positive button opens the message's link and finishes the activity.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://127.0.0.1:8765/news", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        // Later launches show the cached message without asking the server.
        prefs.edit().putString("server_message", "{\"title\":\"Cached\",\"message\":\"m\",\"exit\":\"Exit\",\"open\":\"Open\",\"link\":\"x\"}").apply();
        MainActivity next = launch(full());
        waitFor(() -> dialogTexts().contains("Cached"));
        // On the cached message the negative (Exit) button also finishes the screen.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(next.isFinishing());
    }

    @Test
    @Config(qualifiers = "de")
    public void serverMessagePostponeAnswer() {
        launchedBefore();
        prefs.edit().putLong("message_check_time", 0).apply();
        launch(full());
        // Under the "de" locale the server's answer postpones the check: the stored time moves
        // past now and nothing is cached.
        waitFor(() -> prefs.getLong("message_check_time", 0) > System.currentTimeMillis());
        assertFalse(prefs.contains("server_message"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void serverMessageOtherAnswerRestartsThePeriodAndTheGateHolds() {
        launchedBefore();
        prefs.edit().putLong("message_check_time", 0).apply();
        launch(full());
        // Under "fr" the answer restarts the period instead: the check time is set to a moment not
        // later than now.
        waitFor(() -> prefs.getLong("message_check_time", 0) > 0);
        long restarted = prefs.getLong("message_check_time", 0);
        assertTrue(restarted <= System.currentTimeMillis());

        // Within a day the server is not asked again.
        launch(full());
        // settle() lets any background check finish, so an unchanged time shows the server was not
        // asked again.
        settle();
        assertEquals(restarted, prefs.getLong("message_check_time", 0));
    }

    @Test
    public void adOrderRounds() {
        // The stored order is a comma-separated list of network numbers, read by load().
        prefs.edit().putString(AdFallbackOrder.PREF_ORDER, "3,1,2,4").apply();
        AdFallbackOrder order = AdFallbackOrder.getInstance();
        order.load(app);
        assertEquals(3, order.firstBanner());
        // nextBanner returns the entry after the given one: 3→1→2→4. After the last entry it
        // returns 0, which ends the walk.
        assertEquals(1, order.nextBanner(3));
        assertEquals(2, order.nextBanner(1));
        assertEquals(4, order.nextBanner(2));
        assertEquals(0, order.nextBanner(4));
        // After the banner walk startAppFailed reports true, and firstInterstitial still starts
        // from the first entry, 3. reset() clears the flag.
        assertTrue(order.startAppFailed());
        assertEquals(3, order.firstInterstitial());
        order.reset();
        assertFalse(order.startAppFailed());
    }

    @Test
    public void bannerAndInterstitialRunThroughEveryNetworkToNoAds() {
        launchedBefore();
        MainActivity activity = launch(full());
        AdFallbackOrder order = AdFallbackOrder.getInstance();
        // No network fills here, so both walks must try all four networks. settle() then lets the
        // final no-ads handling run.
        waitFor(() -> order.bannerTried.size() == 4 && order.interstitialTried.size() == 4);
        settle();
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4)), order.bannerTried);
        // With every network tried, the banner area is hidden and the container keeps only its
        // single original child.
        assertEquals(View.GONE, activity.findViewById(R.id.mediationcitizenusingclusters).getVisibility());
        assertEquals(1, activity.adContainer.getChildCount());
    }

    @Test
    public void aFillingNetworkShowsItsAds() {
        // MoPub's test fill makes its banner load. A second child then appears in the container,
        // and a shown ad writes last_ad_time.
        com.mopub.common.MoPub.testFill = true;
        launchedBefore();
        MainActivity activity = launch(full());
        waitFor(() -> activity.adContainer.getChildCount() == 2 && prefs.contains("last_ad_time"));
        assertTrue(activity.adContainer.getChildAt(1) instanceof MoPubView);
        // The walk stops at the filling network, so networks 1, 2 and 3 are tried and 4 never is.
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), AdFallbackOrder.getInstance().bannerTried);
    }

    @Test
    public void forcedStartAppStillTriesEachNetworkOnce() {
        // Even with the forced-network flag set, each of the four networks is tried once in both
        // walks, and the banner ends hidden.
        prefs.edit().putBoolean(MusicApplication.PREF_FORCE_STARTAPP, true).apply();
        launchedBefore();
        MainActivity activity = launch(full());
        AdFallbackOrder order = AdFallbackOrder.getInstance();
        waitFor(() -> order.bannerTried.size() == 4 && order.interstitialTried.size() == 4);
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.mediationcitizenusingclusters).getVisibility());
    }

    @Test
    public void withoutConsentAdMobIsNotAsked() {
        // Requiring consent keeps the walk going through all four networks, but AdMob is never
        // initialized and no banner is created for it.
        Separators.consentRequired = true;
        launchedBefore();
        MainActivity activity = launch(full());
        waitFor(() -> AdFallbackOrder.getInstance().bannerTried.size() == 4);
        assertFalse(activity.adMobInitialized);
        assertNull(activity.adMobBanner);
    }

    /**
     * Moves the stored time of the last shown ad back, as if that many seconds had passed.
     */
    public void agoSeconds(long shown, long seconds) {
        // The stored time is in milliseconds, so seconds are multiplied by 1000. For example, 1000
        // seconds moves it back by 1,000,000 ms.
        prefs.edit().putLong("last_ad_time", shown - seconds * 1000).apply();
    }

    @Test
    public void interstitialTimeGatesAndClickFlagOnResume() {
        // AdMob's test fill makes the first interstitial load, which writes last_ad_time.
        com.google.android.gms.ads.AdRequest.testFill = true;
        launchedBefore();
        launch(full());
        waitFor(() -> prefs.contains("last_ad_time"));
        long shown = prefs.getLong("last_ad_time", 0);

        // Within 200 seconds of a shown ad none is loaded; a click flag is consumed instead.
        MainActivity.adClicked = true;
        controller.pause().resume();
        // One resume consumes the click flag.
        assertFalse(MainActivity.adClicked);
        controller.pause().resume();
        settle();
        // The second resume falls within 200 seconds of the shown ad, so nothing loads and the
        // timestamp stays the same.
        assertEquals(shown, prefs.getLong("last_ad_time", 0));

        // After 1000 seconds the two-hour interstitial gate still holds.
        agoSeconds(shown, 1000);
        // 1000 seconds is past the 200-second gate but under two hours (7200 s), so no
        // interstitial loads and the moved-back value stays.
        controller.pause().resume();
        settle();
        assertEquals(shown - 1000000, prefs.getLong("last_ad_time", 0));

        // 7300 seconds is past the two-hour gate, so an interstitial loads and rewrites
        // last_ad_time to at least the original value.
        agoSeconds(shown, 7300);
        controller.pause().resume();
        waitFor(() -> prefs.getLong("last_ad_time", 0) >= shown);
        assertTrue(AdFallbackOrder.getInstance().interstitialTried.isEmpty());
    }

    @Test
    @Config(qualifiers = "fr")
    public void appStateLanguageAndOfflineFlag() {
        // The "fr" qualifier sets the language. Offline is false while the pref is off and a
        // network is present.
        assertEquals("fr", AppState.getInstance(app).language);
        assertFalse(AppState.getInstance(app).offline);
        // Clearing the singleton makes the next getInstance read the prefs and connectivity again,
        // instead of returning the cached state.
        AppState.instance = null;
        prefs.edit().putBoolean(AppUtils.PREF_OFFLINE_MODE, true).apply();
        assertTrue(AppState.getInstance(app).offline);
        AppState.instance = null;
        prefs.edit().putBoolean(AppUtils.PREF_OFFLINE_MODE, false).apply();
        // With the pref off but no active network, offline is still true, so either condition
        // makes it true.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(AppState.getInstance(app).offline);
    }

    @Test
    public void flagScanReadsTheFileItsStringsName() throws Exception {
        MainActivity activity = launch(full());
        // The process's own mounts file is read and lowercased with a fixed English locale, so the
        // check does not depend on the device language. The same marker decides the expected
        // value.
        boolean marked = new String(Files.readAllBytes(Paths.get("/proc/self/mounts")), StandardCharsets.UTF_8)
                .toLowerCase(Locale.ENGLISH).contains("magisk");
        // The activity's scan finishes in the background, so settle() runs before its flag is
        // compared.
        settle();
        assertEquals(marked, activity.rootDetected);
    }
}
