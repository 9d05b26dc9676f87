/*
 * Robolectric tests of the search screen, the user's own question list and the locally kept
 * answers. Search results page like the home list and open a detail screen whose intent carries
 * the answer count. My questions are told apart from others' by the device IMEI, and they show a
 * notice both when the load fails and when the user has none. My answers come from the local
 * CloudAdb store, so they show with no waiting.
 */
package com.ci123.cidroid.ciask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ci123.cidroid.ApplicationEx;
import com.ci123.cidroid.CloudAdb;
import com.ci123.cidroid.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Search, my questions and my answers. */
public class OwnListsJobsTest extends JobTestBase {

	/**
	 * The IMEI the app reports for this device is the user id that marks a question as the user's
	 * own.
	 */
	String me() {
		return ApplicationEx.getIMEI(RuntimeEnvironment.getApplication());
	}

	@Test
	public void searchListsMatchingTitlesPagesThemAndOpensADetailWithItsCount() throws Exception {
		// Eleven questions plus one answered question match 发烧, making twelve hits, and one
		// question does not match; the answered one is the newest match.
		for (int i = 1; i <= 11; i++) {
			ask("other", "2", "-100", "发烧问题" + i);
		}
		ask("other", "2", "-100", "便秘问题");
		answer("a1", ask("other", "2", "-100", "发烧问题12"), "多喝水");
		stage(2);
		final CiSearch search = start(CiSearch.class);
		// Before any text is typed only the cancel button shows; typing hides it and shows the
		// search button.
		assertEquals(View.GONE, search.cancle2.getVisibility());
		assertEquals(0, search.searchtoolbar_text.getLeft());
		assertEquals(View.VISIBLE, search.cancle.getVisibility());
		search.searchtoolbar_text.setText("发烧");
		assertEquals(View.VISIBLE, search.searchbutton.getVisibility());
		assertEquals(View.GONE, search.cancle.getVisibility());
		focus(search, search.searchtoolbar_text);
		search.searchbutton.performClick();
		final ListView list = search.actualListView;
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 10);
		assertEquals("发烧问题12", MainListJobsTest.title(list, 0));

		pull(search, list, true);
		Thread.sleep(500);
		assertEquals(10, search.arraylist.size()); // the page is added on the UI thread
		// The pull up adds the two remaining hits; after a new match is asked, the pull down
		// brings the count to 13 with that question first.
		waitUntil(() -> list.getCount() == 12);
		ask("other", "2", "-100", "发烧问题13");
		pull(search, list, false);
		waitUntil(() -> list.getCount() == 13);
		assertEquals("发烧问题13", MainListJobsTest.title(list, 0));

		// After the reload, row 1 is 发烧问题12, the question answered once, so the started intent
		// carries count "1" and its detail adapter holds the question row plus one answer.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("count"));
		final CiDetailsOfQuestion detail = start(CiDetailsOfQuestion.class, intent);
		waitUntil(() -> detail.list.getAdapter() != null && detail.list.getAdapter().getCount() == 2);
		assertEquals("1个回答", ((TextView) detail.findViewById(R.id.title)).getText().toString());

		// A new search on the same screen replaces the results; only the single 便秘 question
		// matches.
		search.searchtoolbar_text.setText("便秘");
		search.searchbutton.performClick();
		waitUntil(() -> list.getCount() == 1);
		assertEquals("便秘问题", MainListJobsTest.title(list, 0));
	}

	@Test
	public void aFailedSearchShowsAnEmptyListThatAPullDownFills() throws Exception {
		ask("other", "2", "-100", "发烧问题");
		final CiSearch search = start(CiSearch.class);
		search.searchtoolbar_text.setText("发烧");
		focus(search, search.searchtoolbar_text);
		// The server goes down after the text is typed but before the click, so only the search
		// request fails.
		serverDown(true);
		search.searchbutton.performClick();
		final ListView list = search.actualListView;
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(0, list.getCount());
		serverDown(false);
		pull(search, list, false);
		waitUntil(() -> list.getCount() == 1);
	}

	@Test
	public void myQuestionsShowTheEmptyNoticeOrTheUsersQuestionsAndReloadOnPullDown() throws Exception {
		// When the load fails, the progress bar is hidden and the empty notice is shown, just as
		// for a user with no questions.
		serverDown(true);
		final CiMyquestioninterface failed = start(CiMyquestioninterface.class);
		waitUntil(() -> failed.progressBar.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, failed.notice.getVisibility());
		serverDown(false);

		ask("other", "1", "-500", "别人的问题");
		final CiMyquestioninterface empty = start(CiMyquestioninterface.class);
		waitUntil(() -> empty.progressBar.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, empty.notice.getVisibility());
		assertEquals(View.GONE, empty.actualListView.getVisibility());
		// On the empty screen the list is hidden, so the refresh is started by a real downward
		// drag of 280 px on the pull-to-refresh container, using its window position.
		ask(me(), "1", "-500", "我的第一个问题");
		int[] at = new int[2];
		empty.pullToRefreshListView.getLocationInWindow(at);
		drag(empty, at[0] + 10, at[1] + 20, at[0] + 10, at[1] + 300);
		waitUntil(() -> empty.actualListView.getVisibility() == View.VISIBLE && empty.actualListView.getCount() == 1);
		assertEquals(View.GONE, empty.notice.getVisibility());

		// A freshly started screen shows the one question; after a second one is asked, a pull
		// down puts it first.
		final CiMyquestioninterface mine = start(CiMyquestioninterface.class);
		waitUntil(() -> mine.actualListView.getAdapter() != null && mine.actualListView.getCount() == 1);
		ask(me(), "1", "-500", "我的第二个问题");
		pull(mine, mine.actualListView, false);
		waitUntil(() -> mine.actualListView.getCount() == 2);
		assertEquals("我的第二个问题", MainListJobsTest.title(mine.actualListView, 0));
	}

	@Test
	public void myAnswersShowTheEmptyNoticeOrTheKeptAnswersAndOpenTheirQuestion() throws Exception {
		// With nothing kept in the local store, the notice shows with no wait.
		CiMyanswerinterface empty = start(CiMyanswerinterface.class);
		assertEquals(View.VISIBLE, empty.notice.getVisibility());

		CloudAdb adb = new CloudAdb(RuntimeEnvironment.getApplication());
		// One kept answer row is inserted, and the database is closed before the screen reads the
		// store.
		adb.insertFileSet("2026-12-01 10:00:00", "宝宝咳嗽怎么办", "备孕中", "", "other", "7", "多喝温水");
		adb.getDatabase().close();
		CiMyanswerinterface answers = start(CiMyanswerinterface.class);
		assertEquals(View.GONE, answers.notice.getVisibility());
		View row = answers.list.getChildAt(0);
		assertEquals("多喝温水", ((TextView) row.findViewById(R.id.answerText)).getText().toString());
		// Clicking the row starts the detail screen with the question id and title taken from the
		// kept row.
		answers.list.performItemClick(row, 0, 0);
		Intent intent = shadowOf(answers).getNextStartedActivity();
		assertEquals("7", intent.getStringExtra("questionid"));
		assertEquals("宝宝咳嗽怎么办", intent.getStringExtra("question"));
	}
}
