/*
 * Robolectric tests that leave the app's screens by Back presses and by each screen's own back
 * button, then cut the network and check that every network job shows a no-network toast and a
 * dialog that opens the wireless settings. Each test sets a stage, starts screens through the
 * shared base, and polls with waitUntil for work that completes later. The offline test ends by
 * counting, under the server's lock, what reached the server's recorded questions, answers and
 * feedback.
 */
package com.ci123.cidroid.ciask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ci123.cidroid.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Leaving the app and its screens, and working without a network. */
public class LeavingJobsTest extends JobTestBase {

	/**
	 * Dispatches only the ACTION_DOWN half of a Back press; the tests count each call as one
	 * press.
	 */
	void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Another user's question, opened, with its answers loaded (so no load outlasts the test). */
	CiDetailsOfQuestion openedQuestion() throws Exception {
		// The question comes from "other", so it is not the device user's own, and the detail
		// screen gets the id returned by ask together with a fixed time string.
		Intent question = new Intent().putExtra("time", "2026-12-01 10:00:00").putExtra("questionid",
				ask("other", "1", "-500", "备孕吃什么好"));
		final CiDetailsOfQuestion detail = start(CiDetailsOfQuestion.class, question);
		waitUntil(() -> detail.list.getAdapter() != null);
		return detail;
	}

	void closesBy(Activity screen, int button) throws Exception {
		// isFinishing is polled rather than asserted straight after the click, so a close that
		// happens on a later turn of the loop still passes.
		focus(screen, screen.findViewById(button));
		screen.findViewById(button).performClick();
		waitUntil(() -> screen.isFinishing());
	}

	@Test
	public void backTwiceExitsTheMainScreenAndEachScreensBackButtonClosesIt() throws Exception {
		stage(1);
		CiMain main = start(CiMain.class);
		main.findViewById(R.id.toolbarbuttonthree).performClick();
		// With the menu open, the first Back only closes it: whichScreen turns false and no toast
		// shows. The second Back gives the exit prompt and keeps the screen, and the third
		// finishes it.
		back(main);
		assertFalse(main.slidingMenu.whichScreen);
		assertEquals(null, toast());
		back(main);
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());

		// Each screen is started fresh and closed by its own button id; several screens share the
		// id cancle.
		closesBy(start(CiAbout.class), R.id.goback);
		closesBy(start(CiFeedback.class), R.id.gobackfeedback);
		closesBy(start(CiSearch.class), R.id.cancle);
		closesBy(start(CiMyquestioninterface.class), R.id.gobackmyquestioninterface);
		closesBy(start(CiMyanswerinterface.class), R.id.gobackmyanswerinterface);
		closesBy(start(CiBabyinfo.class), R.id.gobackbabyinfo);
		closesBy(start(CiAskquestion.class), R.id.gobackaskquestion);
		// The detail screen is closed by the id gobackaskquestion, the same id the ask screen
		// uses.
		closesBy(openedQuestion(), R.id.gobackaskquestion);
		closesBy(start(CiSet.class), R.id.cancle);
		closesBy(start(CiSettingOfPregnant.class), R.id.cancle);
		closesBy(start(CiSettingOfHasbaby.class), R.id.cancle);
	}

	/** The screen shows the no-network message and the dialog that opens the network settings. */
	void offersNetworkSettings(Activity screen) {
		assertEquals("网络异常,请先设置您的网络", toast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是否打开网络连接?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the positive button posted, so the settings intent is
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity consumes the intent, so a later call on the same screen sees only
		// the next one started.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	public void withoutANetworkEachNetworkJobShowsItsMessageAndTheSettingsDialog() throws Exception {
		// The active network info is cleared before stage and start, so the main screen's very
		// first load already finds no network and offers the settings.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		stage(1);
		CiMain main = start(CiMain.class);
		offersNetworkSettings(main);
		// After the first offer is consumed, switching category starts a second load that offers
		// the settings again.
		main.findViewById(R.id.pregnancy).performClick();
		offersNetworkSettings(main);

		CiAskquestion ask = start(CiAskquestion.class);
		ask.askquestion_content.setText("宝宝发烧怎么办");
		ask.sendaskquestion.performClick();
		offersNetworkSettings(ask);

		CiSearch search = start(CiSearch.class);
		search.searchtoolbar_text.setText("发烧");
		focus(search, search.searchtoolbar_text);
		search.searchbutton.performClick();
		offersNetworkSettings(search);

		offersNetworkSettings(start(CiMyquestioninterface.class));
		CiAbout about = start(CiAbout.class);
		about.findViewById(R.id.linearbottom_buttoninfo2).performClick();
		offersNetworkSettings(about);
		CiFeedback feedback = start(CiFeedback.class);
		feedback.feedback_content.setText("很好用");
		feedback.send.performClick();
		offersNetworkSettings(feedback);

		// On the detail screen only the toast is checked.
		CiDetailsOfQuestion detail = openedQuestion();
		((EditText) detail.findViewById(R.id.allbottominputbox)).setText("多喝水");
		detail.answer.performClick();
		assertEquals("网络异常,请先设置您的网络", toast());
		synchronized (server) {
			// The single expected entry is the question set up for openedQuestion; the ask,
			// feedback and answer attempts made offline add nothing.
			assertEquals(1, server.questions.size() + server.answers.size() + server.feedback.size());
		}
	}
}
