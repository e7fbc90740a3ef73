/*
 * Fetches a URL's body with a GET request on a background thread and passes it to hooks meant to
 * be overridden. A caller subclasses it and overrides dataLoad_start, which runs first on the
 * worker thread, and dataLoad, which receives the body. start then runs getData, stores the body
 * in returnStr, calls dataLoad, disconnects and shuts the executor down. Both hooks therefore run
 * off the main thread, so they must not touch views directly.
 */
package game.syronor.billing.common.http;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**********************************************************************/
/**
 * 共通通信サービス
 */


public class GetUrlconnect {
	
	private static final String TAG = "Urlconnect";
	
	private Activity activity;
	private HashMap<String,String> nameValuePair;

	
	public String url;
	public String returnStr;
	
	ExecutorService executor;
	
	boolean postFlag = false;
	
	HttpURLConnection httpURLConnection;

	
	public GetUrlconnect(Activity activity,String url ,boolean postFlag){
		this.activity = activity;
		this.url = url;
		this.postFlag = postFlag;
	}

	/**
	 * Reads the response line by line and joins the lines with nothing between them, because
	 * readLine drops line breaks: a body of "a", newline, "b" returns "ab". A status of 400 or
	 * more, or any IOException, returns the initial result, so dataLoad cannot tell a failure from
	 * an empty body.
	 */
	private String getData(){
		String getData = "";
    	try {
    		Log.d(TAG, "getData: try");
	    	URL httpURL = new URL(url);
	    	httpURLConnection = (HttpURLConnection) httpURL.openConnection();
			// Both values are milliseconds, so a connect or read that stalls for ten seconds
			// throws and ends in the catch below.
			httpURLConnection.setConnectTimeout(10000);
			httpURLConnection.setReadTimeout(10000);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.connect();
			if (httpURLConnection.getResponseCode() < 400){
				Log.i(TAG, "getData: access " + httpURLConnection.getResponseCode());
				InputStream stream = httpURLConnection.getInputStream();
			    InputStreamReader stReader = new InputStreamReader(stream);
				BufferedReader reader = new BufferedReader(stReader);
				StringBuilder sb = new StringBuilder();
				String line;

				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				getData = sb.toString();
				stream.close();
			}
			
    	} catch (IOException e){
    		Log.d(TAG, "getData: IOException=" + e.toString());
    	}
		
		return getData;
    }

    public void dataLoad(String strjson) {
    	
    }

	public void dataLoad_start() {
		
	}

	//通信開始
	public void start() {
		// A non-null executor means a request is in flight, so a second start is ignored. The
		// worker clears the field at its end, so the object can be started again afterwards.
		if(executor == null) {
			executor = Executors.newSingleThreadExecutor();
			executor.execute(new Runnable(){
				@Override
				public void run() {
					dataLoad_start();
					
					returnStr = getData();
					dataLoad(returnStr);
				
					if (httpURLConnection!=null) {
				           // 繋ぎっぱなしにならないようにする
						httpURLConnection.disconnect();
						httpURLConnection = null;
					}
					executor.shutdown();
					executor = null;
				}
				
			});
		}
	}
	

}
