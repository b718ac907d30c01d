/*
 * Shows search results in a list with a centred spinner above it. A search runs on a new thread,
 * turns the server's JSON array of id, title and artist into songs, and posts the list to the main
 * thread, where setSongs replaces the rows. Searches start from a launching search intent, from
 * shared text, or from any caller of search. Song events only redraw the matching row, and stream
 * events show or hide the spinner.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.calmevan.music.AppUtils;
import com.calmevan.music.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab 1: the search results.
 */
public class HomeFragment extends SongListFragment {
    /**
     * Bound to the main looper, so results from the worker thread are applied on the thread that
     * may touch views.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ProgressBar progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(createList(inflater.getContext()));
        this.progress = new ProgressBar(inflater.getContext());
        this.progress.setVisibility(View.GONE);
        // -2 is WRAP_CONTENT, so the spinner keeps its own size and sits centred over the list.
        root.addView(this.progress, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        return root;
    }

    /**
     * A search that started the activity is shown once the tab exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = requireActivity().getIntent();
        // The empty check keeps a view rebuilt on the same fragment instance, whose songs still
        // hold results, from searching again.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) && this.songs.isEmpty()) {
            search(intent.getStringExtra("query"), requireContext());
        }
    }

    /**
     * Fills the list from the search server, on a background thread.
     */
    public void search(String query, Context context) {
        String url = StringResources.get(context, R.string.ConcertBehindAccommodatingBecoming) + "search?q="
                + AppUtils.toQuery(query, true, true);
        new Thread(() -> {
            List<AdRequest2> found = new ArrayList<>();
            try {
                // A network error, a non-2xx status thrown by Crypto.fetch or bad JSON stops the
                // loop. Rows parsed before that are kept, and a failure before the first row
                // leaves found empty.
                JSONArray rows = new JSONArray(Crypto.fetch(url));
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    found.add(new AdRequest2(row.getString("id"), row.getString("title"), row.getString("artist")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // found is posted even when empty, so a failed search clears the earlier results.
            this.mainHandler.post(() -> setSongs(found));
        }).start();
    }

    public void onSharedContent(Activity activity) {
        String text = activity.getIntent().getStringExtra(Intent.EXTRA_TEXT);
        // isNotEmpty rejects both null and "", so a share without text starts no search.
        if (StringUtils.isNotEmpty(text)) {
            search(text, activity);
        }
    }

    public void onStreamLoading(int videoHeight, int videoWidth) {
        // progress is null until onCreateView has run, so a stream event before the view exists
        // changes nothing.
        if (this.progress != null) {
            this.progress.setVisibility(View.VISIBLE);
        }
    }

    public void onStreamReady(int videoHeight, int videoWidth) {
        // A ready stream hides the spinner just as closing the player does; the video size is not
        // used.
        onPlayerClosed();
    }

    public void onPlayerClosed() {
        if (this.progress != null) {
            this.progress.setVisibility(View.GONE);
        }
    }

    public void onSongStarted(AdRequest2 song) {
        // updateRow only redraws when a song with this id is among the results, so events for
        // other songs change nothing.
        updateRow(song);
    }

    public void onSongPaused(AdRequest2 song) {
        updateRow(song);
    }

    public void onSongChanged(AdRequest2 song) {
        updateRow(song);
    }

    public void onSongUpdated(AdRequest2 song) {
        updateRow(song);
    }

    public void onSongSaved(AdRequest2 song) {
        updateRow(song);
    }

    public void onSongMovedDown(AdRequest2 song) {
        updateRow(song);
    }

    public void onSongMovedUp(AdRequest2 song) {
        updateRow(song);
    }

    public void onSongFavorited(AdRequest2 song) {
        updateRow(song);
    }

    public void onSongDownloaded(AdRequest2 song) {
        updateRow(song);
    }

    public void onPlaylistChanged(AdRequest2 song) {
        updateRow(song);
    }

    /**
     * Sent by the loader chain before and after each loader: the row stays and shows how far the
     * loading got.
     */
    public void onSongDeleted(AdRequest2 song) {
        updateRow(song);
    }

    public void onQueueChanged(AdRequest2 song) {
        updateRow(song);
    }

    public void onCoverArtReady(AdRequest2 song) {
        updateRow(song);
    }

    public void onCoverArtFailed(AdRequest2 song) {
        updateRow(song);
    }
}
