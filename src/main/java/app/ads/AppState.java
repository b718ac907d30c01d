package app.ads;

import android.content.Context;

import com.calmevan.music.AppUtils;
import com.calmevan.music.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Process-wide singleton holding the current language and the offline flag.
 */
public class AppState {

    /**
     * Fields are public and can be read and written directly from anywhere.
     */
    public double longitude;
    public double latitude;
    public boolean offline;
    public boolean flagged;
    /**
     * Set for a launch without the timestamp extra: one tab, no menu, no services.
     */
    public boolean limitedMode;
    /**
     * True while no first-run key has been written.
     */
    public boolean firstLaunch;
    public String language;
    public WeakReference<Context> contextRef;
    public static AppState instance;

    public AppState(Context context) {
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.offline = false;
        this.flagged = false;
        this.contextRef = new WeakReference<>(context);
        this.language = StringResources.get(context, R.string.RepeatedQuestionClustersUri);
        // Replaces the resource value with the device's default language, so the value set just
        // above never takes effect.
        updateLanguage();
        this.offline = AppUtils.isOfflineMode(context);
        if (!this.offline) {
            // The app counts as offline either when offline mode is turned on or when there is no
            // connection.
            this.offline = !new ConnectivityChecker().isConnected(context);
        }
    }

    /**
     * Holds only the application context, so no Activity is kept alive. Later calls update
     * contextRef but not the language or the offline flag.
     */
    public static synchronized AppState getInstance(Context context) {
        if (instance == null) {
            instance = new AppState(context.getApplicationContext());
        } else {
            instance.contextRef = new WeakReference<>(context.getApplicationContext());
        }
        return instance;
    }

    public final void updateLanguage() {
        this.language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
    }
}
