/*
 * Small HTTP helper over HttpURLConnection. postAsync and getAsync all go through queryAsync,
 * which runs query in an AsyncTask and hands the HttpResult to the HttpCallback in onPostExecute.
 * query supports GET, with the map as a query string, and POST, with a form-encoded map or a raw
 * string body. It returns the body text and first header values for statuses below 400; setup or
 * I/O failures give a default HttpResult whose result is false. queryAsyncStream and queryStream
 * post raw bytes and return the response bytes. reachable reports whether an active network is
 * connected.
 */
package game.syronor.billing;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

@SuppressWarnings("deprecation")
public class HttpUtil {
    /**
     * Charset used both for URL-encoding parameters and for turning POST bodies into bytes.
     */
    public static String Encode = "UTF-8";

    public static void postAsync(final Activity activity, final HttpCallback callback, final String url, final HashMap<String, String> header, final HashMap<String, String> entity) {
        // Each overload passes either a map or a string body, never both; query prefers the map
        // when both are set.
        queryAsync(activity, callback, url, "POST", header, entity, null);
    }

    public static void postAsync(Activity activity, final HttpCallback callback, final String url, final HashMap<String, String> header, final String body) {
        queryAsync(activity, callback, url, "POST", header, null, body);
    }

    public static void getAsync(Activity activity, final HttpCallback callback, final String url, final HashMap<String, String> header, final HashMap<String, String> entity) {
        queryAsync(activity, callback, url, "GET", header, entity, null);
    }

    public static void queryAsync(Activity activity, final HttpCallback callback, final String url, final String method, final HashMap<String, String> header, final HashMap<String, String> entity, final String body) {
        final AsyncTask<Void, Void, HttpResult> task = new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... params) {
                return query(method, url, header, entity, body);
            }

