/*
 * Robolectric tests of search, playback and the song library. Search intents and shared text fill
 * the home tab's list and save queries through the suggestion provider. Taps start PlayerService,
 * whose AdLoadChain tries its loaders in the stored order and broadcasts playback states that
 * listen() records in order. Played songs are saved under the music directory, and later launches
 * move their paths to media store or chosen document-tree URIs. The two providers built on
 * Provider answer those queries from the files that actually exist, and are registered per test
 * before launch.
 */
package com.calmevan.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads.AdException;
import app.ads.AdLoadChain;
import app.ads.AdManager;
import app.ads.AdRequest2;
import app.ads.HomeFragment;
import app.ads.SongLookup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class SongsTest extends AppTest {

    /**
     * The playback states broadcast to the main screen, in order.
     */
    public AdRequest2 lastSong;

    /**
     * Registers a receiver and returns the list it appends to. Entries appear only once the main
     * looper delivers the broadcasts, and a broadcast without a "state" extra adds 0.
     */
    public List<Integer> listen() {
        List<Integer> states = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("state", 0));
                if (intent.hasExtra("song")) {
                    lastSong = (AdRequest2) intent.getSerializableExtra("song");
                }
            }
        }, new IntentFilter("com.calmevan.music.PLAYBACK_STATE"));
        return states;
    }

    public List<String> recentQueries() {
        List<String> queries = new ArrayList<>();
        // Reads every saved query from the suggestion provider's "/suggestions" path. The
        // try-with-resources closes the cursor.
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/suggestions"), null, null, null, null)) {
            while (cursor.moveToNext()) {
                queries.add(cursor.getString(cursor.getColumnIndex("query")));
            }
        }
        return queries;
    }

    public static Intent search(String query) {
        // Builds the same intent a search widget sends: ACTION_SEARCH with the text under the
        // "query" extra.
        return new Intent(Intent.ACTION_SEARCH).putExtra("query", query);
    }

    @Test
    public void searchListsMatchesOnTabOneAndSavesRecentQueries() {
        // "moon" matches two songs, with "Moonlight Walk" listed first. The query is also saved as
        // a recent suggestion.
        MainActivity activity = launch(search("moon").putExtra("timestamp", 1L));
        HomeFragment home = activity.currentFragment();
        waitFor(() -> home.songs.size() == 2);
        assertEquals("Moonlight Walk", home.songs.get(0).title);
        waitFor(() -> recentQueries().contains("moon"));

        // A new intent reaches the running activity, so the same home fragment's list is replaced
        // rather than a new one built.
        controller.newIntent(search("harbor"));
        waitFor(() -> home.songs.size() == 1 && recentQueries().contains("harbor"));
        // A row's text is "title - artist".
        assertEquals("Harbor Lights - The Quiet Pines", home.adapter.getItem(0).toString());

        // A listed query is searched but not saved; no match leaves an empty list.
        controller.newIntent(search("top"));
        // The bound method reference captures the songs list object as it is now, so this wait
        // succeeds only if the fragment empties that same list.
        waitFor(home.songs::isEmpty);
        settle();
        assertFalse(recentQueries().contains("top"));
    }

    @Test
    public void sharedTextIsSearchedOnTheHomeTab() {
        MainActivity activity = launch(full());
        // The share starts from the library tab so that the switch back to tab 0 can be seen.
        // "Nora Vale" matches two songs by artist.
        activity.viewPager.setCurrentItem(1);
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Nora Vale"));
        HomeFragment home = activity.currentFragment();
        waitFor(() -> home.songs.size() == 2);
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    /**
     * Searches the query on the home tab, taps the first row and runs the service that the tap
     * starts.
     */
    public void tapFirstResult(MainActivity activity, String query) {
        HomeFragment home = activity.currentFragment();
        home.search(query, activity);
        // The first title, lowercased, must start with the query, so callers pass lowercase
        // queries. This also avoids taps on rows left from an earlier search.
        waitFor(() -> !home.songs.isEmpty() && home.songs.get(0).title.toLowerCase().startsWith(query));
        // Clearing first makes getNextStartedService return the service that this tap started.
        shadowOf(app).clearStartedServices();
        home.list.performItemClick(null, 0, 0);
        // Robolectric does not run started services, so the recorded intent is used to create one
        // and deliver a start command (flags 0, start id 1).
        Robolectric.buildService(PlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void tappingASongPlaysItThroughTheLoaderChain() {
        launchedBefore();
        MainActivity activity = launch(full());
        List<Integer> states = listen();
        HomeFragment home = activity.currentFragment();
        tapFirstResult(activity, "moonlight");

        // The one-second stream plays (1) to its end (2).
        waitFor(() -> states.contains(17) && states.contains(2) && activity.isPlayerVisible());
        // The first broadcast state is 3, and state 1 occurs exactly once.
        assertEquals(Integer.valueOf(3), states.get(0));
        assertTrue(states.contains(13) && states.contains(101) && states.contains(100));
        assertEquals(1, Collections.frequency(states, 1));
        assertEquals("Moonlight Walk", activity.nowPlayingText.getText().toString());
        // The audio bar, with no fullscreen button.
        assertEquals(View.VISIBLE, activity.playerControlView.getVisibility());
        assertEquals(View.GONE, activity.playerView.getVisibility());
        // The audio control bar has no fullscreen button.
        assertNull(activity.playerControlView.findViewById(R.id.edublogpipedfeedback));
        // The library tab's player shows the same title, and the song is now its only library
        // entry.
        assertEquals("Moonlight Walk", activity.currentFragmentPlayer().nowPlaying.getText().toString());
        assertEquals(1, activity.currentFragmentPlayer().songs.size());
        assertEquals(1, home.songs.size());
        // The home list's entry gets the cached stream path for id s1.
        assertTrue(home.songs.get(0).cached.endsWith("/stream/s1.wav"));
        assertTrue(PlayerService.player.getPlayWhenReady());
    }

    @Test
    public void aSongNoSourceCarriesEndsInTheChainsErrorAndTheAppStaysUp() {
        MainActivity activity = launch(full());
        List<Integer> states = listen();
        AdRequest2 song = new AdRequest2("s5", "Lost Signal", "Static Bloom");
        Intent play = new Intent(app, PlayerService.class).putExtra("song", song);
        // The service is started directly with the song extra, without a search or tap.
        Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 1);
        // State 4 ends the attempt. The song's error log names position 0, state 101 never comes,
        // and the activity stays open.
        waitFor(() -> states.contains(4));
        assertTrue(lastSong.errorLog.toString().contains("position 0"));
        assertFalse(states.contains(101));
        assertFalse(activity.isPlayerVisible());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSongOnlyTheFallbacksCarryPlaysAndAnotherServiceSendsEachStateOnce() throws Exception {
        MainActivity activity = launch(full());
        List<Integer> states = listen();
        tapFirstResult(activity, "paper boats");
        waitFor(() -> states.contains(1) && states.contains(2));
        // Only the fallbacks carry s4, yet it still gets a cached stream, and the analytics log
        // records "result 4 true".
        assertTrue(PlayerService.queue.get(0).cached.endsWith("/stream/s4.wav"));
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "analytics.log").toPath()));
        assertTrue(log.contains("result 4 true"));

        // A new service instance plays on the same player.
        states.clear();
        // tapFirstResult builds another PlayerService, which must drive the shared static player
        // without sending state 1 twice.
        tapFirstResult(activity, "moonlight");
        waitFor(() -> states.contains(17) && states.contains(2));
        assertEquals(1, Collections.frequency(states, 1));
    }

    @Test
    public void videoPlayerCloseFullscreenBackAndLandscape() {
        MainActivity activity = launch(full());
        List<Integer> states = listen();
        tapFirstResult(activity, "night drive");
        // State 102 marks video playback. The video view is shown and the audio bar is hidden.
        waitFor(() -> states.contains(102) && activity.isPlayerVisible());
        assertTrue(PlayerService.videoMode);
        assertEquals(View.VISIBLE, activity.playerView.getVisibility());
        assertEquals(View.GONE, activity.playerControlView.getVisibility());
        // The first click moves the player into the fullscreen dialog. The second returns the view
        // to playerContainer.
        activity.fullscreenToggle.performClick();
        assertTrue(activity.isFullscreen && activity.fullscreenDialog.isShowing());
        activity.fullscreenToggle.performClick();
        assertFalse(activity.isFullscreen);
        assertEquals(activity.playerContainer, activity.playerView.getParent());

        // In landscape the static player bar is hidden, and portrait shows it again.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, MainActivity.playerBar.getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, MainActivity.playerBar.getVisibility());

        assertTrue(PlayerService.player.getPlayWhenReady());
        // Back pauses playback and moves the task to the background instead of finishing.
        activity.onBackPressed();
        assertFalse(PlayerService.player.getPlayWhenReady());
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        PlayerService.player.setPlayWhenReady(true);
        // The close button pauses playback and hides the player.
        activity.findViewById(R.id.stefanoudakiticketingslowerlasts).performClick();
        assertFalse(PlayerService.player.getPlayWhenReady());
        assertFalse(activity.isPlayerVisible());
    }

    @Test
    public void tappingTheNowPlayingTitleSearchesIt() {
        MainActivity activity = launch(full());
        activity.viewPager.setCurrentItem(1);
        activity.nowPlayingText.setText("Harbor Lights");
        // Tapping the title asks for confirmation. The positive button searches the text on the
        // home tab and switches to tab 0.
        activity.nowPlayingText.performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity.currentFragment().songs.size() == 1);
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    public static File musicDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    /**
     * The media store: its external collection indexes the files that exist, by path; the
     * internal one holds only the device's own sounds.
     */
    public static class Media extends Provider {
        /**
         * Static, so it collects across provider instances, and each test that counts it clears it
         * first.
         */
        public static final List<Uri> asked = new ArrayList<>();

        public static String id(String path) {
            // A path's hashCode masked to 16 bits and written in decimal, so the value lies
            // between 0 and 65535. It is deterministic, so tests rebuild the same id from a path.
            return String.valueOf(path.hashCode() & 0xFFFF);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            asked.add(uri);
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            // The selection is ignored and args[0] is taken as the file path. A row exists only
            // for the external collection and an existing file, so deleted files and internal
            // queries return empty cursors.
            if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) && new File(args[0]).isFile()) {
                cursor.addRow(new Object[]{id(args[0])});
            }
            return cursor;
        }
    }

    /**
     * The document tree "primary:Music" over the music directory of primary storage.
     */
    public static class Documents extends Provider {

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A "/children" URI lists each entry of the music directory as "primary:Music/<name>".
            // Any other URI returns one row for the document id it carries.
            if (uri.getPath().endsWith("/children")) {
                for (String name : musicDirectory().list()) {
                    addRow(cursor, projection, "primary:Music/" + name);
                }
            } else {
                addRow(cursor, projection, DocumentsContract.getDocumentId(uri));
            }
            return cursor;
        }

        public static void addRow(MatrixCursor cursor, String[] projection, String id) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case DocumentsContract.Document.COLUMN_MIME_TYPE:
                        // Ids ending in ".wav" are audio files, and any other id is treated as a
                        // directory.
                        row[i] = id.endsWith(".wav") ? "audio/wav" : DocumentsContract.Document.MIME_TYPE_DIR;
                        break;
                    case DocumentsContract.Document.COLUMN_DISPLAY_NAME:
                        // The display name is the text after the last '/'. For example,
                        // "primary:Music/b.wav" gives "b.wav", and "primary:Music" (no '/', index
                        // -1) gives the whole id.
                        row[i] = id.substring(id.lastIndexOf('/') + 1);
                        break;
                    default:
                        // Every other requested column, the document id among them, gets the id
                        // itself.
                        row[i] = id;
                }
            }
            cursor.addRow(row);
        }
    }

    /**
     * Read-only base for the test providers. onCreate returns true so the provider loads, and
     * inserts, deletes and updates change nothing.
     */
    public abstract static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static String activePath(String id) {
        AdRequest2 song = AdManager.getInstance(RuntimeEnvironment.getApplication()).findRequest(id, 0);
        // Returns the path in use: the secondary path when the song is flagged as on secondary
        // storage, otherwise the primary one.
        return song.secondaryStorage ? song.secondaryPath : song.primaryPath;
    }

    /**
     * Plays each query's first result until the library holds them all.
     */
    public void playIntoLibrary(MainActivity activity, String... queries) {
        for (int i = 0; i < queries.length; i++) {
            tapFirstResult(activity, queries[i]);
            // The lambda needs an effectively final copy of the index. The wait expects each query
            // to add exactly one new song to a library that started empty.
            int count = i + 1;
            waitFor(() -> AdManager.getInstance(app).getSongs().size() == count);
        }
    }

    @Test
    public void playedSongsAreSavedAndALaterLaunchFindsThemInTheMediaStoreOnce() throws Exception {
        // "media" is the media store's authority, so the app's media store queries reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        Media.asked.clear();
        playIntoLibrary(launch(full()), "moonlight", "harbor");
        File walk = new File(musicDirectory(), "Moonlight Walk - Nora Vale.wav");
        assertEquals(walk.getPath(), activePath("s1"));
        // More than the 44 bytes of a canonical WAV header, so audio data was written.
        assertTrue(walk.length() > 44);
        String harbor = activePath("s2");
        // Deleting the file leaves the media store no row for it, so this song's path must stay as
        // it is.
        assertTrue(new File(harbor).delete());
        // A song on removable storage, which nothing in the app stores yet.
        File card = new File(app.getCacheDir(), "sdcard1/Music/b.wav");
        card.getParentFile().mkdirs();
        Files.write(card.toPath(), new byte[1]);
        AdRequest2 removable = new AdRequest2("q", "Tq", "A");
        removable.secondaryStorage = true;
        removable.secondaryPath = card.getPath();
        AdManager.getInstance(app).addSong(removable);

        // The check runs once, on the launch after an update from a version without it.
        prefs.edit().remove("folder_checked").apply();
        // With "folder_checked" removed, the check runs on this launch and sets the key again.
        launch(full());
        assertTrue(prefs.contains("folder_checked"));
        // Files that still exist, both the saved one and the one on removable storage, are moved
        // to external collection URIs built from Media.id.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + Media.id(walk.getPath()), activePath("s1"));
        assertEquals(harbor, activePath("s2"));
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + Media.id(card.getPath()), activePath("q"));

        int asked = Media.asked.size();
        launch(full());
        // The key is now present, so a further launch sends no media store queries.
        assertEquals(asked, Media.asked.size());
    }

    @Test
    public void chosenMusicFolderIsKeptAndMatchedByFileName() throws Exception {
        // Queries for the external storage documents authority reach the Documents provider.
        Robolectric.setupContentProvider(Documents.class, "com.android.externalstorage.documents");
        MainActivity activity = launch(full());
        playIntoLibrary(activity, "moonlight", "harbor");
        String walk = activePath("s1");
        // Deleting the first song's file means the folder listing cannot match it.
        assertTrue(new File(walk).delete());

        activity.viewPager.setCurrentItem(1);
        activity.currentFragmentPlayer().folderButton.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Music");
        // Delivers the picked tree to the activity as the picker's result. The tree is stored as
        // the music folder, and a persisted permission is taken for it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), MusicApplication.getMusicFolderUri(activity));
        assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        waitFor(() -> activePath("s2").startsWith("content://"));
        // The file that still exists is matched by file name and gets the encoded document URI.
        // The deleted one keeps its old path.
        assertTrue(activePath("s2").endsWith(Uri.encode("primary:Music/Harbor Lights - The Quiet Pines.wav")));
        assertEquals(walk, activePath("s1"));

        // The check after an update also runs in limited mode, which has no library tab to reload.
        Files.write(new File(walk).toPath(), new byte[1]);
        prefs.edit().remove("folder_checked").apply();
        launch(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> activePath("s1").startsWith("content://"));
        // settle() lets the limited-mode check finish in the background without errors.
        settle();
    }

    @Test
    public void loaderChainOrderSkipForcedStepAndResume() throws Exception {
        List<Integer> states = listen();
        AdRequest2 song = new AdRequest2("s3", "Moon River Dub", "Kip Arden");
        // The third constructor argument is true here and false in the later chains.
        AdLoadChain chain = new AdLoadChain(song, app, true);
        assertTrue(chain.startLoading(true));
        // The chain stops past the loader that found the stream, at step 4, and the song records
        // the same step. Its error log names position 3.
        assertEquals(4, chain.stepIndex);
        assertEquals(4, song.completedStep);
        assertTrue(song.errorLog.toString().contains("position 3"));
        ShadowLooper.idleMainLooper();
        // A loader that throws sends only its state before; the one that finds sends both.
        assertEquals(6, states.size());
        chain.reportDuration(true);
        chain.reportTiming(1, 2);
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "analytics.log").toPath()));
        // The log begins with exactly these two lines, one per report call, so nothing earlier in
        // this test wrote to it.
        assertTrue(log.startsWith("result 4 true 0\nevent 1 2\n"));

        // Resuming goes on after the position reached; nothing is left.
        try {
            // Passing false resumes after the saved step instead of restarting. With no loaders
            // left, the chain throws.
            chain.startLoading(false);
            fail();
        } catch (AdException expected) {
            assertEquals("No loader found a stream", expected.getMessage());
        }

        // The stored order is followed, and disabled loaders are passed over.
        prefs.edit().putString(AppUtils.PREF_LOADER_ORDER, "4,0,1,2,3").putString(AppUtils.PREF_DISABLED_LOADERS, "2").apply();
        AdRequest2 harbor = new AdRequest2("s2", "Harbor Lights", "The Quiet Pines");
        AdLoadChain reordered = new AdLoadChain(harbor, app, false);
        // The stored order maps the first position to loader 4.
        assertEquals(4, reordered.indexMap[0]);
        try {
            // With that order and loader 2 disabled, no remaining loader carries s2, so the chain
            // throws and the song gets no cached stream.
            reordered.startLoading(true);
            fail();
        } catch (AdException expected) {
            assertNull(harbor.cached);
        }

        // A forced step runs that loader alone.
        AdRequest2 moon = new AdRequest2("s1", "Moonlight Walk", "Nora Vale");
        moon.forcedStep = 0;
        // A forced step runs only that loader: loader 0 finds s1, and loader 1 alone fails with
        // its own message.
        assertTrue(new AdLoadChain(moon, app, false).startLoading(true));
        moon.forcedStep = 1;
        try {
            new AdLoadChain(moon, app, false).startLoading(true);
            fail();
        } catch (AdException expected) {
            assertEquals("Loader 1 found no stream", expected.getMessage());
            assertNull(moon.cached);
        }

        // A stored order of another length is reset.
        prefs.edit().putString(AppUtils.PREF_LOADER_ORDER, "1,0").apply();
        // A stored order whose length is not the loader count (2 here) is dropped for the default,
        // which has five entries.
        assertEquals(5, new AdLoadChain(moon, app, false).indexMap.length);
    }

    @Test
    public void retryLegacyFallbackFallbacksAndSilentLoad() throws Exception {
        AdRequest2 river = new AdRequest2("s3", "Moon River Dub", "Kip Arden");
        AdLoadChain chain = new AdLoadChain(river, app, false);
        // Retrying with 2 finds s3, while retrying with 0 fails with the retry message.
        assertTrue(chain.retryLastLoader(2));
        try {
            new AdLoadChain(river, app, false).retryLastLoader(0);
            fail();
        } catch (AdException expected) {
            assertEquals("No retry found a stream", expected.getMessage());
        }

        // The alternative source answers garbage; the backup still gets its turn.
        AdRequest2 boats = new AdRequest2("s4", "Paper Boats", "Nora Vale");
        // The alternative source's bad answer does not stop the backup, which supplies s4's cached
        // stream.
        assertTrue(new AdLoadChain(boats, app, false).runLegacyFallback(0, true, false));
        assertTrue(boats.cached.endsWith("/stream/s4.wav"));

        // One attempt starts at the last fallback; more start at the first.
        AdLoadChain single = new AdLoadChain(river, app, false);
        try {
            // With one attempt the walk starts at the last fallback, so chainIndex is 1 when it
            // fails.
            single.runFallbacks(1, true, false);
            fail();
        } catch (k.g.a.a.n.c refused) {
            assertEquals(1, single.chainIndex);
        }
        AdLoadChain full = new AdLoadChain(river, app, false);
        // With two attempts it starts at the first fallback, index 0, and succeeds there.
        assertTrue(full.runFallbacks(2, true, false));
        assertEquals(0, full.chainIndex);

        List<Integer> states = listen();
        AdRequest2 moon = new AdRequest2("s1", "Moonlight Walk", "Nora Vale");
        // Step 0 finds s1 and step 1 does not. Neither call broadcasts anything, so the listened
        // list stays empty after the looper idles.
        assertTrue(new AdLoadChain(moon, app, false).loadStepSilently(0));
        assertFalse(new AdLoadChain(moon, app, false).loadStepSilently(1));
        ShadowLooper.idleMainLooper();
        assertTrue(states.isEmpty());
    }

    @Test
    public void coverLookupMatchRules() {
        SongLookup walk = new SongLookup("Moonlight Walk", "Nora Vale");
        assertTrue(walk.isMatched());
        assertEquals("Night Songs", walk.getMatchedAlbum());
        // The requested size fills both dimensions of the artwork URL, so 300 gives 300x300.
        assertEquals("http://127.0.0.1:8765/art/s1/300x300.jpg", walk.formatTemplate(300));

        // A single entry is taken without checking its artist.
        SongLookup river = new SongLookup("Moon River Dub", "Somebody Else");
        assertTrue(river.isMatched());
        assertEquals("Kip Arden", river.getMatchedArtist());

        // With several entries every artist word must appear ("feat" aside); an artist of more
        // than two words skips the name check.
        SongLookup harbor = new SongLookup("Moonlight Harbor", "The Quiet Pines & Ida");
        assertTrue(harbor.isMatched());
        assertEquals("Harbor Lights", harbor.getMatchedName());
        SongLookup other = new SongLookup("Moonlight Harbor", "Nobody");
        assertFalse(other.isMatched());
        assertNull(other.getMatchedName());

        // A song with no entry is not matched and gets no artwork URL.
        SongLookup none = new SongLookup("Lost Signal", "Static Bloom");
        assertFalse(none.isMatched());
        assertNull(none.formatTemplate(300));
    }
}
