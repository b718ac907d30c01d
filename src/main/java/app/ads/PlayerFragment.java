/*
 * Shows a now-playing line, a button that asks the system for a folder tree, and the library list
 * read from AdManager. Stream and song events set the now-playing text from the song's title and
 * redraw that song's row. A saved song reloads the whole library, and a removed song drops its
 * row.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevan.music.R;

/**
 * Tab 2: the library and the song that is playing.
 */
public class PlayerFragment extends SongListFragment {
    public TextView nowPlaying;
    public Button folderButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        this.nowPlaying = new TextView(inflater.getContext());
        // This padding is in raw pixels, unlike the density-scaled padding that ContentFragment
        // uses.
        this.nowPlaying.setPadding(16, 16, 16, 16);
        root.addView(this.nowPlaying);
        // The activity takes the chosen folder as request 549.
        this.folderButton = new Button(inflater.getContext());
        this.folderButton.setText(R.string.choose_music_folder);
        this.folderButton.setOnClickListener(view -> requireActivity()
                .startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 549));
        root.addView(this.folderButton);
        root.addView(createList(inflater.getContext()));
        // createList has just set adapter and list, so the library rows are in place before the
        // view is first shown.
        reloadSongs(false);
        return root;
    }

    /**
     * Reads the library again; scrollToTop shows its first song.
     */
    public void reloadSongs(boolean scrollToTop) {
        // setSongs copies the library into songs and notifies the adapter, keeping getSongs'
        // oldest-first order.
        setSongs(AdManager.getInstance(requireContext()).getSongs());
        if (scrollToTop && this.list != null) {
            // The list check lets a reload before the view exists skip scrolling; setSelection(0)
            // moves to the first row.
            this.list.setSelection(0);
        }
    }

    public void showNowPlaying(String title) {
        if (this.nowPlaying != null) {
            // nowPlaying is null before onCreateView, so a title sent earlier is dropped, not kept
            // for later.
            this.nowPlaying.setText(title);
        }
    }

    public void onStreamLoading(String songTitle, String artistName, int videoHeight, int videoWidth, String streamContentLocation, Context context) {
        showNowPlaying(songTitle);
    }

    public void onStreamReady(String songTitle, String artistName, int videoHeight, int videoWidth, String streamContentLocation, Context context) {
        showNowPlaying(songTitle);
    }

    public void onSongStarted(AdRequest2 song, Context context) {
        showNowPlaying(song.title);
        updateRow(song);
    }

    public void onSongPaused(AdRequest2 song, Context context) {
        updateRow(song);
    }

    public void onSongChanged(AdRequest2 song, Context context) {
        showNowPlaying(song.title);
        updateRow(song);
    }

    public void onSongUpdated(AdRequest2 song, Context context) {
        updateRow(song);
    }

    public void onSongDownloaded(AdRequest2 song, Context context) {
        updateRow(song);
    }

    public void onPlaylistChanged(AdRequest2 song, Context context) {
        updateRow(song);
    }

    /**
     * A song was added to the library.
     */
    public void onSongSaved(AdRequest2 song) {
        // adapter is null until createList has run, so a save before the view exists skips the
        // database read. The reload in onCreateView picks the song up later.
        if (this.adapter != null) {
            reloadSongs(false);
        }
    }

    public void onSongMovedUp(AdRequest2 song) {
        updateRow(song);
    }

    public void onSongMovedDown(AdRequest2 song) {
        updateRow(song);
    }

    public void onSongFavorited(AdRequest2 song) {
        updateRow(song);
    }

    public void onSongRemoved(AdRequest2 song) {
        // Songs are matched by id; a song that is not listed leaves the list and the adapter
        // untouched.
        int row = indexOf(song);
        if (row >= 0) {
            this.songs.remove(row);
            refresh();
        }
    }

    public void onCoverArtReady(AdRequest2 song, boolean shouldRevert, String songIDStamp) {
        updateRow(song);
    }

    public void onCoverArtFailed(AdRequest2 song, boolean shouldRevert, String songIDStamp) {
        updateRow(song);
    }
}
