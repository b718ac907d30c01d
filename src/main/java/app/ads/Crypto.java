package app.ads;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain HTTP access to the app's servers.
 */
public final class Crypto {
    public static final OkHttpClient client = new OkHttpClient();

    /**
     * The body of a GET request; a status other than 2xx throws.
     */
    public static String fetch(String url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(response.code() + " " + url);
            }
            return response.body().string();
        }
    }
}
