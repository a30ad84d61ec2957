/*
 * Fetches JSON from a URL and maps it with one shared Gson instance to a class the caller passes
 * in. getJsonToObjectFromURL checks isConnectedToInternet before opening any connection, and it
 * makes up to three attempts. A successful parse is serialized again and saved under fileName. The
 * saved text therefore holds only what the target class kept, not the raw response. When no
 * response is read, that saved copy is parsed instead, and streams and the connection are released
 * in finally.
 */
package zalrarix.comics.mangameow.util.networks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import zalrarix.comics.mangameow.util.CommonUtils;
import zalrarix.comics.mangameow.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworksUtils {

	private static final Gson GSON = new Gson();
	private static final String TAG = NetworksUtils.class.getSimpleName();
	private static final int CONNECTION_TIME_OUT_MILLIS = 10000;
	private static final int READ_TIME_OUT_MILLIS = 10000;

	/**
	 * Returns null when there is no network response and no usable cached copy, or when the JSON
	 * cannot be read. A null fileName turns off both saving and the fallback to the saved copy.
	 */
	public static final <T> T getJsonToObjectFromURL(Context context, String urlStr, Class<T> classOfT, String fileName) {
		T toRet = null;
		Log.i(TAG, "================= url = " + urlStr);
		HttpURLConnection conn = null;
		InputStream is = null;
		InputStreamReader isr = null;
		JsonReader reader = null;
		// Three attempts in all, with a 2000 ms sleep before the second and third.
		int retryConnect = 3;
		boolean isTryAgainConnect = false;
		try {
			if (isConnectedToInternet(context)) {
				URL url = new URL(urlStr);
				// Retry on non-OK responses, waiting between attempts
				while (retryConnect > 0) {
					if (isTryAgainConnect) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							// Restoring the interrupt flag keeps it visible to callers; breaking
							// leaves reader null, so the saved copy is used.
							Thread.currentThread().interrupt();
							break;
						}
					}
					disableConnectionReuseIfNecessary();
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(CONNECTION_TIME_OUT_MILLIS);
					conn.setReadTimeout(READ_TIME_OUT_MILLIS);
					// An IOException here, such as a timeout, counts as a failed attempt.
					int responseCode = -1;
					try {
						responseCode = conn.getResponseCode();
					} catch (IOException e) {
						Log.e(TAG, "attempt failed for url = " + urlStr, e);
					}
					if (responseCode == HttpURLConnection.HTTP_OK) {
						// Zero ends the loop; conn stays open while the reader is consumed and is
						// disconnected in finally.
						retryConnect = 0;
						is = new BufferedInputStream(conn.getInputStream());
						isr = new InputStreamReader(is);
						reader = new JsonReader(isr);
					} else {
						isTryAgainConnect = true;
						retryConnect--;
						conn.disconnect();
					}
				}
			}
			if (reader != null) {
				// A JsonParseException here goes to the catch below, so the result is null and the
				// saved copy is not tried.
				toRet = GSON.fromJson(reader, classOfT);
				if (fileName != null) {
					String resultByString = GSON.toJson(toRet);
					FileUtil.writeStringToSDCard(context, fileName, resultByString);
				}
			} else {
				// Fall back to the locally saved copy
				if (fileName != null) {
					String resultByString = FileUtil.readDataFromFileSDcard(context, fileName);
					// A blank or missing saved copy leaves the result null.
					if (CommonUtils.isNotBlank(resultByString)) {
						toRet = GSON.fromJson(resultByString, classOfT);
					}
				}
			}
		} catch (IOException | JsonParseException e) {
			Log.e(TAG, "an exception occurs during get data from url in method 'getJsonToObjectFromURL'", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException closeE) {
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException closeE) {
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException closeE) {
				}
			}
		}
		return toRet;
	}

	private static void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// System properties are process-wide, so on these versions this turns off keep-alive
			// for every HTTP connection in the app.
			System.setProperty("http.keepAlive", "false");
		}
	}

	public static final boolean isConnectedToInternet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A network that is still connecting counts as connected, so the first attempts may fail
		// and use up retries.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	private NetworksUtils() {

	}
}
