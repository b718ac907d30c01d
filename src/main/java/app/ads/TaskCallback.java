package app.ads;

/**
 * Receives the outcome of a background task on the main thread.
 */
public interface TaskCallback {
    void onResult(Object result, boolean showRatePrompt);

    /**
     * Called in place of onResult when the task is cancelled.
     */
    void onCancelled();
}
