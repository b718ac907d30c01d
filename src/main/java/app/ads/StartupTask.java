package app.ads;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import com.calmevan.music.R;

/**
 * Opens the library in the background. The result is the number of stored songs, or null when
 * startup fails; the rate prompt is offered on every launch but the first.
 */
public class StartupTask extends AsyncTask<Integer, Void, Object> {
    public final Activity activity;
    public final TaskCallback callback;

    public StartupTask(Activity activity, TaskCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Integer... params) {
        // firstLaunch stays true while the preference key is absent; nothing in this task writes
        // that key.
        AppState.getInstance(this.activity).firstLaunch = !PreferenceManager.getDefaultSharedPreferences(this.activity)
                .contains(StringResources.get(this.activity, R.string.StopsWherePhonographFriendlyDefaults));
        try {
            return AdManager.getInstance(this.activity).getSongs().size();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The second argument is true on every launch but the first.
        this.callback.onResult(result, !AppState.getInstance(this.activity).firstLaunch);
    }

    @Override
    protected void onCancelled() {
        this.callback.onCancelled();
    }
}
