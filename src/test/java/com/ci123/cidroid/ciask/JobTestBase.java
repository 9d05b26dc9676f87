/*
 * Gives each job test a running stub server and helpers that act as the user. The stub is
 * restarted before every test and stopped after it. The JVM proxy properties route both the app's
 * plain-HTTP requests and post's requests to it, so startServer and serverDown change only those
 * properties. waitUntil lets background requests finish while main-thread results run; drag and
 * pull feed touches through the activity as a finger would; ask and answer play other users
 * posting straight to the API.
 */
package com.ci123.cidroid.ciask;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.QaServer;

/** Runs each job against a fresh stub server, which the JVM's proxy setting points the app at. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	static final String API = "http://www.qa-service.example/api/askAnswerAPI21/";
	QaServer server;

	@Before
	public void startServer() {
		// Latest version 1 is the baseline the update tests compare against.
		startServer(1);
	}

	void startServer(int latestVersion) {
		// A test that restarts the server with another version stops the old one first, so only
		// one stub listens at a time.
		if (server != null) {
			server.stop();
		}
		// Port 0 lets the system pick a free port, which port() then reports.
		server = QaServer.start(0, latestVersion);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Points the app at a port where nothing listens, so that each request fails, or back at the server. */
	void serverDown(boolean down) {
		System.setProperty("http.proxyPort", down ? "1" : String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	SharedPreferences prefs() {
		// The same "ciask" preferences the app reads, so a test can set state before starting an
		// activity.
		return RuntimeEnvironment.getApplication().getSharedPreferences("ciask", 0);
	}

	/** A user who has chosen a stage before. */
	void stage(int categoryofset) {
		// commit writes synchronously, so the values are in place before the next start call;
		// firstLaunch false sends CiSplash to CiMain.
		prefs().edit().putBoolean("firstLaunch", false).putInt("categoryofset", categoryofset).commit();
	}

	<T extends Activity> T start(Class<T> type) {
		// setup takes the activity through create, start and resume and makes it visible, so its
		// views are laid out for clicks and touches.
		return Robolectric.buildActivity(type).setup().get();
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	void waitUntil(Callable<Boolean> condition) throws Exception {
		// The test fails after ten seconds. Each round drains the main looper so posted results
		// run, then sleeps 20 ms to give background threads time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** A finger moving from (x, fromY) to (toX, toY) on the screen. */
	void drag(Activity activity, float x, float fromY, float toX, float toY) {
		long time = android.os.SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
		// Ten moves 10 ms apart, each a tenth of the way: from y 100 to 300 the moves land at 120,
		// 140 … 300. The event times must differ, since MySlidingMenuView drops an event with the
		// same time and action as the one before.
		for (int step = 1; step <= 10; step++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
					x + (toX - x) * step / 10, fromY + (toY - fromY) * step / 10, 0));
		}
		// The release comes 10 ms after the last move, at the end point.
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** Pulls the list, scrolled to its top, down (reload), or, scrolled to its end, up (load more). */
	void pull(Activity activity, ListView list, boolean up) {
		int[] at = new int[2];
		list.getLocationInWindow(at);
		// The finger starts and ends 20 px inside the list's edges, in window coordinates, so the
		// events land on the list.
		float x = at[0] + list.getWidth() / 2, top = at[1] + 20, bottom = at[1] + list.getHeight() - 20;
		if (list.getCount() > 0) {
			// Scrolls so that the pull starts where PullToRefreshBase accepts it; an empty list
			// already counts as both top and bottom.
			list.setSelection(up ? list.getCount() - 1 : 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		drag(activity, x, up ? bottom : top, x, up ? top : bottom);
	}

	/** The user taps into a field (Robolectric's activity keeps its focus apart). */
	void focus(Activity activity, android.view.View field) {
		field.requestFocus();
		// Robolectric's shadow tracks the current focus separately, so both must be set for code
		// that reads getCurrentFocus.
		shadowOf(activity).setCurrentFocus(field);
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Another user's POST to the API, straight to the server. */
	String post(String file, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		// fields alternate names and values. Only the values are URL-encoded, so names must
		// already be form-safe, and an odd count throws.
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		// The plain-HTTP URL goes through the proxy properties to the stub server, like the app's
		// own requests.
		HttpURLConnection connection = (HttpURLConnection) new URL(API + file).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
		InputStream in = connection.getInputStream();
		String reply = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return reply;
	}

	String ask(String userid, String period, String toBirthday, String title) throws Exception {
		// The token is the md5 of the user id, the title and a fixed suffix, joined by commas.
		return post("ask_question.php", "userid", userid, "period", period, "toBirthday", toBirthday, "title", title,
				"token", md5(userid + "," + title + ",YOUR_TOKEN_SALT"));
	}

	String answer(String userid, String questionid, String text) throws Exception {
		return post("answer_question.php", "userid", userid, "questionID", questionid, "answerText", text,
				"token", md5(userid + "," + text + ",YOUR_ANSWER_SALT"));
	}

	/**
	 * Same digest as Utility.MD5: lower-case hex with two digits per byte.
	 */
	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
