/*
 * Sends a form POST on the background thread and hands the reply body, or the failure message, to
 * the callback on the main thread. A cancelled task reports to onCancelled instead.
 */
package app.ads;

import android.app.Activity;
import android.os.AsyncTask;

import com.calmevan.music.R;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts the user's feedback. Parameters: the feedback kind, the text, and the prefix of the
 * form field names. The result is the server's answer.
 */
public class FeedbackTask extends AsyncTask<String, Void, Object> {
    public final Activity activity;
    public final TaskCallback callback;

    public FeedbackTask(Activity activity, TaskCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... params) {
        // Field names are the caller's prefix plus k and f. For example, prefix "fb_" sends the
        // kind as fb_k and the text as fb_f. Fewer than three parameters throws an index error
        // here.
        String prefix = params[2];
        FormBody form = new FormBody.Builder()
                .add(prefix + "k", params[0])
                .add(prefix + "f", params[1])
                .build();
        Request request = new Request.Builder()
                .url(StringResources.get(this.activity, R.string.ConcertBehindAccommodatingBecoming) + "feedback")
                .post(form).build();
        try (Response response = Crypto.client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            // String.valueOf turns a null message into the text "null", so onPostExecute always
            // passes a string.
            return String.valueOf(e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The callback gets the result with a false flag here; StartupTask passes its own value in
        // that slot.
        this.callback.onResult(result, false);
    }

    @Override
    protected void onCancelled() {
        this.callback.onCancelled();
    }
}
