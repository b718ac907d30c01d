package app.ads;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Plain HTTP access to the app's servers.
 */
public final class Crypto {
    /**
     * One client for the whole app, so calls share its connection pool; FeedbackTask and
     * SourceLoaders call it directly, without the status check in get.
     */
    public static final OkHttpClient client = new OkHttpClient();

    /**
     * The body of a GET request; a status other than 2xx throws.
     */
    public static String fetch(String url) throws IOException {
        try (Response response = get(url)) {
            // The whole body is read into memory as one string.
            return response.body().string();
        }
    }

    /**
     * Writes the body of a GET request to the file; a status other than 2xx throws.
     */
    public static void save(String url, File file) throws IOException {
        try (Response response = get(url); BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(response.body().source());
        }
    }

    /**
     * The response to a GET request, to be closed by the caller; a status other than 2xx throws.
     */
    public static Response get(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            // Closed before throwing because the caller never receives this response; the status
            // code can still be read after close.
            response.close();
            throw new IOException(response.code() + " " + url);
        }
        return response;
    }
}
