/*
 * Base for the song tabs. createList binds a ListView to songs through an adapter that draws each
 * row with rowText, and a tap starts PlayerService with the tapped song as an extra. Subclasses
 * change the list with setSongs or updateRow, and both end in refresh, which notifies the adapter
 * once it exists.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calmevan.music.PlayerService;
import com.calmevan.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab that lists songs; a tap plays the song.
 */
public class SongListFragment extends Fragment {
    public final List<AdRequest2> songs = new ArrayList<>();
    public ArrayAdapter<AdRequest2> adapter;
    public ListView list;

    public ListView createList(Context context) {
        // The adapter is given the songs list itself, so changes to songs appear after
        // notifyDataSetChanged.
        this.adapter = new ArrayAdapter<AdRequest2>(context, android.R.layout.simple_list_item_1, this.songs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 is a single TextView, which is why this cast holds.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(rowText(getItem(position)));
                return row;
            }
        };
        this.list = new ListView(context);
        this.list.setAdapter(this.adapter);
        // The adapter wraps the same list, so a tapped position indexes songs directly.
        this.list.setOnItemClickListener((parent, view, position, id) -> play(context, this.songs.get(position)));
        return this.list;
    }

    /**
     * The song, and how far the loaders got with it.
     */
    public static String rowText(AdRequest2 song) {
        if (song.cached != null) {
            // A found stream takes precedence over progress. Otherwise completedStep 0 shows as
            // "Title - Artist (1…)", and -1 shows only title and artist.
            return song + " ♪";
        }
        return song.completedStep >= 0 ? song + " (" + (song.completedStep + 1) + "…)" : song.toString();
    }

    public void play(Context context, AdRequest2 song) {
        context.startService(new Intent(context, PlayerService.class)
                .putExtra(StringResources.get(context, R.string.FilesMediumAccessibilityOne), song));
    }

    public void setSongs(List<AdRequest2> newSongs) {
        this.songs.clear();
        this.songs.addAll(newSongs);
        refresh();
    }

    /**
     * Shows the song's new state in its row, if the list has it.
     */
    public void updateRow(AdRequest2 song) {
        int row = indexOf(song);
        if (row >= 0) {
            // The incoming object replaces the stored one, so a later tap plays the updated song.
            this.songs.set(row, song);
            refresh();
        }
    }

    /**
     * The row of the song with the same id, or -1.
     */
    public int indexOf(AdRequest2 song) {
        // A null song ends the loop at once and returns -1.
        for (int i = 0; song != null && i < this.songs.size(); i++) {
            if (this.songs.get(i).id.equals(song.id)) {
                return i;
            }
        }
        return -1;
    }

    public void refresh() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }
}
