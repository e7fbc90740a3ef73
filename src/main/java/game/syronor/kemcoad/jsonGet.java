/*
 * Fetches text by running imageDL.get off the main thread and decoding the bytes as UTF-8; the
 * callback receives the string, or null on any failure.
 */
package game.syronor.kemcoad;

import android.os.AsyncTask;

import java.nio.charset.StandardCharsets;

/** GETs a text body in the background; the callback gets it on the main thread, or null on failure. */
@SuppressWarnings("deprecation")
public class jsonGet extends AsyncTask<String, Void, String> {

    public interface jsonGetCallback {
        void onPostExecute(String result);
        default void onCancelled() {}
    }

    private final jsonGetCallback callback;

    public jsonGet(jsonGetCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        byte[] body = imageDL.get(urls[0]);
        // Always decoded as UTF-8, whatever charset the server declares.
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled();
    }
}
