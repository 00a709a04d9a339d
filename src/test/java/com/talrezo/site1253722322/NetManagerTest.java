/*
 * Binds a JDK HttpServer on the port and path of the purl string resource, so
 * NetManager.checkVersion reaches it as it would reach the real address. The handler records the
 * raw query and replies with the status and body that each test sets. The tests then read the
 * results that NetManager keeps in static fields (msgstatus, msginfo, appurl).
 */
package com.talrezo.site1253722322;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** checkVersion against a server in this JVM, listening where the string purl points. */
@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String query;
	private int status;
	private String reply;

	@Before
	public void startServer() throws Exception {
		URI purl = URI.create(context.getString(R.string.purl));
		// purl must name an explicit port: without one, getPort gives -1 and InetSocketAddress
		// rejects it.
		server = HttpServer.create(new InetSocketAddress("localhost", purl.getPort()), 0);
		server.createContext(purl.getPath(), exchange -> {
			query = exchange.getRequestURI().getRawQuery();
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			// For the JDK server, a length of -1 means no body at all, while 0 would mean a
			// chunked body; an empty reply therefore goes out with -1.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// status goes back to 200 before each test, but reply has no default, so every test sets
		// reply before it calls checkVersion.
		status = 200;
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void versionNameIsTheManifests() {
		assertEquals("1.0", NetManager.getVersionName(context));
	}

	@Test
	public void checkVersionSendsAppAndVersionAndKeepsReplyAfterByteOrderMark() throws Exception {
		// The reply starts with a U+FEFF byte order mark, which checkVersion must skip before
		// parsing the JSON.
		reply = "\uFEFF{\"msgstatus\":1,\"msginfo\":\"Version 1.1 is out\",\"apkurl\":\"http://localhost/a.apk\"}";
		assertTrue(NetManager.checkVersion(context));
		// id and version come from the app's own resources and manifest; 1.0 matches
		// versionNameIsTheManifests.
		assertEquals("action=checkversion&id=1253722322&version=1.0", query);
		assertEquals(1, NetManager.msgstatus);
		assertEquals("Version 1.1 is out", NetManager.msginfo);
		assertEquals("http://localhost/a.apk", NetManager.appurl);

		reply = "{\"msgstatus\":0}";
		assertTrue(NetManager.checkVersion(context));
		assertEquals(0, NetManager.msgstatus);
		// msginfo keeps the earlier value when a reply leaves it out, because the static fields
		// are only overwritten by keys that are present.
		assertEquals("Version 1.1 is out", NetManager.msginfo);
	}

	@Test
	public void checkVersionFailsOnEmptyBadOrRefusedReply() throws Exception {
		reply = "";
		// An empty body, malformed JSON and a 404 with valid JSON must each give false.
		assertFalse(NetManager.checkVersion(context));
		reply = "{msgstatus";
		assertFalse(NetManager.checkVersion(context));
		status = 404;
		reply = "{\"msgstatus\":1}";
		assertFalse(NetManager.checkVersion(context));
	}
}
