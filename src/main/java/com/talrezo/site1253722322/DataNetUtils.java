/*
 * Static helpers for network checks, URL building, HTTP requests and bitmap conversion. The GET
 * helper and the two-argument POST helper each build a throwaway HttpClient with connect and read
 * timeouts. Each returns the response body only on status 200 and null otherwise, then shuts the
 * client down. The three-argument POST leaves the caller's client and its cookie store alive,
 * which pairs with setCookie and readCookieString. Bitmaps arrive from a URL through
 * HttpURLConnection, or convert between byte arrays and Bitmap objects as PNG.
 */
package com.talrezo.site1253722322;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class DataNetUtils {

	public static final int NONE = 0;

	public static final int WIFI = 1;

	public static final int MOBILE = 2;

	/**
	 * Both timeouts are in milliseconds: 1000 * 20 = 20000, i.e. 20 seconds.
	 */
	public static final int CONN_TIMEOUT = 1000 * 20;

	public static final int READ_TIMEOUT = 1000 * 20;

	/**
	 * get network state
	 */
	public static int getNetworkState(Context context) {
		// Mobile is tested before wifi, so when both are CONNECTED or CONNECTING the result is
		// MOBILE; a link that is still CONNECTING already counts as up.
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connMgr != null) {
			NetworkInfo gprs = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// get gprs state
			if (gprs != null) {
				State mobile = gprs.getState();
				if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
					return MOBILE;
				}
			}

			// get wifi state
			if (wifi != null) {
				State wifiState = wifi.getState();

				if (wifiState == State.CONNECTED
						|| wifiState == State.CONNECTING) {
					return WIFI;
				}
			}
		}

		// Reached when the service is missing or neither link is connected or connecting.
		return NONE;
	}

	/**
	 * Picks the separator for appending a query parameter: "/page" gives "?", while "/page?a=1"
	 * gives "&".
	 */
	public static String getSymbol(String url) {
		return url.indexOf('?') == -1 ? "?" : "&";
	}

	public static boolean getHttp(String url) {
		return url.startsWith("http://") ? true : false;
	}

	/**
	 * Builds "width*height" in pixels from the default display, e.g. "1080*1920"; it needs an
	 * Activity for its window manager.
	 */
	public static String getResolution(Activity context) {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels + "*" + metrics.heightPixels;
	}

	/**
	 * Returns the body as a string only on HTTP 200. Other status codes and protocol errors are
	 * logged and yield null, while other I/O errors reach the caller after the finally block shuts
	 * the client down.
	 */
	public static String getJsonDataFromServerByGet(String url)
			throws IOException {
		String jsonData = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet requestGet = new HttpGet(url);
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				CONN_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), READ_TIMEOUT);
		try {
			HttpResponse response = httpClient.execute(requestGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				jsonData = EntityUtils.toString(entity);
			} else
				DataLog.debug("http error"
						+ response.getStatusLine().getStatusCode());
		} catch (ClientProtocolException e) {
			DataLog.debug(e.toString());
		} finally {
			// Shutdown runs on every path, so the per-call client never outlives this method.
			httpClient.getConnectionManager().shutdown();
		}
		return jsonData;
	}

	/**
	 * Adds a cookie with no domain or path to the client's store, so it goes with later requests
	 * made through the same client.
	 */
	public static void setCookie(DefaultHttpClient httpClient, String key,
			String value) {
		Cookie cookie = new BasicClientCookie(key, value);
		httpClient.getCookieStore().addCookie(cookie);
	}

	// 读取cookies字符串形式
	public static String readCookieString(DefaultHttpClient httpClient) {
		// Joins every cookie as "name=value; Domain=d;Path=p;" with nothing between cookies, e.g.
		// two cookies give "a=1; Domain=x;Path=/;b=2; Domain=x;Path=/;"; an empty store gives "".
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		StringBuffer tmpCookieStr = new StringBuffer();
		if (!cookies.isEmpty()) {
			for (int i = 0; i < cookies.size(); i++) {
				Cookie cookie = cookies.get(i);
				tmpCookieStr.append(cookie.getName()).append("=")
						.append(cookie.getValue()).append("; ");
				tmpCookieStr.append("Domain=");
				tmpCookieStr.append(cookie.getDomain());
				tmpCookieStr.append(";");
				tmpCookieStr.append("Path=");
				tmpCookieStr.append(cookie.getPath());
				tmpCookieStr.append(";");
			}
		}
		return tmpCookieStr.toString();
	}

	/**
	 * Sends params as a UTF-8 form body through the caller's client, which is not shut down here,
	 * so its cookies and connections carry over to later calls. The timeouts are written into that
	 * client's params, so they also apply to its later requests.
	 */
	public static String getJsonDataFromServerByPost(
			DefaultHttpClient httpClient, String url,
			List<NameValuePair> params) throws IOException {
		String jsonData = null;
		HttpPost requestPost = new HttpPost(url);
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				CONN_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), READ_TIMEOUT);
		try {
			UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
					params, HTTP.UTF_8);
			requestPost.setEntity(urlEncodedFormEntity);

			HttpResponse response = httpClient.execute(requestPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();

				jsonData = EntityUtils.toString(entity);
			} else {
				DataLog.error("http error"
						+ response.getStatusLine().getStatusCode());
				// Draining the error body releases the connection back to the caller's client so
				// it can be reused.
				EntityUtils.consume(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			DataLog.error(e.toString());
		}

		return jsonData;
	}

	/**
	 * Works like the GET helper but posts params as a UTF-8 form; it owns a fresh client that is
	 * shut down on every path.
	 */
	public static String getJsonDataFromServerByPost(String url,
			List<NameValuePair> params) throws IOException {
		String jsonData = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				CONN_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), READ_TIMEOUT);
		HttpPost requestPost = new HttpPost(url);
		try {
			UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
					params, HTTP.UTF_8);
			requestPost.setEntity(urlEncodedFormEntity);

			HttpResponse response = httpClient.execute(requestPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();

				jsonData = EntityUtils.toString(entity);
			} else
				DataLog.error("http error"
						+ response.getStatusLine().getStatusCode());
		} catch (ClientProtocolException e) {
			DataLog.error(e.toString());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return jsonData;
	}

	/**
	 * Opens a plain HttpURLConnection with the same timeouts and decodes the stream. The result is
	 * null when the data is not a decodable image, and connection or read failures surface as
	 * IOException.
	 */
	public static Bitmap getImageDataFromServerByGet(String urlString)
			throws IOException {
		Bitmap image = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection httpconn = (HttpURLConnection) url
					.openConnection();
			httpconn.setConnectTimeout(CONN_TIMEOUT);
			httpconn.setReadTimeout(READ_TIMEOUT);
			InputStream inputstream = httpconn.getInputStream();
			image = BitmapFactory.decodeStream(inputstream);
			inputstream.close();
			httpconn.disconnect();
		} catch (ClientProtocolException e) {
			DataLog.debug(e.toString());
		}

		return image;
	}

	/**
	 * Reads the MAC address from the current wifi connection info; the wifi service must be
	 * available.
	 */
	public static String getLocalMacAddress(Context ctx) {
		WifiManager wifi = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Decodes the whole array as an image; null input gives null, and so does data the decoder
	 * cannot read.
	 */
	public static Bitmap getBitmapFromIO(byte[] icon) {
		if (icon == null)
			return null;
		else
			return BitmapFactory.decodeByteArray(icon, 0, icon.length);
	}

	/**
	 * Inverse of getBitmapFromIO: encodes as PNG at quality 100, and returns null with an info log
	 * when the bitmap is null.
	 */
	public static byte[] getIOFromBitmap(Bitmap favicon) {
		byte[] ret = null;
		if (favicon == null) {
			DataLog.info("favicon is null");
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			favicon.compress(Bitmap.CompressFormat.PNG, 100, baos);
			ret = baos.toByteArray();
		}

		return ret;
	}
}