            @Override
            protected void onPostExecute(HttpResult httpResult) {
                callback.callback(httpResult);
                super.onPostExecute(httpResult);
            }
        };
        // AsyncTask.execute must be called on the main thread, so it is posted through the
        // activity when one is given. Without one, the caller's own thread is used.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.execute((Void) null);
                }
            });
        } else {
            task.execute((Void) null);
        }
    }

    public static String encodePostParam(HashMap<String, String> param) {
        StringBuilder postData = new StringBuilder();
        boolean isFirst = true;
        // Pairs come out in HashMap iteration order, not insertion order. For example, {a:"x y",
        // b:"1&2"} encodes to "a=x+y&b=1%262", in either order.
        for (Map.Entry<String, String> param_ : param.entrySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                postData.append("&");
            }
            try {
                postData.append(URLEncoder.encode(param_.getKey(), Encode));
                postData.append("=");
                postData.append(URLEncoder.encode(param_.getValue(), Encode));
            } catch (UnsupportedEncodingException e) {
            }
        }
        return postData.toString();
    }

    public static HttpResult query(String method, String url, HashMap<String, String> header, HashMap<String, String> entity, String body) {
        HttpResult result = new HttpResult();
        // Any other method throws before a connection is opened.
        if (!method.equals("GET") && !method.equals("POST")) {
            throw new IllegalArgumentException("Not implemented Method");
        }
        HttpURLConnection connection = null;
        try {
            if (method.equals("GET") && entity != null) {
                url += "?" + encodePostParam(entity);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            // Redirects are not followed, so a 3xx status (below 400) goes down the success path
            // with whatever body it carries.
            connection.setInstanceFollowRedirects(false);
            // Only POST writes a body; output on a GET would turn it into a POST on Android.
            connection.setDoOutput(method.equals("POST"));
            connection.setDoInput(true);
            if (header != null) {
                for (String key : header.keySet()) {
                    String value = header.get(key);
                    connection.setRequestProperty(key, value);
                }
            }
            if (method.equals("POST")) {
                byte[] output = null;
                // A map entity wins over a raw body when both are given.
                if (entity != null) {
                    output = encodePostParam(entity).getBytes(Encode);
                } else if (body != null) {
                    output = body.getBytes(Encode);
                }
                if (output != null) {
                    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                    dos.write(output);
                    dos.close();
                }
            }
        } catch (SSLException e) {
            return new HttpResult();
        } catch (IOException e) {
            return new HttpResult();
        } catch (Exception e) {
            return new HttpResult();
        }
        try {
            connection.connect();
            result.statusCode = connection.getResponseCode();
            // A status of 400 or more skips reading and falls through to the final return, with
            // statusCode set but result false.
            if (result.statusCode < 400) {
                String jsonStr;
                InputStream is = connection.getInputStream();
                // Uses the platform default charset. Lines are joined without separators, so a
                // body of "a\nb" becomes "ab".
                InputStreamReader decoder = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(decoder);
                StringBuilder textBuffer = new StringBuilder();
                String readLine = "";
                while (true) {
                    readLine = reader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    textBuffer.append(readLine);
                }
                jsonStr = textBuffer.toString();
                is.close();
                // Only the first value of each header is kept. HttpURLConnection reports the
                // status line under a null key, so the map can hold a null key.
                Map<String, List<String>> headerFields = connection.getHeaderFields();
                Iterator<String> it = headerFields.keySet().iterator();
                result.header = new HashMap<String, String>();
                while (it.hasNext()) {
                    String key = it.next();
                    List<String> list = headerFields.get(key);
                    result.header.put(key, list.get(0));
                }
                result.body = jsonStr;
                result.result = true;
                return result;
            }
        } catch (SSLException e) {
            return new HttpResult();
        } catch (IOException e) {
            return new HttpResult();
        } catch (Exception e) {
            return new HttpResult();
        } finally {
            // The connection is disconnected on both the success return and every error return.
            connection.disconnect();
        }
        return result;
    }
    
	public static boolean reachable (Context context){
		ConnectivityManager cm;
		cm= (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true only when an active network exists and reports itself connected.
		if(cm.getActiveNetworkInfo() != null ) {
			//ネットワーク接続有り
			return cm.getActiveNetworkInfo().isConnected();
		}
		return false;
	}

    /**
     * Shared result holder. result marks a read response from query or any completed queryStream
     * call, and isByteArrayResult with byteArrayBody is filled only by queryStream.
     */
    public static class HttpResult {
        public boolean result = false;
        public int statusCode;
        public HashMap<String, String> header;
        public String body;
        public boolean isByteArrayResult = false;
        public byte[] byteArrayBody;
    }

    public static abstract class HttpCallback {
        public abstract void callback(HttpResult httpResult);
    }

    /**
     * Uses the same threading as queryAsync, so the callback runs in onPostExecute on the main
     * thread.
     */
    public static void queryAsyncStream(final String url, final byte[] input, final HttpCallback callback, final Activity activity) {
        final AsyncTask<Void, Void, HttpResult> task = new AsyncTask<Void, Void, HttpResult>() {

            @Override
            protected HttpResult doInBackground(Void... params) {
                return queryStream(url, input);
            }

            @Override
            protected void onPostExecute(HttpResult httpResult) {
                callback.callback(httpResult);
            }
        };
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    task.execute((Void) null);
                }
            });
        } else {
            task.execute((Void) null);
        }
    }

    public static HttpResult queryStream(String url, byte[] input) {
        URL wUrl;

        HttpURLConnection httpConn = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Response bytes are copied through a 10 KB buffer into bos.
        byte[] buf = new byte[10240];
        HttpResult result = new HttpResult();

        try {
            wUrl = new URL(url);
            httpConn = (HttpURLConnection) wUrl.openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setConnectTimeout(20000);
            httpConn.setReadTimeout(20000);
            httpConn.setInstanceFollowRedirects(false);
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            DataOutputStream os;
            // A null input sends a POST with no body.
            if (input != null) {
                os = new DataOutputStream(httpConn.getOutputStream());
                os.write(input);
            }
            httpConn.connect();
            int status = httpConn.getResponseCode();

            // Only 2xx or 304 responses are read; any other status leaves bos empty.
            if ((status >= 200 && status < 300) || status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                InputStream is = httpConn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is, buf.length);
                int len;
                while ((len = bis.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                bis.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        // These fields are set after every outcome, so an empty byteArrayBody is the sign that
        // nothing was read, whether from a rejected status or an exception.
        result.result = true;
        result.isByteArrayResult = true;
        // The text form decodes with the platform default charset, and byteArrayBody keeps the raw
        // bytes.
        result.body = new String(bos.toByteArray());
        result.byteArrayBody = bos.toByteArray();
        return result;
    }
}
