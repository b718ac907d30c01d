package com.calmevan.music;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's start: creates MusicApplication and MainActivity from the intent named by the
 * system property "intent" (launcher, full, search:QUERY or send:TEXT), runs the looper and
 * prints what the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        standin.StandInServer.start();
        String given = System.getProperty("intent", "launcher");
        // The storage permission is granted before launch so the activity's storage checks pass.
        shadowOf(RuntimeEnvironment_application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (given.startsWith("search:")) {
            // substring(7) strips "search:", so "search:jazz" becomes the query "jazz"; this
            // intent carries no launcher category.
            intent = new Intent(Intent.ACTION_SEARCH).putExtra("query", given.substring(7));
        } else if (!given.equals("launcher")) {
            // Any other value, "full" or "send:...", keeps the launcher intent and adds a
            // timestamp extra, the same key that AppTest.full uses.
            intent.putExtra("timestamp", System.currentTimeMillis());
        }
        // setup drives the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        if (given.startsWith("send:")) {
            // substring(5) strips "send:"; the text arrives as a new intent to the already-running
            // activity.
            controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, given.substring(5)));
            settle();
        }
        MainActivity activity = controller.get();
        System.out.println("== screen (" + given + ")");
        print(activity.getWindow().getDecorView(), "");
        Toolbar toolbar = activity.findViewById(R.id.typesproducedessential);
        // The toolbar may be absent, and the loop condition then skips the menu entirely.
        Menu menu = toolbar == null ? null : toolbar.getMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        // Dismissed dialogs stay in this list, so only those still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "");
            }
        }
    }

    public static android.app.Application RuntimeEnvironment_application() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * Lets background work (startup task, searches, loaders) finish and the main looper run.
     */
    public static void settle() throws InterruptedException {
        // Thirty rounds of 100 ms give background threads about 3 s of real time, with the main
        // looper drained between sleeps; the last idle runs work posted during the final sleep.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    public static void print(View view, String indent) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; each nesting level adds two spaces of indent.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
