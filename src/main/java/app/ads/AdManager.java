/*
 * Keeps played songs in one SQLite table through a single process-wide helper. getInstance builds
 * the helper once. addSong inserts or overwrites a row by id. getSongs and findRequest turn rows
 * back into songs through read, and setUri rewrites one path column. addSong, getSongs,
 * findRequest and setUri are synchronized on the helper, so calls from different threads take
 * turns.
 */
package app.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The song library, kept in SQLite. Songs enter it when they are played.
 */
public class AdManager extends SQLiteOpenHelper {
    public static final String DATABASE = "library.db";
    /**
     * Positions 0 to 5 here are the cursor indices read depends on. The added column is left out,
     * so it only orders results and never reaches a song object.
     */
    public static final String[] COLUMNS = {"id", "title", "artist", "primary_path", "secondary_path", "secondary_storage"};
    public static AdManager instance;

    public AdManager(Context context) {
        // Version 1 with no cursor factory; onCreate runs only when library.db does not exist yet.
        super(context, DATABASE, null, 1);
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the singleton from holding the first caller's
            // activity after that activity closes.
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making id the primary key is what lets addSong replace an existing row instead of
        // storing a duplicate.
        db.execSQL("CREATE TABLE songs (id TEXT PRIMARY KEY, title TEXT, artist TEXT, primary_path TEXT, "
                + "secondary_path TEXT, secondary_storage INTEGER, added INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void addSong(AdRequest2 song) {
        ContentValues values = new ContentValues();
        values.put("id", song.id);
        values.put("title", song.title);
        values.put("artist", song.artist);
        values.put("primary_path", song.primaryPath);
        values.put("secondary_path", song.secondaryPath);
        values.put("secondary_storage", song.secondaryStorage ? 1 : 0);
        // The time is rewritten on every add, so a song played again moves to the end of getSongs'
        // order.
        values.put("added", System.currentTimeMillis());
        // CONFLICT_REPLACE removes the old row with the same id and inserts this one, so every
        // column is refreshed.
        getWritableDatabase().insertWithOnConflict("songs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized List<AdRequest2> getSongs() {
        List<AdRequest2> songs = new ArrayList<>();
        // Rows come back oldest first by added time. The try block closes the cursor even if read
        // throws.
        try (Cursor cursor = getReadableDatabase().query("songs", COLUMNS, null, null, null, null, "added")) {
            while (cursor.moveToNext()) {
                songs.add(read(cursor));
            }
        }
        return songs;
    }

    /**
     * The stored song with this id, or null. The mode is 1 when the caller reports analytics and
     * 0 when not; both read the same row.
     */
    public synchronized AdRequest2 findRequest(String id, int mode) {
        try (Cursor cursor = getReadableDatabase().query("songs", COLUMNS, "id = ?", new String[]{id}, null, null, null)) {
            // With id as primary key, at most one row matches, so moveToFirst is enough.
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    /**
     * The active path, primary or secondary, becomes the media URI.
     */
    public synchronized void setUri(AdRequest2 song, String uri) {
        ContentValues values = new ContentValues();
        // Only the column matching secondaryStorage is written. The object and the row change
        // together, so a later read gives the same path.
        if (song.secondaryStorage) {
            song.secondaryPath = uri;
            values.put("secondary_path", uri);
        } else {
            song.primaryPath = uri;
            values.put("primary_path", uri);
        }
        // A song that was never added matches no row, so only the object's field changes.
        getWritableDatabase().update("songs", values, "id = ?", new String[]{song.id});
    }

    public static AdRequest2 read(Cursor cursor) {
        AdRequest2 song = new AdRequest2(cursor.getString(0), cursor.getString(1), cursor.getString(2));
        song.primaryPath = cursor.getString(3);
        song.secondaryPath = cursor.getString(4);
        // Any stored value other than 1, including 0 or NULL, reads as primary storage.
        song.secondaryStorage = cursor.getInt(5) == 1;
        return song;
    }
}
