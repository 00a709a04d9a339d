/*
 * Tests the DataNetUtils helpers under Robolectric against a real JDK HTTP server that each test
 * starts on a free localhost port. The server logs every request body with its Cookie header into
 * requests, so tests can check both what was sent and whether a client carried cookies from one
 * call to the next. The bitmap tests need native graphics mode for real PNG encoding and decoding.
 * The network, display and MAC tests set Robolectric shadows before calling a helper, and the last
 * test reads DataLog's output back through ShadowLog.
 */
package com.talrezo.site1253722322;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataNetUtilsTest {

	/**
	 * The Robolectric application; the network and wifi tests take their system services from it,
	 * so the shadows they set are the ones the helpers see.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;
	/**
	 * One entry per request in arrival order, written as "body cookie=header"; index n is the
	 * (n+1)th request of the test, which the cookie assertions count on.
	 */
	private final List<String> requests = new ArrayList<>();
	/**
	 * Must be set before /image is requested, because the handler takes this array's length to
	 * size the response.
	 */
	private byte[] image;

	/** /echo answers the request body and sets a cookie, /image answers the image bytes, /missing 404. */
	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] in = exchange.getRequestBody().readAllBytes();
			// US-ASCII is enough to read the body because form posts arrive URL-encoded; with no
			// Cookie header getFirst gives null, which shows up as "cookie=null".
			requests.add(new String(in, StandardCharsets.US_ASCII) + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie"));
			byte[] body = path.equals("/image") ? image : ("body of " + path).getBytes(StandardCharsets.UTF_8);
			// n is the request count after this request was added, so the first response sets
			// sid=s1 and the third sets sid=s3.
			exchange.getResponseHeaders().add("Set-Cookie", "sid=s" + requests.size() + "; Path=/");
			// /missing still sends a body, so a null from a helper can only come from the 404
			// status, not from an empty body.
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			// Closing the exchange ends the response; without it the client would wait for more.
			exchange.close();
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// A delay of zero frees the port at once before the next test's server starts.
		server.stop(0);
	}

	@Test
	public void getGivesBodyOn200AndNullOtherwise() throws Exception {
		assertEquals("body of /echo", DataNetUtils.getJsonDataFromServerByGet(base + "/echo"));
		// The server sends "body of /missing" with the 404, yet the helper is expected to give
		// null.
		assertNull(DataNetUtils.getJsonDataFromServerByGet(base + "/missing"));
	}

	@Test
	public void postSendsUtf8FormAndCallersClientKeepsCookies() throws Exception {
		// Non-ASCII characters check that the form is encoded as UTF-8 rather than in a
		// single-byte charset.
		List<NameValuePair> form = List.of(new BasicNameValuePair("q", "é 中"));
		assertEquals("body of /echo", DataNetUtils.getJsonDataFromServerByPost(base + "/echo", form));
		assertNull(DataNetUtils.getJsonDataFromServerByPost(base + "/missing", form));
		// In UTF-8, é is C3 A9 and 中 is E4 B8 AD, and the space becomes '+'. No cookie has been
		// set before this first request.
		assertEquals("q=%C3%A9+%E4%B8%AD cookie=null", requests.get(0));

		// Requests 2 and 3 go through this client. Request 2 (/echo) is the third request, so its
		// response sets sid=s3. Request 3 then sends sid=s3, which shows that the caller's client
		// keeps cookies across calls even when the next call gets a 404.
		DefaultHttpClient client = new DefaultHttpClient();
		DataNetUtils.getJsonDataFromServerByPost(client, base + "/echo", form);
		assertNull(DataNetUtils.getJsonDataFromServerByPost(client, base + "/missing", form));
		assertEquals("q=%C3%A9+%E4%B8%AD cookie=sid=s3", requests.get(3));
	}

	@Test
	public void readCookieStringListsSetCookies() {
		DefaultHttpClient client = new DefaultHttpClient();
		// A client with no cookies gives an empty string, not null.
		assertEquals("", DataNetUtils.readCookieString(client));
		DataNetUtils.setCookie(client, "k", "v");
		// Each cookie is expected as name=value followed by Domain and Path; both print as null
		// because setCookie was given only a name and a value.
		assertEquals("k=v; Domain=null;Path=null;", DataNetUtils.readCookieString(client));
	}

	@Test
	public void imageGetDecodesImagesOnly() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect; a 3×2 size lets the test tell
		// width from height.
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		image = png.toByteArray();
		Bitmap got = DataNetUtils.getImageDataFromServerByGet(base + "/image");
		assertEquals(3, got.getWidth());
		assertEquals(2, got.getHeight());
		// /echo answers plain text, which cannot be decoded as an image, so the helper must give
		// null.
		assertNull(DataNetUtils.getImageDataFromServerByGet(base + "/echo"));
	}

	@Test
	public void bitmapToPngBytesAndBack() {
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(1, 0, Color.RED);
		byte[] png = DataNetUtils.getIOFromBitmap(bitmap);
		// The PNG signature begins with the byte 0x89 followed by the ASCII letters "PNG".
		assertEquals((byte) 0x89, png[0]);
		assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
		// PNG is lossless, so after the round trip the red pixel at (1,0) is exactly Color.RED.
		assertEquals(Color.RED, DataNetUtils.getBitmapFromIO(png).getPixel(1, 0));
		// Null input gives null in both directions instead of throwing.
		assertNull(DataNetUtils.getIOFromBitmap(null));
		assertNull(DataNetUtils.getBitmapFromIO(null));
	}

	/**
	 * Replaces the shadow ConnectivityManager's NetworkInfo for the given type with one that is
	 * connected or disconnected; subtype 0 and available=true are the same in both cases.
	 */
	private void network(int type, boolean up) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void networkStatePrefersMobileThenWifi() {
		network(ConnectivityManager.TYPE_MOBILE, true);
		network(ConnectivityManager.TYPE_WIFI, true);
		// With both networks up, mobile is reported first; wifi counts only once mobile is down,
		// and NONE only when both are down.
		assertEquals(DataNetUtils.MOBILE, DataNetUtils.getNetworkState(context));
		network(ConnectivityManager.TYPE_MOBILE, false);
		assertEquals(DataNetUtils.WIFI, DataNetUtils.getNetworkState(context));
		network(ConnectivityManager.TYPE_WIFI, false);
		assertEquals(DataNetUtils.NONE, DataNetUtils.getNetworkState(context));
	}

	@Test
	public void urlHelpers() {
		// The helper is expected to pick "?" when the URL has no query yet and "&" when it already
		// has one.
		assertEquals("?", DataNetUtils.getSymbol("http://a/p"));
		assertEquals("&", DataNetUtils.getSymbol("http://a/p?x=1"));
		// The helper is expected to give true for the http scheme and false for https.
		assertTrue(DataNetUtils.getHttp("http://a/p"));
		assertFalse(DataNetUtils.getHttp("https://a/p"));
	}

	@Test
	public void deviceResolutionAndMacAddress() {
		// setup() runs the activity through create, start and resume, so its resources and display
		// metrics are ready to read.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The expected format is the display width and height in pixels joined by "*".
		assertEquals(metrics.widthPixels + "*" + metrics.heightPixels, DataNetUtils.getResolution(activity));

		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The MAC address is set on the shadow of the current WifiInfo, and the helper must return
		// it unchanged.
		shadowOf(wifi.getConnectionInfo()).setMacAddress("0a:1b:2c:3d:4e:5f");
		assertEquals("0a:1b:2c:3d:4e:5f", DataNetUtils.getLocalMacAddress(context));
	}

	@Test
	public void dataLogWritesEachLevelUnderCnzz() {
		DataLog.debug("d");
		DataLog.info("i");
		DataLog.warning("w");
		DataLog.error("e");
		List<Integer> levels = new ArrayList<>();
		// getLogsForTag keeps the order in which entries were written, and type holds each entry's
		// Log priority, so the list also checks the order of the calls.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CNZZ"))
			levels.add(item.type);
		assertEquals(List.of(Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR), levels);
	}
}
