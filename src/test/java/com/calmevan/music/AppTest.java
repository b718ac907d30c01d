package com.calmevan.music;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.ads.AdFallbackOrder;
import app.ads.AdManager;
import app.ads.Analytics;
import app.ads.AppState;
import app.ads.Separators;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Resets the process-wide state that a new app process would not have, starts the stand-in server
 * and grants the storage permission.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public Application app;
    public SharedPreferences prefs;
    public ActivityController<MainActivity> controller;

    @Before
    public void resetProcess() throws Exception {
        // Static fields keep their values from test to test unless reset, so each one a fresh
        // process would not have is cleared here.
        standin.StandInServer.start();
        AppState.instance = null;
        AdManager.instance = null;
        Analytics.instance = null;
        // The fallback order is fixed to 1..4 before reset so every test starts from the same
        // order.
        AdFallbackOrder.getInstance().order = new int[]{1, 2, 3, 4};
        AdFallbackOrder.getInstance().reset();
        PlayerService.player = null;
        PlayerService.queue.clear();
        MainActivity.themeVersion = -1;
        MainActivity.adClicked = false;
        Separators.themeId = 0;
        Separators.consentRequired = false;
        // With every SDK fill flag off, no ad fills unless a test turns one on.
        com.google.android.gms.ads.AdRequest.testFill = false;
        com.facebook.ads.AudienceNetworkAds.testFill = false;
        com.mopub.common.MoPub.testFill = false;
        com.startapp.sdk.adsbase.StartAppSDK.testFill = false;
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static Intent full() {
        // A timestamp extra on the main intent is what AppStart also uses for a full launch.
        return new Intent(Intent.ACTION_MAIN).putExtra("timestamp", 1L);
    }

    /**
     * Not the first launch: the first-run keys are there.
     */
    public void launchedBefore() {
        // The message check time is set to now as well.
        prefs.edit().putBoolean("first_run", true).putBoolean("folder_checked", true)
                .putLong("message_check_time", System.currentTimeMillis()).apply();
    }

    public MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // Returns once the main screen is ready or any dialog, such as a first-run or rate prompt,
        // appears.
        waitFor(() -> activity.mainScreenReady || ShadowDialog.getLatestDialog() != null);
        // One more idle runs work posted during the last poll.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Runs the main looper until the condition holds, letting the clock go on as it waits, so
     * the player's own thread gets its turns.
     */
    public static void waitFor(BooleanSupplier condition) {
        // A 10 s real-time deadline; each round advances the looper by 20 ms and then sleeps 20
        // ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail throws AssertionError, ending the test.
        fail("timed out");
    }

    /**
     * Lets posted work run for a while, for checks that something did not happen.
     */
    public static void settle() {
        // About 300 ms: 15 rounds of idling plus a 20 ms sleep.
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Every visible text under the view, joined by newlines.
     */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                // Unlike AppStart.print, empty texts are kept, each followed by a newline.
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    public static AlertDialog alert() {
        // The cast fails if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void click(int button) {
        // Takes a DialogInterface button constant; the idle afterwards runs work the click handler
        // posted.
        alert().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog exists or it was dismissed, so waitFor conditions can poll it
        // safely.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }
}
