/*
 * Downloads a URL's bytes. The static get does a blocking GET and is reused by jsonGet, while the
 * task runs it off the main thread and hands the bytes to the callback. An AsyncTask runs once, so
 * each download needs a new instance. A cancelled task reports through onCancelled instead of
 * onPostExecute.
 */
package game.syronor.kemcoad;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** GETs a binary body in the background; the callback gets it on the main thread, or null on failure. */
@SuppressWarnings("deprecation")
public class imageDL extends AsyncTask<String, Void, byte[]> {

    /**
     * onCancelled has an empty default, so a caller needs to implement only the result handler.
     */
    public interface imageGetCallback {
        void onPostExecute(byte[] result);
        default void onCancelled() {}
    }

    private final imageGetCallback callback;

    public imageDL(imageGetCallback callback) {
        this.callback = callback;
    }

    /** The body of a GET, or null on any failure or a status of 400 or more. */
    static byte[] get(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second connect and read timeouts bound a stalled server; a timeout ends up in
            // the catch and gives null.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            // getResponseCode sends the request. An error status returns null before any body is
            // read, so a 404 page never reaches the caller.
            if (con.getResponseCode() >= 400) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            try (InputStream in = con.getInputStream()) {
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (con != null) con.disconnect();
        }
    }

    @Override
    protected byte[] doInBackground(String... urls) {
        // Only the first address passed to execute is fetched.
        return get(urls[0]);
    }

    @Override
    protected void onPostExecute(byte[] result) {
        callback.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled();
    }
}
