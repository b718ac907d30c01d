package app.ads;

/**
 * Thrown when no loader finds a stream for a song.
 */
public class AdException extends Exception {
    /**
     * The message is the only detail carried; there is no cause.
     */
    public AdException(String message) {
        super(message);
    }
}
