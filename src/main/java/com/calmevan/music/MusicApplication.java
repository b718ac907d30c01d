/*
 * The process's Application: on creation it publishes itself as the app context and loads the
 * stored theme id into Separators.themeId. Its static helpers read and write the default shared
 * preferences (theme, ad consent, music folder, update file path, playback flag), map the theme id
 * to styles and restart the main screen. The instance methods start PlayerService, create the
 * AdManager singleton and build the shared ExoPlayer once. Helpers that go through
 * AppUtils.getAppContext(), such as forceStartApp, rely on onCreate having run first.
 */
package com.calmevan.music;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import app.ads.AdFallbackOrder;
import app.ads.AdManager;
import app.ads.AppState;
import app.ads.Separators;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;

/**
 * The application: app context, theme, settings and the services of the full mode.
 */
public class MusicApplication extends Application {
    public static final String PREF_THEME = "theme";
    public static final String PREF_FORCE_STARTAPP = "force_startapp";
    public static final String PREF_AD_CONSENT = "ad_consent";
    public static final String PREF_MUSIC_FOLDER = "music_folder";
    public static final String PREF_UPDATE_FILE = "update_file";
    public static final String PREF_PLAYBACK_ACTIVE = "playback_active";
    public static final String UPDATE_FILE_NAME = "update.apk";
    public static String clientId;

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.appContext = this;
        // The theme is stored as a string and parsed here; the default "0" gives the light theme,
        // and a non-numeric stored value throws NumberFormatException at startup.
        Separators.themeId = Integer.parseInt(prefs(this).getString(PREF_THEME, "0"));
    }

    public static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void applyTheme(Activity activity) {
        // Only theme id 1 selects the dark style and every other id gets AppTheme; callers invoke
        // this before super.onCreate, as SettingsActivity does.
        activity.setTheme(Separators.themeId == 1 ? R.style.AppTheme_Dark : R.style.AppTheme);
    }

    public static int getDialogTheme(int themeId) {
        // Same rule as applyTheme: 1 is dark, anything else is light.
        return themeId == 1 ? R.style.AppTheme_Dark_Dialog : R.style.AppTheme_Dialog;
    }

    public static int getRatePromptTheme(int themeId) {
        return getDialogTheme(themeId);
    }

    public static int[] resolveColors(Context context, int[] attrs, int[] defaults) {
        return AppUtils.resolveColors(context, attrs, defaults);
    }

    /**
     * @param timestamp in milliseconds
     * @return the number of seconds since that time
     */
    public static int secondsSince(long timestamp) {
        // The long division truncates before rounding, so 2999 ms elapsed gives 2 seconds, not 3;
        // the quotient is widened to float so that Math.round returns an int.
        return Math.round((System.currentTimeMillis() - timestamp) / 1000L);
    }

    public static boolean canPersistUriPermissions() {
        // Persistable URI permissions exist from API 19 onward.
        return Build.VERSION.SDK_INT >= 19;
    }

    /**
     * The StartApp setting, until StartApp has failed in the current round.
     */
    public static boolean forceStartApp() {
        // Both conditions must hold: the user setting is on and AdFallbackOrder has not marked
        // StartApp as failed.
        return prefs(AppUtils.getAppContext()).getBoolean(PREF_FORCE_STARTAPP, false)
                && !AdFallbackOrder.getInstance().startAppFailed();
    }

    public static boolean hasAdConsent(Context context) {
        return prefs(context).getBoolean(PREF_AD_CONSENT, false);
    }

    public static boolean isOffline(Context context) {
        return AppState.getInstance(context).offline;
    }

    /**
     * The media collection of the primary storage, or of the others: the external collection
     * indexes the files of both (the internal one holds only the device's own sounds).
     */
    public static Uri getMediaUri(boolean primary) {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    public static String getMusicFolderUri(Context context) {
        return prefs(context).getString(PREF_MUSIC_FOLDER, "");
    }

    public static void setMusicFolderUri(Context context, String uri) {
        prefs(context).edit().putString(PREF_MUSIC_FOLDER, uri).apply();
    }

    public static boolean isNewMusicFolder(Context context, String uri) {
        return !uri.equals(getMusicFolderUri(context));
    }

    /**
     * The stored path of the downloaded update, or the file the download writes to.
     */
    public static String getUpdateFilePath(Context context) {
        // When nothing is stored, the default is filesDir/update.apk, the same file that
        // UpdateDownloadService writes.
        return prefs(context).getString(PREF_UPDATE_FILE, new File(context.getFilesDir(), UPDATE_FILE_NAME).getPath());
    }

    public static void setUpdateFilePath(Context context, String path) {
        // A null path removes the key, so the next read falls back to the default path.
        if (path == null) {
            prefs(context).edit().remove(PREF_UPDATE_FILE).apply();
        } else {
            prefs(context).edit().putString(PREF_UPDATE_FILE, path).apply();
        }
    }

    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void setPlaybackActive(Context context, boolean active) {
        prefs(context).edit().putBoolean(PREF_PLAYBACK_ACTIVE, active).apply();
    }

    /**
     * Starts the main screen again with the given extras, in the current theme.
     */
    public static void restart(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtras(extras);
        // CLEAR_TOP removes any activities above an existing MainActivity; the new instance picks
        // up the theme through applyTheme, which reads Separators.themeId.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.finish();
        activity.startActivity(intent);
    }

    public void startServices() {
        // The intent carries no song extra, so PlayerService.onStartCommand loads nothing and only
        // the service starts.
        startService(new Intent(this, PlayerService.class));
    }

    public void initLibrary() {
        // Called for its side effect of creating the AdManager singleton.
        AdManager.getInstance(this);
    }

    public void initPlayer() {
        // The player is built only once; PlayerService.play calls this when the field is null, and
        // tests null it to force a new player.
        if (PlayerService.player == null) {
            PlayerService.player = new SimpleExoPlayer.Builder(this).build();
        }
    }
}
