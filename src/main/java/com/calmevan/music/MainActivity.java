/*
 * Hosts the main screen of a music app. Startup waits for storage permission, then runs a startup
 * task. On success it builds a pager with a home tab and, outside limited mode, a player tab,
 * along with the ExoPlayer views and a banner area. Playback events arrive as local broadcasts;
 * PlaybackReceiver maps their integer state to dispatch methods that forward each event to
 * whichever fragments exist. Banners and interstitials rotate through AdMob, StartApp, Facebook
 * Audience Network and MoPub, and each failure asks AdFallbackOrder for the next network number. A
 * separate update screen replaces the layout and drives download, install and launch buttons from
 * states sent by the download service, so many fields are shared between these flows.
 */
package com.calmevan.music;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.RepeatModeUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.model.AdPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import i.a.a.g;
import app.ads.TaskCallback;
import app.ads.Separators;
import app.ads.ReviewCheckTask;
import app.ads.HomeFragment;
import app.ads.StringResources;
import app.ads.StartupTask;
import app.ads.HostSheetFragment;
import app.ads.AppState;
import app.ads.FeedbackTask;
import app.ads.ReviewDialogFragment;
import app.ads.AboutDialog;
import app.ads.AdFallbackOrder;
import app.ads.AdRequest2;
import app.ads.PlayerFragment;
import app.ads.AdManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Theme id recorded whenever a theme is applied to an activity. onResume compares it with
     * Separators.themeId and restarts the app when they differ. It is static, so the value is
     * shared by every instance and survives recreation.
     */
    public static int themeVersion = -1;
    /**
     * Set by the ad listeners on a click, on leaving the app and on a StartApp display. The next
     * onResume clears it instead of trying an interstitial, so coming back from an ad does not
     * immediately load another one. Static, so it is shared across instances.
     */
    public static boolean adClicked;
    /**
     * Static so it outlives the activity. Its tag is 1 while the video player is shown and null
     * otherwise; onConfigurationChanged reads the tag to hide the bar in landscape only for video.
     */
    public static ConstraintLayout playerBar;
    /**
     * Shared fallback order: it gives the first network for banners and interstitials and, given
     * the number of a failed network, the next one to try.
     */
    public static AdFallbackOrder adFallbackOrder = AdFallbackOrder.getInstance();
    public Button installButton;
    public Button launchButton;
    public ProgressBar downloadProgress;
    /**
     * Created by showUpdateScreen and registered by installApk, then again on each onResume once
     * installFilter exists. It unregisters itself when the expected package is reported, and
     * onDestroy unregisters it as well.
     */
    public BroadcastReceiver installReceiver;
    public IntentFilter installFilter;
    /**
     * Package name read from the downloaded archive by installApk; install broadcasts are compared
     * against it.
     */
    public String packageName;
    /**
     * Banner host. setBannerView always keeps child 0 and replaces any later children with the
     * current ad view.
     */
    public LinearLayout adContainer;
    public InterstitialAd interstitialAd;
    public AdView adMobBanner;
    public AdPreferences startAppPreferences;
    public PlayerControlView playerControlView;
    public PlayerView playerView;
    public ConcatenatingMediaSource mediaSource;
    public LinearLayout playerContainer;
    /**
     * Null until setupMainScreen runs. Several methods treat null as the main screen not being
     * built yet.
     */
    public TabPagerAdapter pagerAdapter;
    public TextView nowPlayingText;
    /**
     * Full-screen dialog that playerView is moved into while isFullscreen is true; enterFullscreen
     * and exitFullscreen move the view between it and playerContainer.
     */
    public Dialog fullscreenDialog;
    public boolean isFullscreen;
    public ImageView fullscreenButton;
    public FrameLayout fullscreenToggle;
    public com.facebook.ads.AdView facebookBanner;
    public MoPubView mopubBanner;
    public ViewPager viewPager;
    /**
     * Reused by the review flow for both the waiting dialog and the failure dialog, so each
     * dismiss acts on whichever dialog was created last.
     */
    public AlertDialog progressDialog;
    public MusicApplication application;
    public Button downloadButton;
    public Button settingsButton;
    /**
     * Bound to the main looper so background threads and SDK callbacks can post UI work, such as
     * dialogs and fragment reloads.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written only by scanFlagFile on its background thread, under the activity lock. It starts
     * false and is only ever set to true.
     */
    public boolean rootDetected = false;
    /**
     * Registered once in setupMainScreen with LocalBroadcastManager; the null check there prevents
     * a second registration, and onDestroy unregisters it and sets it back to null.
     */
    public PlaybackReceiver playbackReceiver = null;
    /**
     * Registered once by showUpdateScreen and unregistered in onDestroy, following the same
     * null-guard pattern as playbackReceiver.
     */
    public ProgressReceiver progressReceiver = null;
    /**
     * Last download state. It is set to 7361 when a matching archive is already on disk, and
     * ProgressReceiver overwrites it with each broadcast state. 0 means nothing has started yet.
     */
    public int downloadState = 0;
    /**
     * True from onPause until onResumeFragments. showHostSheet skips showing its fragment while it
     * is true, because fragment transactions after the state is saved can throw.
     */
    public boolean isPaused = false;
    /**
     * Set by onAdReady. onResume only tries interstitials after this is true.
     */
    public boolean adReady = false;
    /**
     * Set by createAdMobBanner. Together with the other init flags, it keeps each SDK from being
     * set up twice per activity.
     */
    public boolean adMobInitialized = false;
    public boolean startAppInitialized = false;
    public boolean audienceNetworkInitialized = false;
    /**
     * Set when the MoPub initialization callback fires. Until then, MoPub loads are queued in
     * mopubCallbacks instead of running.
     */
    public boolean mopubReady = false;

    /**
     * True once the main screen (toolbar, tabs and player) has been set up
     */
    public boolean mainScreenReady = false;
    /**
     * True between onResume and onPause. Interstitial listeners only show a loaded ad while it is
     * true, so an ad that finishes loading in the background is dropped.
     */
    public boolean visible = true;
    /**
     * Loads waiting for MoPub initialization. The list is created lazily by initMopubSdk and set
     * back to null after its callbacks run.
     */
    public List<Callable<Void>> mopubCallbacks = null;

    /**
     * Offers to search for the title shown in the player bar; the positive button runs
     * searchNowPlaying. Nothing happens in limited mode or when the text is empty, and any failure
     * while building the dialog is only logged.
     */
    private void onNowPlayingClicked(View view) {
        if (AppState.getInstance(this).limitedMode) {
            return;
        }
        try {
            String title = nowPlayingText.getText().toString();
            if (StringUtils.isNotEmpty(title)) {
                Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, MusicApplication.getDialogTheme(Separators.themeId)))
                        .setMessage(StringResources.get(this, R.string.TelephoneParadigmHallExistenceServernetwork)
                        + Separators.lineBreak + Separators.lineBreak + title)
                        .setPositiveButton(StringResources.get(this, R.string.RefinesRisingMagazine),
                        (dialog1, which) -> searchNowPlaying(title, dialog1, which)).setCancelable(true)
                        .setNeutralButton(StringResources.get(this, R.string.ViaXbelDoingNewEntire), null).create();
                // A dialog is not shown on a finishing activity, since its window could leak.
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a file whose path comes from the string resources, line by line. rootDetected is set
     * when any lowercased line contains a marker string from the resources. It runs on the thread
     * started by startFlagScan. A missing or unreadable file is only logged and leaves the flag as
     * it was.
     */
    private void scanFlagFile() {
        try {
            FileReader fileReader = new FileReader(StringResources.get(this, R.string.YourSinceThusWalpole));
            BufferedReader bufferedReader = new BufferedReader(fileReader);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lowercasing with the English locale keeps the match independent of the device
                // locale, for example the Turkish dotted and dotless i.
                if (line.toLowerCase(Locale.ENGLISH).contains(StringResources.get(this, R.string.MashupLoadsCoupledTransformedMax))) {
                    // Synchronized because the field is written off the main thread.
                    synchronized (this) {
                        rootDetected = true;
                    }
                }
            }

            bufferedReader.close();
            fileReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the search and then switches to the first tab, where the home fragment shows the
     * results. The smooth scroll is skipped when that tab is already current.
     */
    private void searchNowPlaying(String title, DialogInterface dialog, int which) {
        performSearch(title);
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, true);
        }
    }

    /**
     * Asks the player fragment to reload its song list after URIs changed. In limited mode there
     * is no player fragment, so nothing happens.
     */
    private void reloadPlayerSongs() {
        // Limited mode has no player fragment.
        PlayerFragment playerFragment = currentFragmentPlayer();
        if (playerFragment != null) {
            playerFragment.reloadSongs(true);
        }
    }

    /**
     * Negative button of the server message dialog: it closes the activity.
     */
    private void finishActivity(final DialogInterface dialog, final int which) {
        finish();
    }

    /**
     * Opens the link field of the server message in a viewer. finish runs even when the field is
     * missing, so this button always ends the screen.
     */
    private void openUpdateUrl(final JSONObject upd, final DialogInterface dialog, final int which) {
        try {
            String link = upd.getString(StringResources.get(this, R.string.MisnomerBroadbandchoicesPerformanceVdonet));
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(link));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        finish();
    }

    /**
     * Unlike openUpdateUrl, finish only runs when starting the viewer succeeded; a missing field
     * or a failed start leaves the update screen open.
     */
    private void openUpdateLink(final JSONObject upd, View v) {
        try {
            String link = upd.getString(StringResources.get(this, R.string.MisnomerBroadbandchoicesPerformanceVdonet));
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(link));
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the buttons into the downloading state, 7366, before starting UpdateDownloadService.
     * The service's progress broadcasts then arrive in ProgressReceiver.
     */
    private void startDownload(View v) {
        updateDownloadButtons(7366);
        startService(new Intent(this, UpdateDownloadService.class));
    }

    /**
     * Opens the system security settings. Request code 0 is not handled in onActivityResult, so
     * nothing runs when the user returns.
     */
    private void openSecuritySettings(View v) {
        startActivityForResult(new Intent("android.settings.SECURITY_SETTINGS"), 0);
    }

    /**
     * From API 26, installing needs the per-app install permission. Without it, the app's own page
     * of that setting is opened with request 242, whose URI is built from two resource strings
     * plus the package name. onActivityResult then installs once the permission is granted.
     */
    private void onInstallClicked(final File file, View v) {
        if (Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()) {
            startActivityForResult(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES")
                    .setData(Uri.parse(StringResources.get(this, R.string.PcmTireReadingedit)
                    + StringResources.get(this, R.string.HeadphoneRefersComcastPreventsWhole) + getPackageName())),
                    242);
            return;
        }
        installApk(file);
    }

    /**
     * Starts the launcher activity of the package named in the update JSON and closes this screen.
     * A missing field is only logged, and the screen stays open.
     */
    private void launchInstalledApp(final JSONObject upd, View v) {
        try {
            startActivity(getPackageManager().getLaunchIntentForPackage(upd.getString(StringResources.get(this,
                    R.string.UpdateFundamentallyScientistsDangerousConventions))));
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callable target queued by loadMopubBanner until onMopubInitialized runs it. It returns null
     * because Callable<Void> needs a value.
     */
    private Void loadMopubBannerAfterInit() throws Exception {
        loadMopubBanner();
        return null;
    }

    /**
     * Same pattern as loadMopubBannerAfterInit, for the MoPub interstitial.
     */
    private Void loadMopubInterstitialAfterInit() throws Exception {
        loadMopubInterstitial();
        return null;
    }

    /**
     * Sends the text through FeedbackTask, with 3, the feedback and the Separators prefix as
     * arguments. The callback shows a success dialog when the trimmed result equals a resource
     * string (ignoring case) and an error dialog for any other string. A result that is not a
     * string, including null, shows nothing.
     */
    private void sendFeedback(String feedback) {
        TaskCallback callBack = new TaskCallback() {
            @Override
            public void onResult(Object result, boolean showRatePrompt) {
                if (result instanceof String) {
                    if (((String) result).trim().equalsIgnoreCase(StringResources.get(MainActivity.this,
                            R.string.FlashEffectRadioDownGreenhouse).trim())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(StringResources.get(MainActivity.this, R.string.BillSuccessionSecured));
                        builder.setMessage(StringResources.get(MainActivity.this, R.string.CopyrighteditExistedMediationArchiveCopy));
                        builder.setPositiveButton(StringResources.get(MainActivity.this, R.string.AnalysedStatesDesigner), null);
                        builder.create().show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(StringResources.get(MainActivity.this, R.string.OrchestraWatchedGroupsSitesHollywood));
                        builder.setMessage(StringResources.get(MainActivity.this, R.string.IncorporateUnauthorizedAccessedRevolutionizedCaching));
                        builder.setPositiveButton(StringResources.get(MainActivity.this, R.string.AnalysedStatesDesigner), null);
                        builder.create().show();
                    }
                }
            }

            @Override
            public void onCancelled() {
            }
        };

        new FeedbackTask(this, callBack).execute(String.valueOf(3), feedback, Separators.prefix);
    }

    /**
     * Dismisses the rate prompt, then calls k.c.a.a.g with the rate-prompt theme for the current
     * theme id and k.c.a.a.b with this activity. maybeShowRatePrompt calls the same pair when it
     * shows no prompt.
     */
    private void onRateNegative(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        k.c.a.a.g(MusicApplication.getRatePromptTheme(Separators.themeId));
        k.c.a.a.b(this);
    }

    /**
     * Stores the flag that maybeShowRatePrompt reads as an opt-out, so from then on only every
     * tenth launch can show the prompt. It then continues exactly like onRateNegative.
     */
    private void onRateNeverAgain(final SharedPreferences pref, final DialogInterface dialog, final int which) {
        dialog.dismiss();
        pref.edit().putBoolean(StringResources.get(this, R.string.PreviousPlayIncreasinglyTwelve), true).apply();
        k.c.a.a.g(MusicApplication.getRatePromptTheme(Separators.themeId));
        k.c.a.a.b(this);
    }

    /**
     * Positive button of the rate prompt: it dismisses the dialog and opens the share chooser.
     */
    private void onRateShare(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        shareApp();
    }

    /**
     * Runs on a background thread. For each song it looks up a file of the same name in the chosen
     * tree folder and saves that document's URI; songs without a match are left unchanged. counter
     * is a one-element array so the lambda in syncMediaUris can share a mutable index. After the
     * loop, the reload is posted to the main thread because fragments must only be touched there.
     */
    private void updateDocumentUris(int[] counter, List<AdRequest2> songs, DocumentFile rootFolder) {
        while (counter[0] < songs.size()) {
            AdRequest2 song = songs.get(counter[0]);
            // Uses the secondary path for songs on secondary storage and the primary path
            // otherwise. Only the file name counts, so two songs with the same name in different
            // folders map to the same document.
            DocumentFile document = rootFolder.findFile(new File(song.secondaryStorage ? song.secondaryPath : song.primaryPath).getName());
            if (document != null) {
                AdManager.getInstance(this).setUri(song, document.getUri().toString());
            }
            counter[0]++;
        }
        mainHandler.post(() -> reloadPlayerSongs());
    }

    /**
     * Request code 1 is the one onRequestPermissionsResult checks for the storage result.
     */
    private void requestStoragePermission(ArrayList<String> neededPerms, final DialogInterface dialog, final int which) {
        ActivityCompat.requestPermissions(this, neededPerms.toArray(new String[0]), 1);
        dialog.dismiss();
    }

    /**
     * Neutral button of the permission dialog: it closes the dialog and the activity, so the app
     * cannot go on without storage access.
     */
    private void closeApp(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Switches between the fullscreen dialog and the inline player according to isFullscreen.
     */
    private void toggleFullscreen(View v) {
        if (!isFullscreen) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
    }

    /**
     * Runs the callbacks queued while the MoPub SDK was initializing
     */
    private void onMopubInitialized() {
        // Set before the callbacks run, so a callback that calls loadMopubBanner or
        // loadMopubInterstitial loads directly instead of queueing again.
        mopubReady = true;
        try {
            if (mopubCallbacks != null) {
                // If a callback throws, the remaining callbacks are skipped, and the list is
                // neither cleared nor set to null.
                for (Callable<Void> callback : mopubCallbacks) {
                    callback.call();
                }
            }
            if (mopubCallbacks != null) {
                mopubCallbacks.clear();
            }
            mopubCallbacks = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Close button on the player bar: it stops playback and hides the player.
     */
    private void onClosePlayerClicked(View v) {
        hidePlayerAndStop(true);
    }

    /**
     * This second close control leaves fullscreen first when the player is fullscreen; otherwise
     * it closes the player the same way as the bar's button.
     */
    private void onPlayerCloseClicked(View v) {
        if (isFullscreen) {
            exitFullscreen();
        } else {
            hidePlayerAndStop(true);
        }
    }

    /**
     * Finds songs whose storage path does not start with a resource prefix and fills in a content
     * URI for each. When the saved music folder URI has that prefix, the folder is walked as a
     * document tree on a background thread. Otherwise the media store is queried per song:
     * primary-storage songs against the primary media URI first, then secondary ones against the
     * other. Songs that match nothing keep their old URI.
     */
    public final void syncMediaUris() {
        List<AdRequest2> songs = AdManager.getInstance(this).getSongs();
        final List<AdRequest2> songsWithMissingUri = new ArrayList<>();
        final String rootMediaFolder = StringResources.get(this, R.string.PushItalySpring);

        for (AdRequest2 aS : songs) {
            // Each song is tested only against the path of its own storage type. The continue
            // skips the secondary check, which could not apply to a primary-storage song anyway.
            if (!aS.secondaryStorage && !aS.primaryPath.startsWith(rootMediaFolder)) {
                songsWithMissingUri.add(aS);
                continue;
            }
            if (aS.secondaryStorage && !aS.secondaryPath.startsWith(rootMediaFolder)) {
                songsWithMissingUri.add(aS);
            }
        }

        // With an empty list there is nothing to resolve, and neither the tree walk nor the
        // queries run.
        if (songsWithMissingUri.size() > 0) {
            // A one-element array, because a lambda can only capture effectively final variables
            // but still needs a shared, mutable index.
            final int[] counter = {0};
            String sdcardUri = MusicApplication.getMusicFolderUri(this);

            if (sdcardUri.startsWith(StringResources.get(this, R.string.PushItalySpring))) {
                final DocumentFile rootFolder = DocumentFile.fromTreeUri(this, Uri.parse(sdcardUri));

                // When the tree folder is missing, gone or not a directory, the update is silently
                // skipped.
                if (rootFolder != null && rootFolder.exists() && rootFolder.isDirectory()) {
                    new Thread(() -> updateDocumentUris(counter, songsWithMissingUri, rootFolder)).start();
                }
            } else {
                // primary storage songs first
                for (AdRequest2 aS : songsWithMissingUri) {
                    if (aS.secondaryStorage) {
                        continue;
                    }

                    // The selection is the _data column followed by a comparison fragment from the
                    // resources, with the song's path as the only argument. Try-with-resources
                    // closes the cursor even when no row matches.
                    try (Cursor cursor = getContentResolver()
                            .query(MusicApplication.getMediaUri(true), new String[]{"_id"},
                            "_data" + StringResources.get(this, R.string.TzankovaSomePubliceditIncluded)
                            + StringResources.get(this,
                            R.string.RecordHttpsenwikipediaorgwindexphptitlestreamingmediaoldidCalculatedNdlAlready),
                            new String[]{aS.primaryPath}, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            // The _id from the first matching row is appended to the media URI to
                            // build the item's content URI.
                            Uri uri = Uri.withAppendedPath(MusicApplication.getMediaUri(true), cursor.getString(0));
                            AdManager.getInstance(this).setUri(aS, uri.toString());
                        }
                    }
                }

                // then the sd card songs
                for (AdRequest2 aS : songsWithMissingUri) {
                    if (!aS.secondaryStorage) {
                        continue;
                    }

                    // Same query as for primary storage, but against the secondary media URI and
                    // using the secondary path.
                    try (Cursor cursor = getContentResolver()
                            .query(MusicApplication.getMediaUri(false), new String[]{"_id"},
                            "_data" + StringResources.get(this, R.string.TzankovaSomePubliceditIncluded)
                            + StringResources.get(this,
                            R.string.RecordHttpsenwikipediaorgwindexphptitlestreamingmediaoldidCalculatedNdlAlready),
                            new String[]{aS.secondaryPath}, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            Uri uri = Uri.withAppendedPath(MusicApplication.getMediaUri(false), cursor.getString(0));
                            AdManager.getInstance(this).setUri(aS, uri.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Both queue events call the same onQueueChanged on the home fragment; the player fragment is
     * not told about queue changes.
     */
    public final void dispatchQueueAdded(HomeFragment mainActivityFragment, AdRequest2 aSong) {
        if (mainActivityFragment != null) {
            mainActivityFragment.onQueueChanged(aSong);
        }
    }

    /**
     * The lookup throws NameNotFoundException for an unknown package, and that exception is the
     * negative answer.
     */
    public final boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void dispatchQueueRemoved(HomeFragment mainActivityFragment, AdRequest2 aSong) {
        if (mainActivityFragment != null) {
            mainActivityFragment.onQueueChanged(aSong);
        }
    }

    /**
     * Only acts when persistable URI permissions are supported. In that case syncMediaUris runs
     * exactly once, whether or not a matching persisted write permission is found in the loop.
     */
    public final void checkMusicFolderAccess() {
        if (MusicApplication.canPersistUriPermissions()) {
            List<UriPermission> persistedUriPermissions = getContentResolver().getPersistedUriPermissions();
            Uri uri = Uri.parse(MusicApplication.getMusicFolderUri(this));
            for (int i = 0; i < persistedUriPermissions.size(); i++) {
                if (persistedUriPermissions.get(i).getUri() == uri
                        && persistedUriPermissions.get(i).isWritePermission()
                        && uri.toString().startsWith(StringResources.get(this, R.string.PushItalySpring))) {
                    syncMediaUris();
                    return;
                }
            }
            syncMediaUris();
        }
    }

    /**
     * The view must leave its current parent before addContentView, because a view can have only
     * one parent. exitFullscreen reverses these steps.
     */
    public final void enterFullscreen() {
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_exit));
        isFullscreen = true;
        fullscreenDialog.show();
    }

    /**
     * Asks the user permission to use storage
     */
    public final boolean checkStoragePermission() {
        ArrayList<String> neededPerms = new ArrayList<>();
        boolean shouldRequest;

        // Only write storage permission is checked. When it is denied, a dialog offers to request
        // it or to close the app, and false is returned so onCreate does not start the main flow.
        // The user's answer then arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
            neededPerms.add("android.permission.WRITE_EXTERNAL_STORAGE");
            shouldRequest = true;
        } else {
            shouldRequest = false;
        }

        if (shouldRequest) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringResources.get(this, R.string.StandardsNapstersAlthough));
            builder.setMessage(StringResources.get(this, R.string.PeakDeployingLectureRival));
            builder.setPositiveButton(StringResources.get(this, R.string.FriendlyRokuStandardLocationProvided),
                    (dialog, which) -> requestStoragePermission(neededPerms, dialog, which));
            builder.setNeutralButton(StringResources.get(this, R.string.DegreesSawExternalHurley),
                    (dialog, which) -> closeApp(dialog, which));
            builder.setIcon(android.R.drawable.ic_dialog_info);
            // Not cancelable, so the user has to choose between requesting the permission and
            // closing the app.
            builder.setCancelable(false);
            builder.create().show();
            return false;
        }
        return true;
    }

    /**
     * Shows HostSheetFragment with the title as its argument, unless the activity is paused.
     * FragmentFactory is tried first; if it throws, the older Fragment.instantiate builds the
     * sheet with the same arguments instead.
     */
    public void showHostSheet(String title) {
        if (!isPaused) {
            Bundle bundle = new Bundle();
            bundle.putString(StringResources.get(this, R.string.RespectiveUseLived), title);
            DialogFragment sheet;
            try {
                FragmentFactory factory = new FragmentFactory();
                ClassLoader classLoader = HostSheetFragment.class.getClassLoader();
                sheet = (DialogFragment) factory.instantiate(classLoader, HostSheetFragment.class.getName());
                sheet.setArguments(bundle);
            } catch (Exception e) {
                e.printStackTrace();
                sheet = (DialogFragment) Fragment.instantiate(this, HostSheetFragment.class.getName(), bundle);
            }
            sheet.show(getSupportFragmentManager(), HostSheetFragment.class.getName());
        }
    }

    /**
     * Runs StartupTask; its callback decides how the main flow continues.
     */
    public final void runFirstLaunchTask(TaskCallback callBack) {
        new StartupTask(this, callBack).execute();
    }

    /**
     * Sets the search list based on the query.
     */
    public void performSearch(String query) {
        // Without a pager adapter, the main screen was never built. The process is killed and the
        // home screen intent is started.
        if (pagerAdapter == null) {
            try {
                // force restart the application
                android.os.Process.killProcess(android.os.Process.myPid());
                Intent homeIntent = new Intent("android.intent.action.MAIN");
                homeIntent.addCategory("android.intent.category.HOME");
                startActivity(homeIntent);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }

        // TabPagerAdapter always puts the home fragment at index 0, so the search goes there.
        Fragment fragment = pagerAdapter.getItem(0);

        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).search(query, this);
        }
    }

    /**
     * Shows a message from the server, either cached or freshly fetched, at most once per period
     */
    public final void checkServerMessage(boolean force, int minimumPeriodSeconds) {
        // A worker thread, because the HTTP call below blocks. Every dialog is posted back to the
        // main thread through mainHandler.
        new Thread() {
            private void showCachedMessage() {
                try {
                    showServerMessage(new JSONObject(PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                            .getString(StringResources.get(MainActivity.this, R.string.SettopFreelyExisted), null)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private void showReceivedMessage(JSONObject report) {
                showServerMessage(report);
            }

            @Override
            public void run() {
                try {
                    // Unless forced, the check is skipped when the last one was less than
                    // minimumPeriodSeconds ago. For example, with 86400 from checkFirstRun, a
                    // check made 3600 seconds ago returns here. A missing timestamp defaults to
                    // now, so it counts as a fresh check.
                    if (MusicApplication.secondsSince(PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                            .getLong(StringResources.get(MainActivity.this, R.string.SpamMarchSamePrecursor),
                            System.currentTimeMillis())) < minimumPeriodSeconds && !force) {
                        return;
                    }

                    // a cached message is shown instead of polling the server
                    if (PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                            .contains(StringResources.get(MainActivity.this, R.string.SettopFreelyExisted))) {
                        // Once a message is cached, it is shown from preferences on every run that
                        // passes the period check, and the server is never polled again.
                        mainHandler.post(() -> showCachedMessage());
                        return;
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    try {
                        // The class name and the method that returns the client id both come from
                        // string resources and are called by reflection. Any failure leaves
                        // MusicApplication.clientId unchanged.
                        ContextWrapper wrapper = (ContextWrapper) Class.forName(StringResources.get(MainActivity.this,
                                R.string.InfusionMboneFreedomChallengesLaunched))
                                .getConstructor(Context.class).newInstance(MainActivity.this);
                        MusicApplication.clientId = (String) wrapper.getClass()
                                .getDeclaredMethod(StringResources.get(MainActivity.this,
                                R.string.MemesPhonographMeasurement)).invoke(wrapper);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }

                    // With no client id, no request is sent and no timestamp is written, so the
                    // next call checks again.
                    if (StringUtils.isNotEmpty(MusicApplication.clientId)) {
                        String language = null;

                        // Reads a language string through a chain of reflective calls whose names
                        // come from resource strings. From API 24 the chain passes through an
                        // extra list class and takes element 0; older versions read a field
                        // instead. Any failure leaves language null.
                        if (Build.VERSION.SDK_INT >= 24) {
                            try {
                                Class rootClass = Class.forName(StringResources.get(MainActivity.this,
                                        R.string.NeedBoastedTrafficChallengecitationInto));
                                Class<?> holderClass = Class.forName(StringResources.get(MainActivity.this,
                                        R.string.AlleviatedCostsTwo));
                                Class<?> valueClass = Class.forName(StringResources.get(MainActivity.this,
                                        R.string.FirewallsTibetanSchouStatistics));
                                Class<?> listClass = Class.forName(StringResources.get(MainActivity.this,
                                        R.string.VdonetOffWhen));
                                Method rootGetter = rootClass.getDeclaredMethod(StringResources.get(MainActivity.this,
                                        R.string.BelowIsmaVideosMultipleAssociated));
                                Method holderGetter = rootClass.getDeclaredMethod(StringResources.get(MainActivity.this,
                                        R.string.ResponseTransformedWouldMajorBandwidth));
                                Method valueGetter = valueClass.getDeclaredMethod(StringResources.get(MainActivity.this,
                                        R.string.ParadigmGiveContentViaReview));
                                Method listGetter = holderClass.getDeclaredMethod(StringResources.get(MainActivity.this,
                                        R.string.HandDropoutLastsCopyrightedKrasic));
                                // The order of calls is: the root getter on the root class, the
                                // holder getter on that result, the list getter, the lowercased
                                // indexed method with 0, and finally the value getter on the
                                // element.
                                language = (String) valueGetter.invoke(listClass.getDeclaredMethod(StringResources.get(MainActivity.this,
                                        R.string.XoxoEmissionseditExpansionDotti).toLowerCase(), int.class)
                                        .invoke(listGetter.invoke(holderGetter.invoke(rootGetter.invoke(rootClass))), 0));
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Class rootClass = Class.forName(StringResources.get(MainActivity.this,
                                        R.string.NeedBoastedTrafficChallengecitationInto));
                                Class<?> holderClass = Class.forName(StringResources.get(MainActivity.this,
                                        R.string.AlleviatedCostsTwo));
                                Class<?> valueClass = Class.forName(StringResources.get(MainActivity.this,
                                        R.string.FirewallsTibetanSchouStatistics));
                                Method rootGetter = rootClass.getDeclaredMethod(StringResources.get(MainActivity.this,
                                        R.string.BelowIsmaVideosMultipleAssociated));
                                Method holderGetter = rootClass.getDeclaredMethod(StringResources.get(MainActivity.this,
                                        R.string.ResponseTransformedWouldMajorBandwidth));
                                language = (String) valueClass.getDeclaredMethod(StringResources.get(MainActivity.this,
                                        R.string.ParadigmGiveContentViaReview))
                                        .invoke(holderClass.getDeclaredField(StringResources.get(MainActivity.this,
                                        R.string.WholeOlympicIntelligent))
                                        .get(holderGetter.invoke(rootGetter.invoke(rootClass))));
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }
                        }

                        // An empty or null language falls back to the prefix followed by "en".
                        String requestLanguage = StringUtils.isEmpty(language) ? Separators.prefix + "en" : language;
                        // A blocking POST that sends the client id and language as form fields.
                        // The whole body is read as a string and parsed as JSON, so an empty or
                        // non-JSON body throws and ends up in the outer catch.
                        String data = new OkHttpClient.Builder().build()
                                .newCall(new Request.Builder()
                                .url(StringResources.get(MainActivity.this, R.string.ConcertBehindAccommodatingBecoming)
                                + StringResources.get(MainActivity.this, R.string.AffiliateScarpaRateMetaphorIncreased))
                                .post(new FormBody.Builder().add(Separators.prefix + "p", MusicApplication.clientId)
                                .add(Separators.prefix + "l", requestLanguage).build()).build()).execute().body().string();
                        JSONObject updResponse = new JSONObject(data);

                        // A response carrying field "a" (after the prefix) decides what happens
                        // next. "-1" caches the raw response and shows it. "1" stores twice the
                        // current time as the last-check time. Any other value stores the current
                        // time.
                        if (updResponse.has(Separators.prefix + "a")) {
                            String report = updResponse.getString(Separators.prefix + "a");

                            if (report.equals(Separators.prefix + "-1")) {
                                // keep the message so it is shown again on the next launch
                                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                                        .putString(StringResources.get(MainActivity.this, R.string.SettopFreelyExisted), data)
                                        .apply();
                                // The message is shown from the parsed object now. Later calls
                                // find the cached copy and show it instead of polling.
                                mainHandler.post(() -> showReceivedMessage(updResponse));
                                return;
                            }

                            if (report.equals(Separators.prefix + "1")) {
                                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                                        .putLong(StringResources.get(MainActivity.this, R.string.SpamMarchSamePrecursor),
                                        System.currentTimeMillis() * 2L).apply();
                                return;
                            }

                            PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                                    .putLong(StringResources.get(MainActivity.this, R.string.SpamMarchSamePrecursor),
                                    System.currentTimeMillis()).apply();
                            return;
                        }

                        // A response without the field still counts as a completed check.
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                                .putLong(StringResources.get(MainActivity.this, R.string.SpamMarchSamePrecursor),
                                System.currentTimeMillis()).apply();
                    }
                } catch (Exception | Error e) {
                    // A failed request or parse also records the check time, so the next attempt
                    // waits for the period again.
                    try {
                        e.printStackTrace();
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                                .putLong(StringResources.get(MainActivity.this, R.string.SpamMarchSamePrecursor),
                                System.currentTimeMillis()).apply();
                    } catch (Exception | Error e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Lets the home fragment handle the shared content and switches to its tab. Nothing happens
     * before the main screen exists or when item 0 is not a HomeFragment.
     */
    public void handleSharedContent() {
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getItem(0);

            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).onSharedContent(this);

                if (viewPager != null && viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(0);
                }
            }
        }
    }

    /**
     * Moves playerView from the dialog back into playerContainer. The view is appended, so it
     * becomes the container's last child.
     */
    public final void exitFullscreen() {
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        playerContainer.addView(playerView);
        isFullscreen = false;
        fullscreenDialog.dismiss();
        fullscreenButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_enter));
    }

    /**
     * @param timestamp in milliseconds
     * @return the number of seconds since that time
     */
    public final int elapsedSeconds(long timestamp) {
        return MusicApplication.secondsSince(timestamp);
    }

    /**
     * On the very first call, the marker key is absent: the marker, a second flag and the current
     * time as the last server check are all written. On later runs, when URI permissions can
     * persist and the second flag is still missing, the flag is set and folder access is checked
     * once. When online, a server message is then requested at most once per 86400 seconds.
     * Because the first run stores now as the last check, the first poll comes a day later at the
     * earliest.
     */
    public final void checkFirstRun() {
        boolean firstRun;

        if (!PreferenceManager.getDefaultSharedPreferences(this).contains(StringResources.get(this, R.string.StopsWherePhonographFriendlyDefaults))) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(StringResources.get(this, R.string.StopsWherePhonographFriendlyDefaults), true).apply();
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(StringResources.get(this, R.string.DiscussMasnickSingletrackEditionroutledgeAppealing), true)
                    .apply();
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putLong(StringResources.get(this, R.string.SpamMarchSamePrecursor), System.currentTimeMillis()).apply();
            firstRun = true;
        } else {
            firstRun = false;
        }

        if (!firstRun && MusicApplication.canPersistUriPermissions() && !PreferenceManager.getDefaultSharedPreferences(this)
                .contains(StringResources.get(this, R.string.DiscussMasnickSingletrackEditionroutledgeAppealing))) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(StringResources.get(this, R.string.DiscussMasnickSingletrackEditionroutledgeAppealing), true)
                    .apply();
            checkMusicFolderAccess();
        }

        if (!MusicApplication.isOffline(this)) {
            checkServerMessage(false, 86400);
        }
    }

    /**
     * Builds a non-cancelable dialog whose title, message and both button labels are read from the
     * JSON. The negative button finishes the activity, and the positive one opens the link through
     * openUpdateUrl. A missing field throws before show, so nothing is displayed.
     */
    public final void showServerMessage(JSONObject updResponse) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try {
            builder.setTitle(updResponse.getString(StringResources.get(this, R.string.ChannelVirtualRhapsodyMultichannelWithin)))
                    .setMessage(updResponse.getString(StringResources.get(this, R.string.TransferredAutomaticEspecially)))
                    .setCancelable(false)
                    .setNegativeButton(updResponse.getString(StringResources.get(this, R.string.ProvidedEverydayProvidersOpera)),
                    (dialog, which) -> finishActivity(dialog, which))
                    .setPositiveButton(updResponse.getString(StringResources.get(this,
                    R.string.CompaniesAtompubSeverePatrikakisGlobally)),
                    (dialog, which) -> openUpdateUrl(updResponse, dialog, which));

            if (!isFinishing()) {
                builder.show();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Ad ids are read from default preferences, with a resource string as the default, so a stored
     * value overrides the built-in one. The other id getters follow the same pattern.
     */
    public final String getAdUnitIdForBanner() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(StringResources.get(this, R.string.ImmenseVirtualInherentlyEraInternet),
                StringResources.get(this, R.string.ImageDiminishGrownMultiple));
    }

    /**
     * Maps a download state to button states. 0 or 7333 allow a new download. 7361 (the archive is
     * present) enables install and fills the bar. 7366 (set by startDownload) disables every
     * button except settings and resets the bar. Any other state changes nothing. Launch is
     * disabled in every handled state; only installReceiver enables it.
     */
    public final void updateDownloadButtons(int state) {
        if (state != 0 && state != 7333) {
            if (state != 7361) {
                if (state == 7366) {
                    downloadButton.setEnabled(false);
                    settingsButton.setEnabled(true);
                    installButton.setEnabled(false);
                    launchButton.setEnabled(false);
                    downloadProgress.setProgress(0);
                }
            } else {
                downloadButton.setEnabled(false);
                settingsButton.setEnabled(true);
                installButton.setEnabled(true);
                launchButton.setEnabled(false);
                downloadProgress.setProgress(downloadProgress.getMax());
            }
        } else {
            downloadButton.setEnabled(true);
            settingsButton.setEnabled(true);
            installButton.setEnabled(false);
            launchButton.setEnabled(false);
            downloadProgress.setProgress(0);
        }
    }

    public final String getInterstitialUnitId() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(StringResources.get(this, R.string.BeenHungSpaceRdfVideography),
                StringResources.get(this, R.string.BugNetStudio));
    }

    /**
     * Replaces the activity layout with the update screen for the offer in upd. The saved update
     * file path is read into file and then cleared. When upd asks to remove the links, only a
     * download button that opens the link remains. Otherwise download, settings, install and
     * launch buttons are wired to the download service, the security settings, installApk and the
     * installed app. If a matching archive is already on disk, the screen starts in state 7361.
     */
    public void showUpdateScreen(JSONObject upd) {
        final File file = new File(MusicApplication.getUpdateFilePath(this));

        // clear the file path string
        MusicApplication.setUpdateFilePath(this, null);

        // whether to remove the update and the standalone app links
        boolean removeLinks;

        try {
            // A missing or non-boolean field means the links are kept.
            removeLinks = upd.getBoolean(StringResources.get(this, R.string.CreatesTimesVorbisFeature));
        } catch (JSONException e) {
            e.printStackTrace();
            removeLinks = false;
        }

        setContentView(R.layout.lucashoureverycampus);

        String msg;
        try {
            // Text from the JSON is unescaped as Java escapes, so a backslash-n sequence becomes a
            // real line break.
            msg = StringEscapeUtils.unescapeJava(upd.getString(StringResources.get(this, R.string.ChannelVirtualRhapsodyMultichannelWithin)));
        } catch (JSONException e) {
            // When the field is missing, resource text is used instead: a run made of two copies
            // of one resource string followed by another is collapsed to a single copy followed by
            // the other. This fallback is not unescaped.
            msg = StringResources.get(this, R.string.CompaniesLccnMrssCables)
                    .replace(StringResources.get(this, R.string.PipedWorkloadsAccessed)
                    + StringResources.get(this, R.string.PipedWorkloadsAccessed)
                    + StringResources.get(this, R.string.ClienteleActivelyDirectorTickerArchive),
                    StringResources.get(this, R.string.PipedWorkloadsAccessed)
                    + StringResources.get(this, R.string.ClienteleActivelyDirectorTickerArchive));
        }

        String msg2;
        try {
            msg2 = StringEscapeUtils.unescapeJava(upd.getString(StringResources.get(this, R.string.TransferredAutomaticEspecially)));
        } catch (JSONException e) {
            msg2 = StringResources.get(this, R.string.FormulaSeditParadigmMrssBank)
                    .replace(StringResources.get(this, R.string.PipedWorkloadsAccessed)
                    + StringResources.get(this, R.string.PipedWorkloadsAccessed)
                    + StringResources.get(this, R.string.ClienteleActivelyDirectorTickerArchive),
                    StringResources.get(this, R.string.PipedWorkloadsAccessed)
                    + StringResources.get(this, R.string.ClienteleActivelyDirectorTickerArchive));
        }

        ((TextView) findViewById(R.id.datagrammobiledigestgeneralminimum)).setText(msg);
        ((TextView) findViewById(R.id.ndlvideosspaceshiftingrdf)).setText(msg2);

        ((TextView) findViewById(R.id.billuncompressedchangedworks))
                .setText(StringEscapeUtils.unescapeJava(StringResources.get(this, R.string.FoundHallNetworkingPermalinkSurveys)
                .replace(StringResources.get(this, R.string.PipedWorkloadsAccessed)
                + StringResources.get(this, R.string.PipedWorkloadsAccessed)
                + StringResources.get(this, R.string.ClienteleActivelyDirectorTickerArchive),
                StringResources.get(this, R.string.PipedWorkloadsAccessed)
                + StringResources.get(this, R.string.ClienteleActivelyDirectorTickerArchive))));

        downloadButton = findViewById(R.id.helencitypeer);
        settingsButton = findViewById(R.id.onehourrecordingfoodwashington);
        installButton = findViewById(R.id.httpdoiofctukdrivingcampaign);
        launchButton = findViewById(R.id.itselfpipedinfringementarchivezoo);
        downloadProgress = findViewById(R.id.equivalentcapabilitiessolvingconjunction);

        downloadButton.setText(StringResources.get(this, R.string.SamplingRtmpFollowingSciencedailyBeezer));
        settingsButton.setText(StringEscapeUtils.unescapeJava(StringResources.get(this,
                R.string.BroadcastingDatagramPreferentialChallengeseditLivestreaming)));
        installButton.setText(StringResources.get(this, R.string.AlongTransitionMileDependingImpermanent));
        launchButton.setText(StringResources.get(this, R.string.SyndicationForcesMarketplaceHds));

        try {
            // A legacy global setting of 1 means unknown sources are already allowed, so the hint
            // text and settings button are hidden. If the setting does not exist, the exception is
            // logged and both stay visible.
            boolean allowUnknownSources = Settings.Secure.getInt(getContentResolver(), "install_non_market_apps") == 1;

            if (allowUnknownSources) {
                // the settings hint is not needed
                findViewById(R.id.billuncompressedchangedworks).setVisibility(View.GONE);
                settingsButton.setVisibility(View.GONE);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // monitors the installation and enables the launch button once the package is installed
        installReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri packageUri = intent.getData();

                if (packageUri != null) {
                    // Takes the text after the first occurrence of a resource separator, starting
                    // one character past its index. Both sides are trimmed before being compared
                    // with packageName.
                    String installedPackageName = packageUri.toString();
                    installedPackageName = installedPackageName.substring(installedPackageName.indexOf(StringResources.get(MainActivity.this,
                            R.string.HeadphoneRefersComcastPreventsWhole)) + 1);

                    if (packageName.trim().equals(installedPackageName.trim())) {
                        launchButton.setEnabled(true);
                        installButton.setEnabled(false);

                        // Unregistering inside onReceive stops any further matches. The later
                        // unregister in onDestroy then throws and is caught there.
                        unregisterReceiver(installReceiver);
                    }
                }
            }
        };

        // Link-only mode: it hides progress, settings, install, launch and the hint. It shows the
        // raw message without unescaping and points the download button at the link. It returns
        // before any receiver or download state is set up.
        if (removeLinks) {
            downloadProgress.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
            installButton.setVisibility(View.GONE);
            launchButton.setVisibility(View.GONE);
            findViewById(R.id.billuncompressedchangedworks).setVisibility(View.GONE);

            try {
                ((TextView) findViewById(R.id.ndlvideosspaceshiftingrdf))
                        .setText(upd.getString(StringResources.get(this, R.string.TransferredAutomaticEspecially)));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            downloadButton.setText(StringResources.get(this, R.string.MainstreamHevcSaved));
            downloadButton.setOnClickListener(view -> openUpdateLink(upd, view));
            return;
        }

        // check if the update was already downloaded but not installed
        try {
            // An archive is reused only when both its package name and its version code match the
            // offer. If the archive cannot be parsed, the exception is logged and downloadState
            // keeps its current value.
            if (file.exists()) {
                PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);

                if (packageInfo.packageName.equals(upd.get(StringResources.get(this,
                        R.string.UpdateFundamentallyScientistsDangerousConventions)))
                        && packageInfo.versionCode == upd.getInt(StringResources.get(this,
                        R.string.FeelingConceptLostContinuedAggregation))) {
                    downloadState = 7361;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sets the buttons for the current state: 7361 when a matching archive was found,
        // otherwise whatever the field already held.
        updateDownloadButtons(downloadState);

        // receives the progress broadcasts of the download service, registered once per activity
        // and removed in onDestroy
        if (progressReceiver == null) {
            progressReceiver = new ProgressReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver,
                    new IntentFilter(StringResources.get(this, R.string.NeededEcommerceScienceDelivering)));
        }

        // Each button runs one step: download starts the service, settings opens security
        // settings, install hands the file to installApk, and launch opens the installed app.
        downloadButton.setOnClickListener(view -> startDownload(view));
        settingsButton.setOnClickListener(view -> openSecuritySettings(view));
        installButton.setOnClickListener(view -> onInstallClicked(file, view));
        launchButton.setOnClickListener(view -> launchInstalledApp(upd, view));

        // The launch button starts enabled only when the offered package is already installed.
        if (upd.has(StringResources.get(this, R.string.UpdateFundamentallyScientistsDangerousConventions))) {
            try {
                launchButton.setEnabled(isPackageInstalled(upd.getString(StringResources.get(this,
                        R.string.UpdateFundamentallyScientistsDangerousConventions))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the second pager item as a PlayerFragment when the first is the home fragment. It
     * returns null in limited mode, where the adapter holds only one item, and before the pager
     * exists.
     */
    public PlayerFragment currentFragmentPlayer() {
        if (AppState.getInstance(this).limitedMode) {
            return null;
        }

        if (pagerAdapter != null && pagerAdapter.getItem(0) instanceof HomeFragment) {
            return (PlayerFragment) pagerAdapter.getItem(1);
        }

        return null;
    }

    /**
     * @param v the ad view to add
     * @param showNoAds whether to show the no ads text
     */
    public final void setBannerView(View v, Boolean showNoAds) {
        if (adContainer != null) {
            // remove the previous ad view
            if (adContainer.getChildCount() > 1) {
                // For example, with 3 children this removes the 2 starting at index 1, leaving
                // only the first.
                adContainer.removeViews(1, adContainer.getChildCount() - 1);
            }

            // With no ad view, showNoAds decides whether the placeholder text is shown. With a
            // view, the placeholder is hidden and the view is appended after it.
            if (v == null) {
                adContainer.findViewById(R.id.mediationcitizenusingclusters)
                        .setVisibility(showNoAds ? View.VISIBLE : View.GONE);
            } else {
                adContainer.findViewById(R.id.mediationcitizenusingclusters).setVisibility(View.GONE);
                adContainer.addView(v);
            }
        }
    }

    public final String getFacebookPlacementId() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(StringResources.get(this, R.string.ProjectEtymologyPublicEdublogLowered),
                StringResources.get(this, R.string.ForcesFashionLccnConcept));
    }

    /**
     * Called when an interstitial is opened or displayed; isTimeForAd measures from this value.
     */
    public void saveLastAdTime() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putLong(StringResources.get(this, R.string.HitSlidecastingPlatformsTreatyBegan), System.currentTimeMillis())
                .apply();
    }

    public final String getFacebookInterstitialId() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(StringResources.get(this, R.string.AddingClosedObtainsEmergingConnection),
                StringResources.get(this, R.string.EtymologyeditVaryingRampSubscriptionGelman));
    }

    /**
     * A plain text send intent with text, subject and title from resources, wrapped in a chooser.
     */
    public final void shareApp() {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType(StringResources.get(this, R.string.ServersWwwistreamplanetcomParcs));
        intent.putExtra("android.intent.extra.TEXT", StringResources.get(this, R.string.ApproachDateReverseFlowerOlympic));
        intent.putExtra("android.intent.extra.SUBJECT", StringResources.get(this, R.string.HeartUsaHavingRetailWebcasts));
        intent.putExtra("android.intent.extra.TITLE", StringResources.get(this, R.string.HeartUsaHavingRetailWebcasts));
        startActivity(Intent.createChooser(intent, StringResources.get(this, R.string.HeartUsaHavingRetailWebcasts)));
    }

    public final long getLastAdTime() {
        return PreferenceManager.getDefaultSharedPreferences(this).getLong(StringResources.get(this, R.string.HitSlidecastingPlatformsTreatyBegan), 0L);
    }

    /**
     * On first use, consent is checked when Separators.consentRequired is set. Without consent, or
     * when the check throws, the next banner network after AdMob (1) is tried instead. Otherwise
     * the AdMob view is created once, the placeholder is shown and an ad request is loaded; the
     * listener from createAdMobBanner puts the ad in place when it arrives.
     */
    public final void createAdMobBannerLoad() {
        if (!adMobInitialized) {
            boolean hasConsent;

            if (Separators.consentRequired) {
                // Defaults to no consent, so a check that throws counts as a refusal.
                hasConsent = false;
                try {
                    hasConsent = MusicApplication.hasAdConsent(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                hasConsent = true;
            }

            if (!hasConsent) {
                showAdFallback(adFallbackOrder.nextBanner(1));
                return;
            }

            createAdMobBanner();
        }

        Bundle extras = new Bundle();
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        setBannerView(null, Boolean.TRUE);

        // The banner can be null here, for example after a failed load destroyed it while
        // adMobInitialized stayed true; no request is made then.
        if (adMobBanner != null) {
            adMobBanner.loadAd(adRequest);
        }
    }

    public final int getLaunchCount() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(StringResources.get(this, R.string.DegreesCommercializedInteractive), 0);
    }

    /**
     * Loads an AdMob interstitial
     */
    public void loadAdMobInterstitial() {
        if (!adMobInitialized) {
            boolean hasConsent;

            if (Separators.consentRequired) {
                hasConsent = false;
                try {
                    hasConsent = MusicApplication.hasAdConsent(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                hasConsent = true;
            }

            if (!hasConsent) {
                showInterstitialFallback(adFallbackOrder.nextInterstitial(1));
                return;
            }

            // createAdMobBanner also sets adMobInitialized, so within one activity the consent
            // check runs once for banners and interstitials combined.
            createAdMobBanner();
        }

        // A stored interstitial time within the last 7200 seconds blocks a new load. For example,
        // one 3600 seconds ago returns here, while one 8000 seconds ago loads. A result of zero or
        // less does not block.
        int seconds = MusicApplication.secondsSince(getLastInterstitialTime());
        if (seconds > 0 && seconds <= 7200) {
            return;
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getInterstitialUnitId());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // On failure, the fallback order names the network after AdMob (1).
                showInterstitialFallback(adFallbackOrder.nextInterstitial(1));
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                adClicked = true;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // The ad is only shown while the activity is visible. When forceStartApp is on,
                // the loaded ad is dropped and StartApp (2) is shown instead.
                if (visible) {
                    if (MusicApplication.forceStartApp()) {
                        showInterstitialFallback(2);
                    } else {
                        interstitialAd.show();
                    }
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Opening the ad starts the gap that isTimeForAd measures.
                saveLastAdTime();
            }
        });

        Bundle extras = new Bundle();
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .addKeyword(StringResources.get(this, R.string.StefanoudakiTelecommunicationsEmissions))
                .build();

        interstitialAd.loadAd(adRequest);
    }

    public final String getMopubBannerId() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(StringResources.get(this, R.string.TheyreSegmentsResearchTheyreCorrect),
                StringResources.get(this, R.string.SymphonyDeskSettop));
    }

    /**
     * Shows a banner from the given network: 1 AdMob, 2 StartApp, 3 Facebook, 4 MoPub
     */
    public final void showAdFallback(int primary) {
        // When ads cannot be shown, the banner area is cleared without the placeholder.
        if (!canShowAds()) {
            setBannerView(null, Boolean.FALSE);
            return;
        }

        // forceStartApp overrides the chosen network with StartApp (2), for banners and
        // interstitials alike.
        if (MusicApplication.forceStartApp()) {
            primary = 2;
        }

        switch (primary) {
            case 1:
                createAdMobBannerLoad();
                break;
            case 2:
                loadBannerFallback();
                break;
            case 3:
                loadFacebookBanner();
                break;
            case 4:
                loadMopubBanner();
                break;
            // Any other number clears the banner area without the placeholder, which ends the
            // chain of fallbacks.
            default:
                setBannerView(null, Boolean.FALSE);
        }
    }

    public final String getMopubInterstitialId() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(StringResources.get(this, R.string.FallenDistributeElearning),
                StringResources.get(this, R.string.HalfinOptimizedPeopleHostingEcommerce));
    }

    /**
     * Shows an interstitial from the given network: 1 AdMob, 2 StartApp, 3 Facebook, 4 MoPub
     */
    public final void showInterstitialFallback(int primary) {
        if (MusicApplication.forceStartApp()) {
            primary = 2;
        }

        // An unknown number does nothing, which ends the interstitial chain.
        switch (primary) {
            case 1:
                loadAdMobInterstitial();
                break;
            case 2:
                loadStartAppInterstitial();
                break;
            case 3:
                loadFacebookInterstitial();
                break;
            case 4:
                loadMopubInterstitial();
                break;
        }
    }

    /**
     * Returns the first pager item when it is the home fragment, or null before the pager exists.
     */
    public HomeFragment currentFragment() {
        if (pagerAdapter != null && pagerAdapter.getItem(0) instanceof HomeFragment) {
            return (HomeFragment) pagerAdapter.getItem(0);
        }

        return null;
    }

    /**
     * Initializes Audience Network if needed; on API 23 and lower that call returns without doing
     * anything. It then creates a 50 dp banner, shows the placeholder and starts a load. A loaded
     * ad is put in place, or replaced by StartApp when forceStartApp is on; an error destroys the
     * banner and moves to the network after 3.
     */
    public final void loadFacebookBanner() {
        if (!audienceNetworkInitialized) {
            initAudienceNetwork();
        }

        try {
            facebookBanner = new com.facebook.ads.AdView(this, getFacebookPlacementId(), AdSize.BANNER_HEIGHT_50);
            setBannerView(null, Boolean.TRUE);

            com.facebook.ads.AdView adView = facebookBanner;
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    adClicked = true;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (MusicApplication.forceStartApp()) {
                        showAdFallback(2);
                    } else {
                        setBannerView(facebookBanner, Boolean.FALSE);
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if (facebookBanner != null) {
                        facebookBanner.destroy();
                        facebookBanner = null;
                    }

                    showAdFallback(adFallbackOrder.nextBanner(3));
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            }).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean canShowAds() {
        if (System.currentTimeMillis() > 0L) {
            return true;
        }

        int seconds = MusicApplication.secondsSince(getLastBannerTimeForAds());
        return seconds < 5 || seconds > 7200;
    }

    /**
     * Same flow as loadFacebookBanner, for a full-screen ad. A loaded ad is shown only while
     * visible, a display records the ad time, and an error moves to the interstitial after 3.
     */
    public final void loadFacebookInterstitial() {
        if (!audienceNetworkInitialized) {
            initAudienceNetwork();
        }

        try {
            final com.facebook.ads.InterstitialAd interstitial = new com.facebook.ads.InterstitialAd(this,
                    getFacebookInterstitialId());

            interstitial.loadAd(interstitial.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    adClicked = true;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (visible) {
                        if (MusicApplication.forceStartApp()) {
                            showInterstitialFallback(2);
                        } else {
                            interstitial.show();
                        }
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    showInterstitialFallback(adFallbackOrder.nextInterstitial(3));
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    saveLastAdTime();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            }).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean canShowInterstitial() {
        if (System.currentTimeMillis() > 0L) {
            return true;
        }

        int seconds = MusicApplication.secondsSince(getLastInterstitialTime());
        return seconds < 5 || seconds > 7200;
    }

    /**
     * onStart shows a non-cancelable waiting dialog, then ReviewCheckTask runs. On success, the
     * waiting dialog is dismissed and ReviewDialogFragment is posted; on failure, it is replaced
     * by a cancelable error dialog. progressDialog holds the waiting dialog so that both outcomes
     * can dismiss it.
     */
    public final void startReviewFlow() {
        ReviewCheckTask.Callback callBack = new ReviewCheckTask.Callback() {
            private void showReviewDialog() {
                DialogFragment rateDialog = new ReviewDialogFragment();
                rateDialog.setCancelable(false);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(rateDialog, null);
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state; the cost is that it is not restored afterwards.
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void onFailure() {
                try {
                    // Wrapped so that a dialog already dismissed or detached cannot stop the error
                    // dialog from being built.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(StringResources.get(MainActivity.this, R.string.OrchestraWatchedGroupsSitesHollywood));
                    builder.setMessage(StringResources.get(MainActivity.this, R.string.AllianceFullmotionStatesReading));
                    builder.setCancelable(true);

                    progressDialog = builder.create();

                    if (!isFinishing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess() {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mainHandler.post(() -> showReviewDialog());
            }

            @Override
            public void onStart() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(StringResources.get(MainActivity.this, R.string.ConferenceLibraryShareable));
                builder.setCancelable(false);

                progressDialog = builder.create();

                if (!isFinishing()) {
                    progressDialog.show();
                }
            }
        };

        new ReviewCheckTask(callBack).execute();
    }

    /**
     * True only when more than 200 seconds have passed since the stored ad time; for example, 150
     * seconds gives false and 201 gives true.
     */
    public final boolean isTimeForAd() {
        return elapsedSeconds(getLastAdTime()) > 200;
    }

    /**
     * On API 19 and lower, MoPub is skipped and the network after 4 is tried. Until the SDK is
     * ready, the call is queued and repeated from onMopubInitialized. Otherwise a 50 dp banner is
     * created and loaded; it is put in place when loaded, or destroyed on failure before moving
     * on.
     */
    public void loadMopubBanner() {
        // the MoPub SDK is not used on API 19 and lower
        if (Build.VERSION.SDK_INT <= 19) {
            showAdFallback(adFallbackOrder.nextBanner(4));
            return;
        }

        if (!mopubReady) {
            initMopubSdk(() -> loadMopubBannerAfterInit());
            return;
        }

        try {
            mopubBanner = new MoPubView(this);
            setBannerView(null, Boolean.TRUE);

            mopubBanner.setAdUnitId(getMopubBannerId());
            mopubBanner.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
            mopubBanner.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerClicked(MoPubView banner) {
                    adClicked = true;
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    if (mopubBanner != null) {
                        // Auto refresh is paused before destroy, so the failed view stops
                        // requesting ads.
                        mopubBanner.pauseAutoRefresh();
                        mopubBanner.destroy();
                        mopubBanner = null;
                    }

                    showAdFallback(adFallbackOrder.nextBanner(4));
                    setBannerView(null, Boolean.FALSE);
                }

                @Override
                public void onBannerLoaded(MoPubView banner) {
                    setBannerView(mopubBanner, Boolean.FALSE);
                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {
                }

                @Override
                public void onBannerExpanded(MoPubView banner) {
                }
            });

            if (mopubBanner != null) {
                mopubBanner.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getStartAppId() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(StringResources.get(this, R.string.UniqueRealtimeSegallDctbasedUnmet),
                StringResources.get(this, R.string.PremiumAccountedSmall));
    }

    /**
     * Same gating as loadMopubBanner: it skips on API 19 and lower and queues until the SDK is
     * ready. A loaded ad is shown only while visible, and a failure moves to the interstitial
     * after 4.
     */
    public void loadMopubInterstitial() {
        // the MoPub SDK is not used on API 19 and lower
        if (Build.VERSION.SDK_INT <= 19) {
            showInterstitialFallback(adFallbackOrder.nextInterstitial(4));
            return;
        }

        if (!mopubReady) {
            initMopubSdk(() -> loadMopubInterstitialAfterInit());
            return;
        }

        try {
            MoPubInterstitial moPubInterstitial = new MoPubInterstitial(this, getMopubInterstitialId());
            moPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    adClicked = true;
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    showInterstitialFallback(adFallbackOrder.nextInterstitial(4));
                }

                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    if (visible) {
                        interstitial.show();
                    }
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    saveLastAdTime();
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                }
            });

            moPubInterstitial.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final long getLastBannerTimeForAds() {
        return PreferenceManager.getDefaultSharedPreferences(this).getLong(StringResources.get(this, R.string.RentalTeachingCalled), 0L);
    }

    /**
     * Configures a g.c builder with six resource strings, the value 4.0 and a callback that passes
     * its text to sendFeedback. The g returned by z() is shown unless the activity is finishing.
     */
    public final void showFeedbackDialog() {
        g.c builder = new g.c(this);
        builder.I(StringResources.get(this, R.string.GrowthParcsDoneSteelStart));
        builder.D(StringResources.get(this, R.string.EmergingTemporaryUsedFollowed));
        builder.B(StringResources.get(this, R.string.SynchronizationUnsustainableSizeNetWindow));
        builder.A(StringResources.get(this, R.string.DegreesSawExternalHurley));
        builder.C(StringResources.get(this, R.string.CompressedSeventyCombinedImmersiveInterface));
        builder.G(StringResources.get(this, R.string.EditionRebloggingPurseCourt));
        builder.H(4.0F);
        builder.F(feedback -> sendFeedback(feedback));
        g dialog = builder.z();
        if (!isFinishing()) {
            dialog.show();
        }
    }

    public final long getLastInterstitialTime() {
        return PreferenceManager.getDefaultSharedPreferences(this).getLong(StringResources.get(this, R.string.CorrectionLineHorowitzConferencingChannels), 0L);
    }

    public void refreshToolbar(String msg, boolean clear) {
        findViewById(R.id.typesproducedessential).invalidate();
    }

    /**
     * Opens the app page in the store app if it is installed, otherwise in the browser
     */
    public final void openRatingOrStore() {
        Intent intent;

        try {
            // getPackageInfo throws when the store package is not installed, and the catch then
            // picks the web URL.
            getPackageManager().getPackageInfo(StringResources.get(this, R.string.CopyrightDownloadingRevenueCustomersRevenue), 0);
            intent = new Intent("android.intent.action.VIEW", Uri.parse(StringResources.get(this, R.string.ShuttingHevcAddition)));
            // NEW_TASK opens the store app in its own task, so it is not stacked on this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent("android.intent.action.VIEW", Uri.parse(StringResources.get(this, R.string.ArchivedRokuBarrettCapable)));
        }

        startActivity(intent);
    }

    /**
     * Shows the player area with exactly one of the two views attached to the service's player.
     * When showVideo is true, the full PlayerView is used and the screen is kept on; otherwise the
     * compact control view is used. The other view gets a null player so the two views do not
     * drive the same player.
     */
    public void showPlayer(boolean showVideo) {
        try {
            if (playerContainer != null) {
                playerContainer.setVisibility(View.VISIBLE);

                if (showVideo) {
                    playerControlView.setVisibility(View.GONE);
                    playerControlView.setPlayer(null);
                    playerView.setVisibility(View.VISIBLE);
                    playerView.setPlayer(PlayerService.player);
                    playerView.setKeepScreenOn(true);

                    // keeps track of the video player visibility
                    playerBar.setTag(1);
                } else {
                    playerView.setVisibility(View.GONE);
                    playerView.setPlayer(null);
                    playerControlView.setVisibility(View.VISIBLE);
                    playerControlView.setPlayer(PlayerService.player);

                    playerBar.setTag(null);
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the player area and lets the screen turn off again; playback itself is not touched.
     */
    public void hidePlayer() {
        if (playerContainer != null) {
            playerContainer.setVisibility(View.GONE);
        }

        if (playerView != null) {
            playerView.setKeepScreenOn(false);
        }
    }

    /**
     * An unforced call needs both canShowInterstitial and more than 200 seconds since the last ad.
     * A forced call goes straight to the first interstitial in the fallback order.
     */
    public void maybeShowAd(boolean forced) {
        if (!forced) {
            if (canShowInterstitial() && isTimeForAd()) {
                showInterstitialFallback(adFallbackOrder.firstInterstitial());
            }
        } else {
            showInterstitialFallback(adFallbackOrder.firstInterstitial());
        }
    }

    /**
     * Reads, increments and stores the count. At Integer.MAX_VALUE it restarts from 0, so the next
     * value is 1 instead of overflowing to a negative number.
     */
    public final int incrementLaunchCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int launchCount = getLaunchCount();

        if (launchCount == Integer.MAX_VALUE) {
            launchCount = 0;
        }

        launchCount++;
        prefs.edit().putInt(StringResources.get(this, R.string.DegreesCommercializedInteractive), launchCount).apply();

        return launchCount;
    }

    /**
     * Skipped in limited mode. Every call counts one launch. Every fifth launch shows a
     * three-button prompt unless the user opted out, and every tenth launch ignores the opt-out.
     * For example, launch 15 with the opt-out set shows nothing, while launch 20 shows the prompt.
     * When no prompt is shown, the k.c.a.a pair is called instead.
     */
    public final void maybeShowRatePrompt() {
        try {
            if (AppState.getInstance(this).limitedMode) {
                return;
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean prevRate = prefs.getBoolean(StringResources.get(this, R.string.PreviousPlayIncreasinglyTwelve), false);
            int launchCount = incrementLaunchCount();

            // every tenth launch ignores the previous opt-out
            boolean optedOut = launchCount % 10 == 0 ? false : prevRate;

            if (launchCount % 5 == 0 && !optedOut) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(StringResources.get(this, R.string.HeartUsaHavingRetailWebcasts));
                builder.setMessage(StringResources.get(this, R.string.IsmaLatterFakePermalinkIncorporated));
                builder.setNegativeButton(StringResources.get(this, R.string.ExceedsLossBitrateShowcases),
                        (dialog, which) -> onRateNegative(dialog, which));
                builder.setNeutralButton(StringResources.get(this, R.string.ViaXbelDoingNewEntire),
                        (dialog, which) -> onRateNeverAgain(prefs, dialog, which));
                builder.setPositiveButton(StringResources.get(this, R.string.AddingPowerResponse),
                        (dialog, which) -> onRateShare(dialog, which));
                // Not cancelable, so one of the three buttons always decides what happens next.
                builder.setCancelable(false);

                if (!isFinishing()) {
                    builder.show();
                }
            } else {
                k.c.a.a.g(MusicApplication.getRatePromptTheme(Separators.themeId));
                k.c.a.a.b(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the smart-size AdMob banner and its listener once per activity; loading is done by
     * createAdMobBannerLoad. A failed load destroys the view, sets it to null and tries the
     * network after 1. A successful load puts the view in place, or shows StartApp instead when
     * forceStartApp is on.
     */
    public final void createAdMobBanner() {
        if (adMobInitialized) {
            return;
        }

        adMobInitialized = true;

        adMobBanner = new AdView(this);
        adMobBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        adMobBanner.setAdUnitId(getAdUnitIdForBanner());

        adMobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                if (adMobBanner != null) {
                    adMobBanner.pause();
                    adMobBanner.destroy();
                    adMobBanner = null;
                }

                showAdFallback(adFallbackOrder.nextBanner(1));
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                adClicked = true;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (MusicApplication.forceStartApp()) {
                    showAdFallback(2);
                } else {
                    setBannerView(adMobBanner, Boolean.FALSE);
                }
            }
        });
    }

    /**
     * Initializes StartApp if needed and clears the area without the placeholder. It then loads a
     * StartApp banner using the stored preferences; the received view is added, and a failure
     * tries the network after 2.
     */
    public final void loadBannerFallback() {
        if (!startAppInitialized) {
            initStartApp();
        }

        try {
            setBannerView(null, Boolean.FALSE);

            new Banner(this, startAppPreferences, new BannerListener() {
                @Override
                public void onClick(View view) {
                    adClicked = true;
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    showAdFallback(adFallbackOrder.nextBanner(2));
                }

                @Override
                public void onReceiveAd(View view) {
                    setBannerView(view, Boolean.FALSE);
                }

                @Override
                public void onImpression(View view) {
                }
            }).loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after the home screen has finished loading; starts loading the ads
     */
    public final void onAdReady() {
        adReady = true;
        // The order is loaded before the first banner number is requested, so firstBanner and the
        // later next calls see the current settings.
        adFallbackOrder.load(this);
        showAdFallback(adFallbackOrder.firstBanner());
        maybeShowAd(false);
    }

    /**
     * Loads a StartApp interstitial and shows it on receipt while visible. A failure to load or
     * display moves to the interstitial after 2.
     */
    public final void loadStartAppInterstitial() {
        if (!startAppInitialized) {
            initStartApp();
        }

        try {
            final StartAppAd startAppAd = new StartAppAd(this);

            startAppAd.loadAd(new AdEventListener() {
                @Override
                public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                    showInterstitialFallback(adFallbackOrder.nextInterstitial(2));
                }

                @Override
                public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                    if (visible) {
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adClicked(com.startapp.sdk.adsbase.Ad ad) {
                                adClicked = true;
                            }

                            @Override
                            public void adDisplayed(com.startapp.sdk.adsbase.Ad ad) {
                                // A display also sets adClicked, so the onResume after this ad
                                // skips trying another interstitial.
                                adClicked = true;
                                saveLastAdTime();
                            }

                            @Override
                            public void adNotDisplayed(com.startapp.sdk.adsbase.Ad ad) {
                                showInterstitialFallback(adFallbackOrder.nextInterstitial(2));
                            }

                            @Override
                            public void adHidden(com.startapp.sdk.adsbase.Ad ad) {
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes only once, and only above API 23. On API 23 and lower, the flag stays false, so
     * every Facebook load calls this again and returns early.
     */
    public void initAudienceNetwork() {
        if (audienceNetworkInitialized) {
            return;
        }

        if (Build.VERSION.SDK_INT <= 23) {
            return;
        }

        try {
            AudienceNetworkAds.initialize(this);
            audienceNetworkInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructing AboutDialog with the activity is the whole action.
     */
    public final void showAbout() {
        new AboutDialog(this);
    }

    /**
     * Looks up the fullscreen icon and the frame that holds it inside playerView's layout; tapping
     * the frame toggles fullscreen.
     */
    public final void initFullscreenButton() {
        fullscreenButton = playerView.findViewById(R.id.wheredoiofctukconventionsaccess);
        fullscreenToggle = playerView.findViewById(R.id.edublogpipedfeedback);
        fullscreenToggle.setOnClickListener(view -> toggleFullscreen(view));
    }

    /**
     * Reads the package name from the saved update file, registers installReceiver for package
     * broadcasts whose action and data scheme come from resources, and then starts the installer.
     * installReceiver must already exist, since showUpdateScreen creates it. A failure to start
     * the installer is only logged, and the receiver stays registered.
     */
    public final void installApk(final File file) {
        packageName = getPackageManager().getPackageArchiveInfo(MusicApplication.getUpdateFilePath(this), PackageManager.GET_ACTIVITIES).packageName;

        // monitor the package installation from now on
        installFilter = new IntentFilter();
        installFilter.addAction(StringResources.get(this, R.string.LitersIpadBad));
        installFilter.addDataScheme(StringResources.get(this, R.string.PcmTireReadingedit));

        registerReceiver(installReceiver, installFilter);

        try {
            Intent intent;

            // From API 24, file URIs cannot be handed to other apps, so a content URI from
            // MusicApplication.getFileUri is passed with INSTALL_PACKAGE. Older versions use a
            // file URI with VIEW and a MIME type from resources.
            if (Build.VERSION.SDK_INT >= 24) {
                intent = new Intent("android.intent.action.INSTALL_PACKAGE");
                intent.setData(MusicApplication.getFileUri(this, file));
                // The read permission lets the installer read the file.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else {
                intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(file), StringResources.get(this, R.string.HurleyStudentsHeldWorth));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A full-screen black dialog. Its back key first moves the player back into the layout, then
     * lets the dialog's own back handling dismiss it.
     */
    public final void initFullscreenDialog() {
        fullscreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (isFullscreen) {
                    exitFullscreen();
                }
                super.onBackPressed();
            }
        };
    }

    /**
     * Marks playback inactive, pauses the shared player if it is playing, tells the home fragment
     * and hides the player area. Returns true only when the area was visible and got hidden.
     */
    public boolean hidePlayerAndStop(boolean stopPlayer) {
        boolean playerHidden = false;

        MusicApplication.setPlaybackActive(this, false);

        SimpleExoPlayer player = PlayerService.player;
        if (player != null && player.getPlayWhenReady()) {
            PlayerService.player.setPlayWhenReady(false);
        }

        if (pagerAdapter != null && pagerAdapter.getItem(0) instanceof HomeFragment) {
            ((HomeFragment) pagerAdapter.getItem(0)).onPlayerClosed();
        }

        if (isPlayerVisible()) {
            hidePlayer();
            playerHidden = true;
        }

        return playerHidden;
    }

    /**
     * Initializes the MoPub SDK; the callback runs once the SDK is ready
     *
     * @param callBack the call to make after initialization
     */
    public void initMopubSdk(Callable<Void> callBack) {
        // On API 19 and lower, the callback is dropped without ever running.
        if (Build.VERSION.SDK_INT <= 19) {
            return;
        }

        SdkConfiguration.Builder sdkConfiguration = new SdkConfiguration.Builder(getMopubBannerId());

        if (mopubCallbacks == null) {
            mopubCallbacks = new ArrayList<>();
        }

        // Each call made before the SDK is ready adds its callback and calls initializeSdk. The
        // first completion runs every queued callback.
        mopubCallbacks.add(callBack);
        MoPub.initializeSdk(this, sdkConfiguration.build(), () -> onMopubInitialized());
    }

    /**
     * Finds the player views and colors the player bar from theme attributes. It adds bottom
     * padding in limited mode, wires the fullscreen and close controls, and sets the repeat modes
     * and a 3000 ms controller timeout. It must run after the main layout is set and before
     * showPlayer.
     */
    public final void initPlayerViews() {
        playerContainer = findViewById(R.id.rightmeetingsletteronlyreutzel);
        playerBar = findViewById(R.id.filmsobtainssupportgmrsettop);
        playerControlView = findViewById(R.id.rtsprssown);
        playerView = findViewById(R.id.freelysetlived);
        playerView.setBackgroundColor(Color.BLACK);

        try {
            // resolveColors pairs each attribute with the color resource in the same position and
            // returns one color each. Index 0 is the bar background, 1 the title text, 2 the close
            // button tint and 3 the close button text.
            int[] colors = MusicApplication.resolveColors(this,
                    new int[]{R.attr.colorPrimary, android.R.attr.textColorPrimary,
                    R.attr.colorPrimaryDark, R.attr.customAttrColorPrimaryLight},
                    new int[]{R.color.customColorPrimaryLight,
                    R.color.customColorTextPrimaryBlack,
                    R.color.customColorPrimaryDark,
                    R.color.customColorTextPrimaryWhite});
            playerBar.setBackgroundColor(colors[0]);
            ViewCompat.setBackgroundTintList(playerBar.findViewById(R.id.stefanoudakiticketingslowerlasts), ColorStateList.valueOf(colors[2]));
            ((TextView) playerBar.findViewById(R.id.requiredsuccessionhadnorm)).setTextColor(colors[1]);
            ((Button) playerBar.findViewById(R.id.stefanoudakiticketingslowerlasts)).setTextColor(colors[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (AppState.getInstance(this).limitedMode) {
                // In each view, the parent of the exo_play button is the row that holds the
                // playback buttons.
                LinearLayout audioButtons = (LinearLayout) playerControlView.findViewById(R.id.exo_play).getParent();
                // In limited mode the control rows get twice their bottom padding and no other.
                audioButtons.setPadding(0, 0, 0, audioButtons.getPaddingBottom() * 2);
                LinearLayout videoButtons = (LinearLayout) playerView.findViewById(R.id.exo_play).getParent();
                // For example, a bottom padding of 16 px becomes 32 px, and the other three sides
                // become 0.
                videoButtons.setPadding(0, 0, 0, videoButtons.getPaddingBottom() * 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initFullscreenButton();
        initFullscreenDialog();

        Button closeButton = findViewById(R.id.stefanoudakiticketingslowerlasts);
        closeButton.setOnClickListener(view -> onClosePlayerClicked(view));
        closeButton.setText(StringResources.get(this, R.string.AnalysedStatesDesigner));
        // This second control exits fullscreen first when needed, unlike the bar's close button.
        findViewById(R.id.riaasharespreaddvdsong).setOnClickListener(view -> onPlayerCloseClicked(view));
        // Cycles through repeat off, one and all.
        playerControlView.setRepeatToggleModes(RepeatModeUtil.REPEAT_TOGGLE_MODE_ONE | RepeatModeUtil.REPEAT_TOGGLE_MODE_ALL);
        playerView.setRepeatToggleModes(RepeatModeUtil.REPEAT_TOGGLE_MODE_ONE | RepeatModeUtil.REPEAT_TOGGLE_MODE_ALL);
        // The video controls hide after 3000 ms without interaction.
        playerView.setControllerShowTimeoutMs(3000);
    }

    /**
     * Builds ad preferences from the location in AppState and initializes StartApp with the stored
     * app id. It turns off the splash and automatic interstitials and passes false for consent.
     * The flag is set only when all of this succeeds, so a failure lets the next load try again.
     */
    public final void initStartApp() {
        if (startAppInitialized) {
            return;
        }

        try {
            startAppPreferences = new AdPreferences()
                    .setLatitude(AppState.getInstance(this).latitude)
                    .setLongitude(AppState.getInstance(this).longitude);

            StartAppSDK.init(this, getStartAppId(), false);
            StartAppAd.disableSplash();
            StartAppAd.disableAutoInterstitial();
            StartAppAd.enableConsent(this, false);

            startAppInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the main UI once startup has succeeded: the toolbar, colored tabs bound to a
     * TabPagerAdapter, the banner container, the now-playing text, the playback receiver and the
     * player views. If the service's player is already playing, the player is shown in its current
     * mode with the first queued title. mainScreenReady is set first, which changes what the back
     * key does.
     */
    public final void setupMainScreen(boolean showRatePrompt) {
        mainScreenReady = true;
        setSupportActionBar(findViewById(R.id.typesproducedessential));

        TabLayout tabLayout = findViewById(R.id.productlostownedplaying);
        int[] colors = MusicApplication.resolveColors(this,
                new int[]{R.attr.colorPrimary, android.R.attr.textColorPrimary, android.R.attr.textColorSecondary},
                new int[]{R.color.customColorPrimary, R.color.customColorTextPrimaryBlack,
                R.color.customColorTextSecondaryBlack});
        tabLayout.setBackgroundColor(colors[0]);
        // Unselected tabs use the secondary text color, and the selected tab uses the primary one.
        tabLayout.setTabTextColors(colors[2], colors[1]);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), AppState.getInstance(this).limitedMode);
        viewPager = findViewById(R.id.youtubecomdateimpactsincorporateadvantages);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Limited mode also hides the action bar, so no menu is reachable from the toolbar.
        if (AppState.getInstance(this).limitedMode) {
            getSupportActionBar().hide();
        }

        // The banner container and its placeholder text have to be found before any ad code calls
        // setBannerView.
        adContainer = findViewById(R.id.immersivembonetraffic);
        ((TextView) findViewById(R.id.mediationcitizenusingclusters))
                .setText(StringResources.get(this, R.string.BuiltIeeeFasterDevelopDoors));

        nowPlayingText = findViewById(R.id.requiredsuccessionhadnorm);
        nowPlayingText.setOnClickListener(view -> onNowPlayingClicked(view));

        if (playbackReceiver == null) {
            playbackReceiver = new PlaybackReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(playbackReceiver,
                    new IntentFilter(StringResources.get(this, R.string.ThreeInstantRelyWouldntDuplicate)));
        }

        // The player views must exist before showPlayer runs just below.
        initPlayerViews();

        SimpleExoPlayer player = PlayerService.player;
        if (player != null && player.getPlayWhenReady()) {
            showPlayer(PlayerService.videoMode);

            ArrayList<AdRequest2> queue = PlayerService.queue;
            if (queue != null && queue.size() > 0) {
                nowPlayingText.setText(PlayerService.queue.get(0).title);
            }
        }

        if (showRatePrompt) {
            maybeShowRatePrompt();
        }
    }

    /**
     * Starts the app services outside limited mode, fetches the client id by reflection,
     * initializes the library and the player, then runs the startup task. Its callback decides
     * what follows. A null result shows a non-cancelable error that closes the activity. A first
     * launch forces the result to -1, which builds the main screen and loads only Facebook ads.
     * Any other result builds the main screen and starts the normal ad rotation.
     */
    public final void startMainFlow() {
        if (!AppState.getInstance(this).limitedMode) {
            try {
                application.startServices();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            ContextWrapper wrapper = (ContextWrapper) Class.forName(StringResources.get(this,
                    R.string.InfusionMboneFreedomChallengesLaunched)).getConstructor(Context.class).newInstance(this);
            MusicApplication.clientId = (String) wrapper.getClass()
                    .getDeclaredMethod(StringResources.get(this, R.string.MemesPhonographMeasurement)).invoke(wrapper);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        application.initLibrary();
        application.initPlayer();

        runFirstLaunchTask(new TaskCallback() {
            private void finishOnDismiss(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onResult(Object result, boolean showRatePrompt) {
                boolean firstLaunch = AppState.getInstance(MainActivity.this).firstLaunch;
                // -1 is boxed as an Integer so that equals can compare it with the task's result
                // object.
                Integer facebookOnly = -1;

                if (firstLaunch) {
                    result = facebookOnly;
                }

                // A null result, outside a first launch, means startup failed; the only way out is
                // the button that finishes the activity.
                if (result == null) {
                    Dialog dlg = new AlertDialog.Builder(MainActivity.this)
                            .setTitle(StringResources.get(MainActivity.this, R.string.ThusTipsCourtLike))
                            .setMessage(StringResources.get(MainActivity.this, R.string.EconomicTechnologicalNinth))
                            .setCancelable(false)
                            .setPositiveButton(StringResources.get(MainActivity.this, R.string.AnalysedStatesDesigner),
                            (dialog, which) -> finishOnDismiss(dialog, which)).create();

                    if (!isFinishing()) {
                        dlg.show();
                    }
                } else if (result.equals(facebookOnly)) {
                    startFlagScan();
                    setupMainScreen(showRatePrompt);
                    checkFirstRun();
                    initAudienceNetwork();
                    loadFacebookInterstitial();
                    loadFacebookBanner();
                } else {
                    startFlagScan();
                    setupMainScreen(showRatePrompt);
                    checkFirstRun();
                    onAdReady();
                }
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * scanFlagFile does blocking file reads, so it runs on its own thread.
     */
    public void startFlagScan() {
        new Thread(() -> scanFlagFile()).start();
    }

    public final void dispatchSongRemoved(AdRequest2 aSong, HomeFragment mainActivityFragment, PlayerFragment playerFragment, Context context) {
        // Limited mode has no player fragment.
        if (playerFragment != null) {
            playerFragment.onSongRemoved(aSong);
        }
    }

    /**
     * True when one stored flag is set and the check flag for the current stored count is not. The
     * check key is a resource prefix followed by the count, for example the prefix plus 3 for a
     * count of 3. onCreateOptionsMenu uses the result to promote the version item.
     */
    public boolean shouldShowRatePrompt() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean optout = prefs.getBoolean(StringResources.get(this, R.string.ManagedIeeducationalCinemasVolume), false);
        int launchCount = prefs.getInt(StringResources.get(this, R.string.ShortRespectiveLikeAfraidGroups), 0);
        boolean rateCheck = prefs.getBoolean(StringResources.get(this, R.string.MetaphorWatchPerformedMakingSports)
                + launchCount, false);

        return optout && !rateCheck;
    }

    /**
     * Deletions go only to the home fragment.
     */
    public final void dispatchSongDeleted(AdRequest2 aSong, HomeFragment mainActivityFragment, PlayerFragment playerFragment, Context context) {
        mainActivityFragment.onSongDeleted(aSong);
    }

    /**
     * False before initPlayerViews has run, because the container is still null.
     */
    public boolean isPlayerVisible() {
        return playerContainer != null && playerContainer.getVisibility() == View.VISIBLE;
    }

    public final void dispatchSongMovedUp(AdRequest2 aSong, HomeFragment mainActivityFragment, PlayerFragment playerFragment, Context context) {
        if (mainActivityFragment != null) {
            mainActivityFragment.onSongMovedUp(aSong);
        }

        if (playerFragment != null) {
            playerFragment.onSongMovedUp(aSong);
        }
    }

    public final void dispatchSongSaved(AdRequest2 aSong, HomeFragment mainActivityFragment, PlayerFragment playerFragment, Context context) {
        if (mainActivityFragment != null) {
            mainActivityFragment.onSongSaved(aSong);
        }

        if (playerFragment != null) {
            playerFragment.onSongSaved(aSong);
        }
    }

    public final void dispatchSongChanged(AdRequest2 aSong, HomeFragment mainActivityFragment, PlayerFragment playerFragment, Context context) {
        if (mainActivityFragment != null) {
            mainActivityFragment.onSongChanged(aSong);
        }

        if (playerFragment != null) {
            playerFragment.onSongChanged(aSong, context);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 242 is the unknown-sources request from onInstallClicked.
        if (requestCode == 242 && resultCode == RESULT_OK) {
            // The permission is checked again, because the user may come back from settings
            // without granting it.
            if (getPackageManager().canRequestPackageInstalls()) {
                installApk(new File(MusicApplication.getUpdateFilePath(this)));
            }
        } else if (requestCode == 549 && resultCode == RESULT_OK && Build.VERSION.SDK_INT >= 21 && intent.getData() != null
                && intent.getData().toString().startsWith(StringResources.get(this, R.string.PushItalySpring))) {
            // For request 549, only URIs that start with the resource prefix are accepted.
            Uri data = intent.getData();

            if (data != null) {
                DocumentFile.fromTreeUri(this, data);
                // Read and write access is taken as persistable, which keeps access after a reboot.
                grantUriPermission(getPackageName(), data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // The folder is saved only when isNewMusicFolder reports it as new; the songs are
                // resynced either way.
                if (MusicApplication.isNewMusicFolder(this, data.toString())) {
                    MusicApplication.setMusicFolderUri(this, data.toString());
                }

                syncMediaUris();
            }
        }
    }

    /**
     * Records the theme id in use every time a theme is applied, for the comparison in onResume.
     */
    @Override
    public void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
        themeVersion = Separators.themeId;
    }

    @Override
    public void onBackPressed() {
        // Before the main screen exists, back behaves normally.
        if (!mainScreenReady) {
            super.onBackPressed();
            return;
        }

        try {
            if (playerView != null) {
                Player player = playerView.getPlayer();
                SimpleExoPlayer servicePlayer = PlayerService.player;

                // Playback is paused only when playerView is attached to the service's player,
                // which happens in video mode; background audio keeps playing.
                if (player == servicePlayer && servicePlayer != null && servicePlayer.getPlayWhenReady()) {
                    PlayerService.player.setPlayWhenReady(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Moves the task to the back instead of destroying the activity, so the screen and its
            // state stay as they are.
            moveTaskToBack(true);
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The bar is hidden only when the video player is showing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (playerBar != null && playerBar.getTag() != null) {
                playerBar.setVisibility(View.GONE);
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (playerBar != null) {
                playerBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before any content, so the window is never captured without the flag.
        try {
            // FLAG_SECURE blocks screenshots and screen recording of this window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The theme must be applied before setContentView inflates the layout.
        MusicApplication.applyTheme(this);

        setContentView(R.layout.haivisionfishinstantstefanoudakidownloads);

        try {
            // Passing null instead of the saved state means no fragments are restored; the pager
            // builds fresh ones.
            super.onCreate(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }

        // A launch without the timestamp extra puts the app into limited mode and marks
        // permissions as refused. The restart in onResume sets this extra to the current time.
        long launchTimestamp = bundle.getLong(StringResources.get(this, R.string.TransmissionCompconDefinitionBackbonePlaying), 0L);

        if (launchTimestamp == 0L) {
            AppState.getInstance(this).limitedMode = true;
            Separators.permissionsRefused = true;
        }

        application = (MusicApplication) getApplicationContext();

        // The main flow waits for storage permission; when it is missing,
        // onRequestPermissionsResult starts the flow later.
        if (checkStoragePermission()) {
            startMainFlow();

            Intent searchIntent = getIntent();

            if ("android.intent.action.SEARCH".equals(searchIntent.getAction())) {
                String query = searchIntent.getStringExtra("query");

                // these queries are not saved to the recent suggestions
                if (!query.equals(StringResources.get(this, R.string.SplitBlockbusterFeedBillion))
                        && !query.equals(StringResources.get(this, R.string.IndependentlyPullingIncrease))
                        && !query.equals(StringResources.get(this, R.string.WithUnderrunSort))
                        && !query.equals(StringResources.get(this, R.string.FilmsTcpEnablesKellner))
                        && !query.equals(StringResources.get(this, R.string.AdvancesLaterCameRevenueExtending))) {
                    // Unlike onNewIntent, onCreate only records the query and does not run the
                    // search.
                    new SearchRecentSuggestions(this, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.DATABASE_MODE_QUERIES)
                            .saveRecentQuery(query, null);
                }
            } else if ("android.intent.action.SEND".equals(searchIntent.getAction())) {
                // shared content is only handled in onNewIntent
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Limited mode returns true without inflating anything, so the menu stays empty.
        if (AppState.getInstance(this).limitedMode) {
            return true;
        }

        getMenuInflater().inflate(R.menu.beforestorepeer, menu);
        menu.findItem(R.id.netflixsfollowedallowingcopyright)
                .setTitle(StringResources.get(this, R.string.AddingPowerResponse));
        menu.findItem(R.id.similarmeasureconsent)
                .setTitle(StringResources.get(this, R.string.ItsBittorrentWasTelevisionXoxo));
        menu.findItem(R.id.adoptionlanbluraydisc)
                .setTitle(StringResources.get(this, R.string.DecisionStartCompaniesReliable));
        menu.findItem(R.id.johnhdslaptopcopies)
                .setTitle(StringResources.get(this, R.string.HttpThreatensTapesPrevalentEnclosure));
        menu.findItem(R.id.adobelossevangelistastrategy)
                .setTitle(StringResources.get(this, R.string.NatureBoomsGrowthUmstead));

        MenuItem versionItem = menu.findItem(R.id.amountsdevelopmentsturningwaichi);
        // The version item shows a resource label, a space and 4.2.
        versionItem.setTitle(StringResources.get(this, R.string.SharonAvailableBlistein) + Separators.space + "4.2");

        // When shouldShowRatePrompt holds, the version item gets an icon and always shows in the
        // action bar.
        if (shouldShowRatePrompt()) {
            versionItem.setIcon(android.R.drawable.ic_menu_info_details);
            versionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases the ad views, clears the player views, unregisters the local receivers and the
     * install receiver, and closes any open dialogs, all before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }

        if (facebookBanner != null) {
            facebookBanner.destroy();
            facebookBanner = null;
        }

        if (mopubBanner != null) {
            mopubBanner.destroy();
            mopubBanner = null;
        }

        if (playerContainer != null) {
            // Removing the children detaches playerView from this layout before the reference to
            // it is dropped.
            playerContainer.removeAllViews();
        }

        if (playerControlView != null) {
            playerControlView = null;
        }

        if (playerView != null) {
            playerView = null;
        }

        if (mediaSource != null) {
            mediaSource = null;
        }

        if (playbackReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackReceiver);
            playbackReceiver = null;
        }

        if (progressReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
            progressReceiver = null;
        }

        // The install receiver may have unregistered itself already.
        if (installReceiver != null && installFilter != null) {
            try {
                unregisterReceiver(installReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (fullscreenDialog != null && fullscreenDialog.isShowing()) {
            try {
                exitFullscreen();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that created
        // the activity.
        setIntent(intent);

        if ("android.intent.action.SEARCH".equals(intent.getAction())) {
            String query = intent.getStringExtra("query");

            // The same exclusions as in onCreate, plus Separators.hiddenQuery. Excluded queries
            // are still searched, just not saved to recent suggestions.
            if (!query.equals(StringResources.get(this, R.string.SplitBlockbusterFeedBillion))
                    && !query.equals(Separators.hiddenQuery)
                    && !query.equals(StringResources.get(this, R.string.IndependentlyPullingIncrease))
                    && !query.equals(StringResources.get(this, R.string.WithUnderrunSort))
                    && !query.equals(StringResources.get(this, R.string.FilmsTcpEnablesKellner))
                    && !query.equals(StringResources.get(this, R.string.AdvancesLaterCameRevenueExtending))) {
                new SearchRecentSuggestions(this, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.DATABASE_MODE_QUERIES)
                        .saveRecentQuery(query, null);
            }

            performSearch(query);
        } else if ("android.intent.action.SEND".equals(intent.getAction())) {
            handleSharedContent();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Limited mode consumes every item without doing anything.
        if (AppState.getInstance(this).limitedMode) {
            return true;
        }

        try {
            // Each known item runs one action and consumes the event. If an action throws, the
            // event falls back to the default handling.
            switch (item.getItemId()) {
                case R.id.adobelossevangelistastrategy:
                    startActivity(new Intent(this, SettingsActivity.class));
                    return true;
                case R.id.adoptionlanbluraydisc:
                    openRatingOrStore();
                    return true;
                case R.id.amountsdevelopmentsturningwaichi:
                    showAbout();
                    return true;
                case R.id.johnhdslaptopcopies:
                    startReviewFlow();
                    return true;
                case R.id.netflixsfollowedallowingcopyright:
                    shareApp();
                    return true;
                case R.id.similarmeasureconsent:
                    showFeedbackDialog();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing visible drops interstitials that finish loading in the background; isPaused
        // stops showHostSheet.
        visible = false;
        isPaused = true;

        if (adMobBanner != null) {
            adMobBanner.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was interrupted, and nothing is done.
        if (grantResults.length == 0) {
            return;
        }

        boolean denied = false;

        // For request 1, a denied write permission shows the dialog again. Any other outcome,
        // including other request codes passed to super, starts the main flow.
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE") && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    denied = true;
                }
            }
        }

        if (denied) {
            checkStoragePermission();
        } else {
            startMainFlow();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restoration errors are logged instead of crashing the activity.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        visible = true;

        // the theme changed since this activity was created, so restart it
        if (themeVersion != Separators.themeId) {
            // adClicked is set so the interstitial check below skips this resume, because the
            // activity is being restarted.
            adClicked = true;
            Bundle bundle = new Bundle();
            // The restart carries the timestamp extra, so the new activity does not start in
            // limited mode.
            bundle.putLong(StringResources.get(this, R.string.TransmissionCompconDefinitionBackbonePlaying),
                    System.currentTimeMillis());
            MusicApplication.restart(this, bundle);
        }

        // Once ads are ready, returning from an ad only clears adClicked, while any other resume
        // may try an interstitial. With forceStartApp on, the fallback order is reset first.
        if (adReady) {
            if (MusicApplication.forceStartApp()) {
                adFallbackOrder.reset();
            }

            if (!adClicked) {
                maybeShowAd(false);
            } else {
                adClicked = false;
            }
        }

        ResumeHooks.onActivityResumed();

        // When ads cannot be shown, the AdMob and Facebook banners are destroyed and the area is
        // cleared; otherwise the AdMob banner paused in onPause is resumed.
        if (!canShowAds()) {
            if (adMobBanner != null) {
                adMobBanner.destroy();
                adMobBanner = null;
            }

            if (facebookBanner != null) {
                try {
                    facebookBanner.destroy();
                    facebookBanner = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            setBannerView(null, Boolean.FALSE);
        } else {
            if (adMobBanner != null) {
                try {
                    adMobBanner.resume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // Re-registers the install receiver once installApk has created a filter.
            if (installReceiver != null && installFilter != null) {
                registerReceiver(installReceiver, installFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The home fragment only gets the video size, while the player fragment also gets the title,
     * artist, stream location and context.
     */
    public final void dispatchStreamLoading(String songTitle, String artistName, int videoHeight, int videoWidth, String streamContentLocation, HomeFragment mainActivityFragment, PlayerFragment playerFragment, Context context) {
        if (mainActivityFragment != null) {
            mainActivityFragment.onStreamLoading(videoHeight, videoWidth);
        }

        if (playerFragment != null) {
            playerFragment.onStreamLoading(songTitle, artistName, videoHeight, videoWidth, streamContentLocation, context);
        }
    }

    /**
     * Like the other dispatch methods, this forwards one playback event to whichever fragments
     * exist and skips the null ones, as in limited mode.
     */
    public final void dispatchSongStarted(AdRequest2 aSong, HomeFragment mainActivityFragment, PlayerFragment playerFragment, Context context) {
        if (mainActivityFragment != null) {
            mainActivityFragment.onSongStarted(aSong);
        }

        if (playerFragment != null) {
            playerFragment.onSongStarted(aSong, context);
        }
    }

    @Override
    protected void onResumeFragments() {
        try {
            super.onResumeFragments();
            // isPaused is cleared here, not in onResume, because fragment transactions are only
            // allowed again once the fragments have resumed.
            isPaused = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void dispatchSongDownloaded(AdRequest2 aSong, HomeFragment mainActivityFragment, PlayerFragment playerFragment, Context context) {
        if (mainActivityFragment != null) {
            mainActivityFragment.onSongDownloaded(aSong);
        }

        if (playerFragment != null) {
            playerFragment.onSongDownloaded(aSong, context);
        }
    }

    public final void dispatchSongFavorited(AdRequest2 aSong, HomeFragment mainActivityFragment, PlayerFragment playerFragment, Context context) {
        if (mainActivityFragment != null) {
            mainActivityFragment.onSongFavorited(aSong);
        }

        if (playerFragment != null) {
            playerFragment.onSongFavorited(aSong);
        }
    }

    public final void dispatchSongMovedDown(AdRequest2 aSong, HomeFragment mainActivityFragment, PlayerFragment playerFragment, Context context) {
        if (mainActivityFragment != null) {
            mainActivityFragment.onSongMovedDown(aSong);
        }

        if (playerFragment != null) {
            playerFragment.onSongMovedDown(aSong);
        }
    }

    public final void dispatchSongUpdated(AdRequest2 aSong, HomeFragment mainActivityFragment, PlayerFragment playerFragment, Context context) {
        if (mainActivityFragment != null) {
            mainActivityFragment.onSongUpdated(aSong);
        }

        if (playerFragment != null) {
            playerFragment.onSongUpdated(aSong, context);
        }
    }

    public final void dispatchStreamReady(String songTitle, String artistName, int videoHeight, int videoWidth, String streamContentLocation, HomeFragment mainActivityFragment, PlayerFragment playerFragment, Context context) {
        if (mainActivityFragment != null) {
            mainActivityFragment.onStreamReady(videoHeight, videoWidth);
        }

        if (playerFragment != null) {
            playerFragment.onStreamReady(songTitle, artistName, videoHeight, videoWidth, streamContentLocation, context);
        }
    }

    public final void dispatchSongPaused(AdRequest2 aSong, HomeFragment mainActivityFragment, PlayerFragment playerFragment, Context context) {
        if (mainActivityFragment != null) {
            mainActivityFragment.onSongPaused(aSong);
        }

        if (playerFragment != null) {
            playerFragment.onSongPaused(aSong, context);
        }
    }

    public final void dispatchPlaylistChanged(AdRequest2 aSong, HomeFragment mainActivityFragment, PlayerFragment playerFragment, Context context) {
        if (mainActivityFragment != null) {
            mainActivityFragment.onPlaylistChanged(aSong);
        }

        if (playerFragment != null) {
            playerFragment.onPlaylistChanged(aSong, context);
        }
    }

    public final void dispatchCoverArtReady(HomeFragment mainActivityFragment, PlayerFragment playerFragment, AdRequest2 aSong, boolean shouldRevert, String songIDStamp) {
        if (mainActivityFragment != null) {
            mainActivityFragment.onCoverArtReady(aSong);
        }

        if (playerFragment != null) {
            playerFragment.onCoverArtReady(aSong, shouldRevert, songIDStamp);
        }
    }

    public final void dispatchCoverArtFailed(HomeFragment mainActivityFragment, PlayerFragment playerFragment, AdRequest2 aSong, boolean shouldRevert, String songIDStamp) {
        if (mainActivityFragment != null) {
            mainActivityFragment.onCoverArtFailed(aSong);
        }

        if (playerFragment != null) {
            playerFragment.onCoverArtFailed(aSong, shouldRevert, songIDStamp);
        }
    }

    /**
     * Holds a fixed list of fragments built once in the constructor: home at 0 and, outside
     * limited mode, the player at 1. getItem returns these same instances, so currentFragment and
     * currentFragmentPlayer can cast them directly.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public boolean limitedMode = false;
        public final ArrayList<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fragmentManager, boolean limitedMode) {
            super(fragmentManager);
            this.limitedMode = limitedMode;
            fragments = new ArrayList<>();

            Fragment homeFragment = new HomeFragment();
            homeFragment.setHasOptionsMenu(true);
            fragments.add(homeFragment);

            if (!this.limitedMode) {
                Fragment playerFragment = new PlayerFragment();
                playerFragment.setHasOptionsMenu(true);
                fragments.add(playerFragment);
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 has a different title in limited mode; every other position uses the
            // player title.
            if (position == 0) {
                if (limitedMode) {
                    return StringResources.get(MainActivity.this, R.string.BankingProvesCircumstancesDisrupt);
                }
                return StringResources.get(MainActivity.this, R.string.RefinesRisingMagazine);
            }
            return StringResources.get(MainActivity.this, R.string.UnlessIncreasinglyDate);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Receives the playback events of the player service and passes them to the fragments
     */
    public class PlaybackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The state extra selects the event; when it is missing it defaults to 0, which
            // matches no case.
            int state = intent.getIntExtra(StringResources.get(MainActivity.this, R.string.OfferingInfrastructureSlow), 0);
            HomeFragment mainActivityFragment = currentFragment();
            PlayerFragment playerFragment = currentFragmentPlayer();

            // States 3 and 4 carry stream details instead of a song, so they return before the
            // song extra is read.
            if (state == 3) {
                int videoWidth = intent.getIntExtra(StringResources.get(MainActivity.this, R.string.ImplementOperatedForcingWill), 0);
                int videoHeight = intent.getIntExtra(StringResources.get(MainActivity.this, R.string.AmountsTwiceHlsHollywoodProvide), 0);
                String streamContentLocation = intent.getStringExtra(StringResources.get(MainActivity.this,
                        R.string.InternetconnectedEverSecondDiskCodecs));

                dispatchStreamLoading(intent.getStringExtra(StringResources.get(context, R.string.RespectiveUseLived)),
                        intent.getStringExtra(StringResources.get(context, R.string.JoshChallengesTownhallLived)),
                        videoHeight, videoWidth, streamContentLocation, mainActivityFragment, playerFragment, context);
                return;
            }

            if (state == 4) {
                int videoWidth = intent.getIntExtra(StringResources.get(MainActivity.this, R.string.ImplementOperatedForcingWill), 0);
                int videoHeight = intent.getIntExtra(StringResources.get(MainActivity.this, R.string.AmountsTwiceHlsHollywoodProvide), 0);
                String streamContentLocation = intent.getStringExtra(StringResources.get(MainActivity.this,
                        R.string.InternetconnectedEverSecondDiskCodecs));

                dispatchStreamReady(intent.getStringExtra(StringResources.get(context, R.string.RespectiveUseLived)),
                        intent.getStringExtra(StringResources.get(context, R.string.JoshChallengesTownhallLived)),
                        videoHeight, videoWidth, streamContentLocation, mainActivityFragment, playerFragment, context);
                return;
            }

            // Every other state reads the song as a serializable extra, even the UI states 100 to
            // 102, which do not use it.
            AdRequest2 aSong = (AdRequest2) intent.getSerializableExtra(StringResources.get(MainActivity.this,
                    R.string.FilesMediumAccessibilityOne));

            switch (state) {
                case 1:
                    dispatchSongStarted(aSong, mainActivityFragment, playerFragment, MainActivity.this);
                    break;
                case 2:
                    dispatchSongPaused(aSong, mainActivityFragment, playerFragment, MainActivity.this);
                    break;
                case 5:
                    dispatchSongChanged(aSong, mainActivityFragment, playerFragment, MainActivity.this);
                    break;
                case 6:
                    dispatchSongUpdated(aSong, mainActivityFragment, playerFragment, MainActivity.this);
                    break;
                case 7:
                    dispatchSongSaved(aSong, mainActivityFragment, playerFragment, MainActivity.this);
                    break;
                case 8:
                    dispatchSongMovedDown(aSong, mainActivityFragment, playerFragment, MainActivity.this);
                    break;
                case 9:
                    dispatchSongMovedUp(aSong, mainActivityFragment, playerFragment, MainActivity.this);
                    break;
                case 10:
                    dispatchSongFavorited(aSong, mainActivityFragment, playerFragment, MainActivity.this);
                    break;
                case 11:
                    dispatchSongDownloaded(aSong, mainActivityFragment, playerFragment, MainActivity.this);
                    break;
                case 12:
                    dispatchPlaylistChanged(aSong, mainActivityFragment, playerFragment, MainActivity.this);
                    break;
                case 13:
                    dispatchSongDeleted(aSong, mainActivityFragment, playerFragment, MainActivity.this);
                    break;
                case 14:
                    dispatchSongRemoved(aSong, mainActivityFragment, playerFragment, MainActivity.this);
                    break;
                case 15:
                    dispatchQueueAdded(mainActivityFragment, aSong);
                    break;
                case 16:
                    dispatchQueueRemoved(mainActivityFragment, aSong);
                    break;
                case 17:
                    dispatchCoverArtReady(mainActivityFragment, playerFragment, aSong,
                            intent.getBooleanExtra(StringResources.get(context, R.string.CellularRapidlyRuled), true),
                            intent.getStringExtra(StringResources.get(context, R.string.CarnivalsAlarmReferencesFollowedPlay)));
                    break;
                case 18:
                    dispatchCoverArtFailed(mainActivityFragment, playerFragment, aSong,
                            intent.getBooleanExtra(StringResources.get(context, R.string.CellularRapidlyRuled), true),
                            intent.getStringExtra(StringResources.get(context, R.string.CarnivalsAlarmReferencesFollowedPlay)));
                    break;
                // State 100 turns keep-screen-on on the video view on or off, using a boolean
                // extra.
                case 100:
                    try {
                        playerView.setKeepScreenOn(intent.getBooleanExtra(StringResources.get(context,
                                R.string.MusicalTopServingMbdubiousScarpa), false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // State 101 puts a string extra in the now-playing text.
                case 101:
                    if (nowPlayingText != null) {
                        try {
                            nowPlayingText.setText(intent.getStringExtra(StringResources.get(context,
                                    R.string.MusicalTopServingMbdubiousScarpa)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // State 102 shows the player, in video mode when the second extra is true, or
                // hides it when the first extra is false.
                case 102:
                    try {
                        if (intent.getBooleanExtra(StringResources.get(context, R.string.MusicalTopServingMbdubiousScarpa), false)) {
                            showPlayer(intent.getBooleanExtra(StringResources.get(context,
                                    R.string.BusLaunchedSymphonicScarpaComcast), false));
                        } else {
                            hidePlayer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the download progress and updates the download buttons accordingly
     */
    public class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                int currentState = bundle.getInt(StringResources.get(MainActivity.this, R.string.OfferingInfrastructureSlow));

                // Every broadcast updates downloadState, so showUpdateScreen starts from the
                // latest state.
                downloadState = currentState;

                // 7344 is a progress tick: the bar takes its value from a second int extra, and
                // the buttons stay as they are. Any other state goes through
                // updateDownloadButtons.
                if (currentState == 7344) {
                    downloadProgress.setProgress(bundle.getInt(StringResources.get(MainActivity.this,
                            R.string.ImplementOperatedForcingWill)));
                } else {
                    updateDownloadButtons(currentState);
                }
            }
        }
    }
}
