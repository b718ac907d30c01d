/*
 * A started service that plays songs. onStartCommand takes a song from an intent extra and runs
 * load on a new thread. load broadcasts state 3 and resolves the stream through AdLoadChain; on
 * failure it broadcasts 4 and stops. On success it keeps a file, registers the song with
 * AdManager, posts play to the main thread and then broadcasts cover state 17 or 18. play hands
 * the cached stream to the shared static ExoPlayer, replaces the one-song queue and broadcasts the
 * new states. Every broadcast goes through LocalBroadcastManager on one action, with the state
 * code and data under string-resource keys.
 */
package com.calmevan.music;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads.AdException;
import app.ads.AdLoadChain;
import app.ads.AdManager;
import app.ads.AdRequest2;
import app.ads.Crypto;
import app.ads.SongLookup;
import app.ads.StringResources;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import k.g.a.a.n.c;

/**
 * Plays songs: resolves a song's stream through the loader chain, plays it and reports each
 * playback state to the main screen.
 */
public class PlayerService extends Service {
    /**
     * Shared with MusicApplication.initPlayer, which builds it lazily; tests set it to null
     * between runs.
     */
    public static SimpleExoPlayer player;
    /**
     * Holds at most the current song, because play clears it before adding; the listener reports
     * on element 0.
     */
    public static ArrayList<AdRequest2> queue = new ArrayList<>();
    public static boolean videoMode = false;
    /**
     * load runs off the main thread, so player work is posted here to reach the thread the player
     * was built on.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The player that has this service's listener: one listener a player.
     */
    public static Player listenedPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null; then, or without a song extra, nothing is loaded.
        AdRequest2 song = intent == null ? null
                : (AdRequest2) intent.getSerializableExtra(StringResources.get(this, R.string.FilesMediumAccessibilityOne));
        if (song != null) {
            // Each command gets its own thread, so two quick commands load at the same time and
            // the later play call replaces the earlier song.
            new Thread(() -> load(song)).start();
        }
        // The system does not recreate the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Runs on a background thread: the chain's broadcasts reach the main screen while it works.
     */
    public void load(AdRequest2 song) {
        // State 3 goes out before any loading, carrying title, artist, cached stream and size.
        sendStream(3, song);
        AdLoadChain chain = new AdLoadChain(song, this, true);
        try {
            resolve(chain);
        } catch (AdException | InterruptedException | InterruptedIOException e) {
            // On failure the duration is reported as unsuccessful and state 4 is sent; play also
            // sends 4 on success, so only the states that follow tell the outcomes apart.
            chain.reportDuration(false);
            Log.w("PlayerService", "No stream for " + song.id + ": " + e.getMessage() + " " + song.errorLog);
            sendStream(4, song);
            return;
        }
        chain.reportDuration(true);
        // keepFile runs before addSong, so the stored song already carries its primary path.
        keepFile(song);
        AdManager.getInstance(this).addSong(song);
        // play runs later on the main thread while the lookup and cover broadcast continue here,
        // so the cover state may arrive before or after the play states.
        mainHandler.post(() -> play(song));
        SongLookup lookup = new SongLookup(song.title, song.artist);
        // 17 when the title and artist are matched, 18 otherwise; the boolean extra carries the
        // opposite of the match.
        Intent cover = state(lookup.isMatched() ? 17 : 18, song);
        cover.putExtra(StringResources.get(this, R.string.CellularRapidlyRuled), !lookup.isMatched());
        cover.putExtra(StringResources.get(this, R.string.CarnivalsAlarmReferencesFollowedPlay), song.id);
        send(cover);
    }

    /**
     * The loaders in order, then one retry of the last, then the fallbacks: a source's refusal
     * ends one fallback, and the next call goes on with the next.
     */
    public static void resolve(AdLoadChain chain) throws AdException, InterruptedException, InterruptedIOException {
        // First the loaders in their configured order; on success resolve returns at once.
        try {
            chain.startLoading(true);
            return;
        } catch (AdException none) {
            Log.w("PlayerService", none.getMessage());
        }
        try {
            // The retry runs only after the full order has failed.
            chain.retryLastLoader(1);
            return;
        } catch (AdException none) {
            Log.w("PlayerService", none.getMessage());
        }
        // Only the c exception repeats the loop; any other exception thrown by runFallbacks leaves
        // resolve and reaches load's handler, and a return is the only other way out.
        while (true) {
            try {
                chain.runFallbacks(2, false, false);
                return;
            } catch (c refused) {
                Log.w("PlayerService", refused.getMessage());
            }
        }
    }

