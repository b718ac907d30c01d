/*
 * Calls onStart on the main thread, fetches a JSON object from the server in the background and
 * reads its open flag. It then calls onSuccess when the flag is true and onFailure otherwise.
 */
package app.ads;

import android.os.AsyncTask;

import com.calmevan.music.AppUtils;
import com.calmevan.music.R;

import org.json.JSONObject;

/**
 * Asks the server whether reviews are open.
 */
public class ReviewCheckTask extends AsyncTask<String, Void, Boolean> {
    public final Callback callback;

    public interface Callback {
        void onStart();

        void onSuccess();

        void onFailure();
    }

    public ReviewCheckTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        this.callback.onStart();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String url = StringResources.get(AppUtils.getAppContext(), R.string.ConcertBehindAccommodatingBecoming) + "review";
            // A missing or unreadable open value throws, as do network errors and non-2xx replies.
            // Each of these lands in the catch and returns false, so the caller gets onFailure.
            return new JSONObject(Crypto.fetch(url)).getBoolean("open");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean open) {
        if (open) {
            this.callback.onSuccess();
        } else {
            this.callback.onFailure();
        }
    }
}
