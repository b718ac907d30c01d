/*
 * Each public loader passes a fixed source name to load, which sends a GET to the server's source
 * path with the song id and reads the reply. A 404 throws c and a body that is not JSON throws e.
 * A reply without url returns false and leaves the song as it was. A reply with url fills in the
 * song's cached stream and size and returns true.
 */
package app.ads;

import android.content.Context;

import com.calmevan.music.R;

import java.io.IOException;

import k.g.a.a.n.c;
import k.g.a.a.n.e;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stream sources. Each asks its own source for the song's stream and stores it in
 * request.cached, with its video size for a video. A source that refuses the song throws c; a
 * reply it cannot read throws e.
 */
public final class SourceLoaders {

    public static boolean loadPrimary(Context context, AdRequest2 request) throws IOException, c {
        return load(context, "primary", request);
    }

    public static boolean loadSecondary(Context context, AdRequest2 request) throws IOException, c {
        return load(context, "secondary", request);
    }

    public static boolean loadTertiary(Context context, AdRequest2 request) throws IOException, c {
        return load(context, "tertiary", request);
    }

    public static boolean loadQuaternary(Context context, AdRequest2 request) throws IOException, c {
        return load(context, "quaternary", request);
    }

    /**
     * A retry asks the source to look again instead of answering from what it has already found.
     */
    public static boolean loadLast(Context context, AdRequest2 request, boolean retry) throws IOException, c {
        return load(context, retry ? "last?retry=1" : "last", request);
    }

    public static boolean loadFallback(Context context, AdRequest2 request) throws IOException, c {
        return load(context, "fallback", request);
    }

    public static boolean loadAlternative(Context context, AdRequest2 request, boolean first, boolean second) throws IOException, c {
        return load(context, "alternative", request);
    }

    public static boolean loadBackup(Context context, AdRequest2 request, boolean first, boolean second) throws IOException, c {
        return load(context, "backup", request);
    }

    public static boolean load(Context context, String source, AdRequest2 request) throws IOException, c {
        String url = StringResources.get(context, R.string.ConcertBehindAccommodatingBecoming) + "source/" + source
                + (source.contains("?") ? "&" : "?") + "id=" + request.id;
        try (Response response = Crypto.client.newCall(new Request.Builder().url(url).build()).execute()) {
            // The body is read before the status check. Every status other than 404 goes on to be
            // parsed as JSON.
            String body = response.body().string();
            if (response.code() == 404) {
                throw new c(source + " refused " + request.id);
            }
            JSONObject reply;
            try {
                reply = new JSONObject(body);
            } catch (JSONException unreadable) {
                throw new e(source + " sent an unreadable reply");
            }
            String stream = reply.optString("url", null);
            if (stream == null) {
                // When url is absent, nothing is written to the song, and false tells the caller
                // this source had no stream.
                return false;
            }
            request.cached = stream;
            // optInt gives 0 for a missing width or height, so a reply without them records a size
            // of 0 by 0.
            request.width = reply.optInt("width");
            request.height = reply.optInt("height");
            return true;
        }
    }
}