    /**
     * A song that enters the library is saved as a file in the music directory of primary
     * storage; one that is there already keeps its paths.
     */
    public void keepFile(AdRequest2 song) {
        // A song AdManager already knows takes over its stored paths and storage flag, and no file
        // is written.
        AdRequest2 known = AdManager.getInstance(this).findRequest(song.id, 0);
        if (known != null) {
            song.primaryPath = known.primaryPath;
            song.secondaryPath = known.secondaryPath;
            song.secondaryStorage = known.secondaryStorage;
            return;
        }
        // The extension comes from the stream's last path segment, e.g. "stream.m4a" gives ".m4a";
        // a segment without a dot gives none.
        String stream = Uri.parse(song.cached).getLastPathSegment();
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // Slashes in the song's text become underscores, so the name cannot point into
        // subdirectories.
        File file = new File(music, song.toString().replace('/', '_')
                + (stream.contains(".") ? stream.substring(stream.lastIndexOf('.')) : ""));
        try {
            // The result of mkdirs is ignored; if the directory is missing the save throws
            // IOException, which is logged, and primaryPath stays unset.
            music.mkdirs();
            Crypto.save(song.cached, file);
            song.primaryPath = file.getPath();
        } catch (IOException e) {
            Log.w("PlayerService", "Not saved: " + file, e);
        }
    }

    public void play(AdRequest2 song) {
        if (player == null) {
            ((MusicApplication) getApplication()).initPlayer();
        }
        // The listener is added once per player instance; without this check every play would
        // stack another listener and duplicate the state broadcasts.
        if (listenedPlayer != player) {
            listenedPlayer = player;
            player.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    if (!queue.isEmpty()) {
                        // 1 while playing and 2 when stopped, always for the queue's head.
                        send(state(isPlaying ? 1 : 2, queue.get(0)));
                    }
                }
            });
        }
        queue.clear();
        queue.add(song);
        MusicApplication.setPlaybackActive(this, true);
        // The item is set, prepared and marked to play once ready, so playback starts as soon as
        // it has buffered.
        player.setMediaItem(MediaItem.fromUri(song.cached));
        player.prepare();
        player.setPlayWhenReady(true);
        sendStream(4, song);
        // A positive height marks the song as video.
        videoMode = song.height > 0;
        // States 5 and 7 carry the song; 101 carries the title, 102 carries true plus the video
        // flag, and 100 carries true.
        send(state(5, song));
        send(state(7, song));
        send(value(101).putExtra(key(R.string.MusicalTopServingMbdubiousScarpa), song.title));
        send(value(102).putExtra(key(R.string.MusicalTopServingMbdubiousScarpa), true)
                .putExtra(key(R.string.BusLaunchedSymphonicScarpaComcast), videoMode));
        send(value(100).putExtra(key(R.string.MusicalTopServingMbdubiousScarpa), true));
    }

    public String key(int id) {
        return StringResources.get(this, id);
    }

    public Intent value(int state) {
        // Every broadcast shares one action, and the state code rides in an int extra.
        return new Intent(key(R.string.ThreeInstantRelyWouldntDuplicate)).putExtra(key(R.string.OfferingInfrastructureSlow), state);
    }

    public Intent state(int state, AdRequest2 song) {
        // The song itself travels as the serializable extra, under the same key that
        // onStartCommand reads.
        return value(state).putExtra(key(R.string.FilesMediumAccessibilityOne), song);
    }

    public void sendStream(int state, AdRequest2 song) {
        send(value(state).putExtra(key(R.string.RespectiveUseLived), song.title)
                .putExtra(key(R.string.JoshChallengesTownhallLived), song.artist)
                .putExtra(key(R.string.InternetconnectedEverSecondDiskCodecs), song.cached)
                .putExtra(key(R.string.ImplementOperatedForcingWill), song.width)
                .putExtra(key(R.string.AmountsTwiceHlsHollywoodProvide), song.height));
    }

    public void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
