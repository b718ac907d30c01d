/*
 * Buffers event and result lines in memory under the instance lock. On flush it appends them, one
 * per line, to a file in the app's private files directory, and empties the queue only after every
 * line was written.
 */
package app.ads;

import com.calmevan.music.AppUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Queues loader events and writes them to the app's analytics file on flush.
 */
public class Analytics {
    public static final String FILE_NAME = "analytics.log";
    public static Analytics instance;
    public final List<String> queue = new ArrayList<>();

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public synchronized void logEvent(int state, int event) {
        this.queue.add("event " + state + " " + event);
    }

    public synchronized void logResult(int loaderId, boolean success, int seconds) {
        this.queue.add("result " + loaderId + " " + success + " " + seconds);
    }

    public synchronized void flush() {
        File file = new File(AppUtils.getAppContext().getFilesDir(), FILE_NAME);
        // Opening in append mode keeps earlier flushes. If writing fails, the queue is not
        // cleared, so the next flush writes those lines again.
        try (FileWriter writer = new FileWriter(file, true)) {
            for (String line : this.queue) {
                writer.write(line + "\n");
            }
            this.queue.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
