/*
 * Drives CiAbout and CiFeedback against the stub server. The update test raises the stub's latest
 * version from 1 to 2 between two checks. The error test swaps the stub for a bare HTTP server and
 * then for nothing, and the feedback test tries empty text, a failed post and a successful post in
 * turn. Results arrive from background threads, so the tests wait for a new dialog or toast
 * instead of asserting at once.
 */
package com.ci123.cidroid.ciask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.ci123.cidroid.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check and feedback. */
public class AboutJobsTest extends JobTestBase {

	@Test
	public void updateCheckSaysLatestOrOpensTheDownloadAndAboutOpensFeedback() throws Exception {
		CiAbout about = start(CiAbout.class);
		about.findViewById(R.id.linearbottom_buttoninfo2).performClick();
		// Asserted straight after the click, before any waiting, so this toast must be shown
		// during the click itself.
		assertEquals("检测新版本,请稍后", toast());
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本已是最新版本,无需更新。", shadowOf(latest).getMessage().toString());

		// Restarting with latest version 2 makes the stub report a newer version than the app's.
		startServer(2);
		about.findViewById(R.id.linearbottom_buttoninfo2).performClick();
		// The first dialog stays the latest until a new one is shown, so the wait compares with it
		// by identity.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != latest);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有最新版本,是否要更新?", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://203.0.113.10/download/app-2.apk", download.getDataString());

		about.findViewById(R.id.linearbottom_buttoninfo).performClick();
		assertEquals(CiFeedback.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anUpdateCheckThatGetsAnErrorStatusOrNoAnswerSaysSoAndOffersNoDownload() throws Exception {
		CiAbout about = start(CiAbout.class);
		// An HttpServer with no contexts answers every request with 404, and the proxy setting
		// sends the app's request there.
		HttpServer notFound = HttpServer.create(new InetSocketAddress(0), 0);
		notFound.start();
		System.setProperty("http.proxyPort", String.valueOf(notFound.getAddress().getPort()));
		about.findViewById(R.id.linearbottom_buttoninfo2).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sorry,您的网络请求出错啦！", shadowOf(first).getMessage().toString());

		// Once the server is stopped nothing listens on that port, so the second check fails to
		// connect and must show the same message.
		notFound.stop(0);
		about.findViewById(R.id.linearbottom_buttoninfo2).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		assertEquals("Sorry,您的网络请求出错啦！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void feedbackIsRefusedWhenEmptyElsePostedWithThePhoneAndShowsTheReply() throws Exception {
		CiFeedback feedback = start(CiFeedback.class);
		// The empty case toasts at once, with no network request.
		feedback.send.performClick();
		assertEquals("反馈的内容不要为空!", toast());
		feedback.feedback_content.setText("希望增加夜间模式");
		serverDown(true);
		feedback.send.performClick();
		waitUntil(() -> "发送失败,请重试".equals(toast()));
		assertFalse(feedback.isFinishing());
		// A failed post leaves the activity open and the text in place for a retry.
		assertEquals("希望增加夜间模式", feedback.feedback_content.getText().toString());

		serverDown(false);
		feedback.send.performClick();
		assertFalse(feedback.isFinishing()); // the post runs off the UI thread
		waitUntil(() -> feedback.isFinishing());
		assertEquals("感谢您的反馈!", toast());
		// The stub records the post on its own thread, so its record is read while holding the
		// server's monitor.
		synchronized (server) {
			assertEquals("希望增加夜间模式", server.feedback.get(0).get("feedback"));
			assertEquals("1", server.feedback.get(0).get("version"));
			assertEquals(Build.MODEL, server.feedback.get(0).get("phone"));
			assertEquals(Build.VERSION.RELEASE, server.feedback.get(0).get("os"));
		}
	}
}
