package app.ads;

import java.io.Serializable;

/**
 * A song of the catalog: searched, loaded and played.
 */
public class AdRequest2 implements Serializable {
    public String id;
    public String title;
    public String artist;
    /**
     * Id of the last loader that finished, -1 before any.
     */
    public int completedStep = -1;
    public int pendingStep = -1;
    /**
     * A loader id that runs alone, or -1.
     */
    public int forcedStep = -1;
    /**
     * The stream URL the loaders found.
     */
    public String cached;
    /**
     * The stream's video size; 0 for audio.
     */
    public int width;
    public int height;
    /**
     * The song is put in intents as a Serializable extra, so every field added here must be
     * Serializable as well.
     */
    public StringBuilder errorLog = new StringBuilder();
    /**
     * Empty rather than null until read or setUri sets them; read can store null from a NULL
     * column.
     */
    public String primaryPath = "";
    public String secondaryPath = "";
    public boolean secondaryStorage = false;

    public AdRequest2(String id, String title, String artist) {
        this.id = id;
        this.title = title;
        this.artist = artist;
    }

    @Override
    public String toString() {
        return this.title + " - " + this.artist;
    }
}
