/*
 * Runs URLConnection against a local HttpServer whose address is passed through the
 * cymemex.baseUrl system property, so request names such as "a.txt" become paths on it. The server
 * echoes path, method and body and records each hit, so tests can check both what was sent and how
 * often. Answers reach this test's public got method, named as a string in every request, and
 * arrive while waitForAnswers idles the main looper.
 */
package com.cymemex.template.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.cymemex.beans.BaseActivity;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class URLConnectionTest {
	private static HttpServer server;
	private static final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Counts flaky.txt requests; only the one that reads 0 fails, so within one run only the first
	 * flaky.txt request ever gets a 500.
	 */
	private static final AtomicInteger flaky = new AtomicInteger();

	/** The server answers "<path>:<method>:<body>"; paths with "down" always fail, "flaky" fails once, paths starting "slow" wait. */
	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the base URL is set.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Dropping the leading slash records "/a.txt" as "a.txt", the same name the client was
			// given.
			String path = ex.getRequestURI().getPath().substring(1);
			hits.add(path);
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			try (InputStream is = ex.getRequestBody()) {
				// The whole body is read before answering so it can be echoed back.
				is.transferTo(in);
			}
			if (path.startsWith("slow")) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {}
			}
			// A path can match more than one rule: "slowdown.txt" both waits 300 ms and fails.
			boolean fail = path.contains("down") || (path.equals("flaky.txt") && flaky.getAndIncrement() == 0);
			// For example, a POST to /a.txt with body id=7 is answered "a.txt:POST:id=7".
			byte[] body = (path + ":" + ex.getRequestMethod() + ":" + in).getBytes("UTF-8");
			ex.sendResponseHeaders(fail ? 500 : 200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		System.setProperty("cymemex.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	public final List<Object> answers = new ArrayList<Object>();

	public void got(Object sender) {
		answers.add(sender);
	}

	private void waitForAnswers(int n) throws Exception {
		// Gives up after 1000 rounds of 10 ms, about 10 s, without failing; the assertions that
		// follow report any missing answer.
		for (int i = 0; i < 1000 && answers.size() < n; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void queuedPostsAnswerByNameRetryOnceAndCancelByUrl() throws Exception {
		Robolectric.buildActivity(BaseActivity.class).setup();
		URLConnection c = URLConnection.getInstance();
		hits.clear();
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("id", "7");
		// With the false flag a map is sent as form fields (id=7) and a null map sends an empty
		// body; the overload without the flag sends a params field, empty for null here.
		c.addRequestData("a.txt", body, false, this, "got");
		c.addRequestData("b.txt", null, this, "got");
		c.addRequestData("flaky.txt", null, false, this, "got");
		c.addRequestData("down.txt", null, false, this, "got");
		waitForAnswers(4);
		// flaky.txt answers after one retry, while down.txt fails both tries, passes null to got
		// and shows a toast, as the hit list and toast check confirm.
		assertEquals("[a.txt:POST:id=7, b.txt:POST:params=, flaky.txt:POST:, null]", answers.toString());
		assertEquals("[a.txt, b.txt, flaky.txt, flaky.txt, down.txt, down.txt]", hits.toString());
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

		answers.clear();
		hits.clear();
		c.addRequestData("slow.txt", null, false, this, "got");
		c.addRequestData("c.txt", null, false, this, "got");
		c.addRequestData("d.txt", null, false, this, "got");
		// Matching takes only part of the URL: "slow" cancels slow.txt. That request was already
		// sent, so its hit is recorded but its answer never reaches got.
		c.removeRequestFromUrl("slow");
		c.removeRequestFromUrl("c.txt");
		waitForAnswers(1);
		// The extra 100 ms and idle give any late answer from the cancelled requests a chance to
		// arrive before the check.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[d.txt:POST:]", answers.toString());
		// c.txt was cancelled before it was sent, so the server never saw it.
		assertEquals("[slow.txt, d.txt]", hits.toString());
	}

	@Test
	public void aCancelledRequestsLateAnswerStartsNoOtherRequest() throws Exception {
		Robolectric.buildActivity(BaseActivity.class).setup();
		URLConnection c = URLConnection.getInstance();
		// One cancelled request that succeeds late and one that fails late. In both cases the late
		// answer must not reach got or disturb the two queued requests, which must answer in
		// order.
		for (String cancelled : new String[] { "slow.txt", "slowdown.txt" }) {
			answers.clear();
			c.addRequestData(cancelled, null, false, this, "got");
			c.removeRequestFromUrl(cancelled);
			c.addRequestData("slow2.txt", null, false, this, "got");
			c.addRequestData("e.txt", null, false, this, "got");
			waitForAnswers(2);
			// The cancelled name is the assertion message, so a failure shows which case broke.
			assertEquals(cancelled, "[slow2.txt:POST:, e.txt:POST:]", answers.toString());
		}
	}

	@Test
	public void jsonBodyReachesTheServerAsSent() throws Exception {
		Robolectric.buildActivity(BaseActivity.class).setup();
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("name", "a+b&c=d");
		URLConnection.getInstance().addRequestData("j.txt", body, this, "got");
		waitForAnswers(1);
		// Strips the echo prefix and keeps only the first form field of the body, which is then
		// URL-decoded.
		String sent = ((String) answers.get(0)).substring("j.txt:POST:".length());
		// The plus, ampersand and equals sign inside the JSON value must survive form encoding
		// exactly once.
		assertEquals("params={\"name\":\"a+b&c=d\"}", URLDecoder.decode(sent.split("&")[0], "UTF-8"));
	}

	@Test
	public void networkErrorAlertExitsTheGame() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		URLConnection.getInstance().alertNetworkError();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Network error.\nPlease restart game.", shadowOf(dialog).getMessage().toString());
		// Pressing the alert's positive button finishes the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
