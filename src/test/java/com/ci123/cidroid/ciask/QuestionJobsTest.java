/*
 * Robolectric tests of a question's detail screen, answering it, asking a new question from the
 * main screen, and voice input on the ask screen. Questions and answers are seeded on the server
 * with ask and answer. Screens are reached either through the intents that clicks record or by
 * starting them directly, and results are passed back by hand. Assertions check the toasts, the
 * visible counts, the server's recorded posts under its lock and the rows kept in CloudAdb.
 */
package com.ci123.cidroid.ciask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ci123.cidroid.ApplicationEx;
import com.ci123.cidroid.CloudAdb;
import com.ci123.cidroid.R;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** A question's details, answering, asking and voice input. */
public class QuestionJobsTest extends JobTestBase {

	/**
	 * Sets stage 1, waits until the home list holds exactly one row, clicks it and starts the
	 * detail screen from the intent the click recorded; callers must have asked exactly one
	 * question beforehand.
	 */
	CiDetailsOfQuestion openFirstRow() throws Exception {
		stage(1);
		final CiMain main = start(CiMain.class);
		waitUntil(() -> main.actualListView.getCount() == 1);
		main.actualListView.performItemClick(main.actualListView.getChildAt(0), 0, 0);
		return start(CiDetailsOfQuestion.class, shadowOf(main).getNextStartedActivity());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void tappingARowShowsTheQuestionItsAnswersAndTheirCount() throws Exception {
		String id = ask("other", "1", "-500", "备孕吃什么好");
		answer("a1", id, "多吃蔬菜");
		answer("a2", id, "补充叶酸");
		final CiDetailsOfQuestion detail = openFirstRow();
		waitUntil(() -> "2个回答".equals(text(detail, R.id.title)));
		assertEquals("备孕吃什么好", ((TextView) detail.listviewhead.findViewById(R.id.question)).getText().toString());
		// Three rows are the question plus two answers; position 1 is the first answer given.
		assertEquals(3, detail.list.getAdapter().getCount());
		View firstAnswer = detail.list.getAdapter().getView(1, null, detail.list);
		assertEquals("多吃蔬菜", ((TextView) firstAnswer.findViewById(R.id.question)).getText().toString());
	}

	@Test
	public void anAnswerIsRefusedWhenEmptyElseKeptLocallyPostedAndCounted() throws Exception {
		String id = ask("other", "1", "-500", "备孕吃什么好");
		answer("a1", id, "多吃蔬菜");
		final CiDetailsOfQuestion detail = openFirstRow();
		waitUntil(() -> "1个回答".equals(text(detail, R.id.title)));
		// An empty answer is refused with a toast before anything is posted.
		detail.answer.performClick();
		assertEquals("请输入你要回答内容", toast());

		focus(detail, detail.allbottominputbox);
		detail.allbottominputbox.setText("补充叶酸");
		detail.answer.performClick();
		waitUntil(() -> "2个回答".equals(text(detail, R.id.title)));
		assertEquals(3, detail.list.getAdapter().getCount());
		// The server's second answer is the new one, posted with the device IMEI as its author,
		// and the local store keeps its text and question id.
		synchronized (server) {
			assertEquals(ApplicationEx.getIMEI(detail), server.answers.get(1).get("authorid"));
		}
		Cursor kept = new CloudAdb(detail).getFileSet();
		kept.moveToFirst();
		assertEquals("补充叶酸", kept.getString(kept.getColumnIndex("ANSWERTEXT")));
		assertEquals(id, kept.getString(kept.getColumnIndex("QUESTIONID")));
		kept.close();

		// With the server's records cleared, the next answer is refused: the failure toast shows
		// and the title drops to 0 answers.
		synchronized (server) {
			server.questions.clear();
			server.answers.clear();
		}
		detail.allbottominputbox.setText("多喝水");
		detail.answer.performClick();
		waitUntil(() -> "回答失败,请重试".equals(toast()));
		waitUntil(() -> "0个回答".equals(text(detail, R.id.title)));
		// Reopening the same intent waits until the list has an adapter, so that load has finished
		// before the test ends.
		final CiDetailsOfQuestion gone = start(CiDetailsOfQuestion.class, detail.getIntent());
		waitUntil(() -> gone.list.getAdapter() != null);
	}

	@Test
	public void askingRefusesEmptyAndShortQuestionsThenPostsWithTheStageAndReloadsTheList() throws Exception {
		stage(1);
		final CiMain main = start(CiMain.class);
		waitUntil(() -> main.adapter != null);
		// Tapping the bottom box starts the ask screen for a result with request code 178, which
		// is handed back to the main screen at the end.
		main.findViewById(R.id.bottominputbox).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(178, asked.requestCode);
		final CiAskquestion ask = start(CiAskquestion.class, asked.intent);
		focus(ask, ask.askquestion_content);
		ask.sendaskquestion.performClick();
		assertEquals("输入问题不能为空", toast());
		ask.askquestion_content.setText("宝宝发烧");
		// 宝宝发烧 (four characters) is refused as too short, while 备孕要吃叶酸吗 (seven) is accepted.
		ask.sendaskquestion.performClick();
		assertEquals("亲,请具体地描述您的问题~", toast());

		ask.askquestion_content.setText("备孕要吃叶酸吗");
		// A failed send toasts and keeps the screen open; the retry after the server is back
		// finishes it.
		serverDown(true);
		ask.sendaskquestion.performClick();
		waitUntil(() -> "发送失败,请重试".equals(toast()));
		assertFalse(ask.isFinishing());
		serverDown(false);
		ask.sendaskquestion.performClick();
		waitUntil(() -> ask.isFinishing());
		synchronized (server) {
			// Exactly one question is stored, so the failed attempt left nothing, and it carries
			// stage 1's period and toBirthday.
			assertEquals(1, server.questions.size());
			assertEquals("1", server.questions.get(0).get("period"));
			assertEquals("-500", server.questions.get(0).get("toBirthday"));
		}
		// The two screens were started separately, so the result is delivered to main by hand;
		// main then reloads and shows the new question.
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(ask).getResultIntent());
		waitUntil(() -> main.actualListView.getCount() == 1);
		assertEquals("备孕要吃叶酸吗", MainListJobsTest.title(main.actualListView, 0));
	}

	@Test
	public void aQuestionAskedForAToddlerIsListedUnderTheToddlerCategory() throws Exception {
		// Stage 3 with a birthday 400 days ago gives toBirthday "400" and period "4". The question
		// then appears under preschoolperiod and not under infancy.
		Calendar birthday = Calendar.getInstance();
		birthday.add(Calendar.DATE, -400);
		stage(3);
		prefs().edit().putString("babybirthday", new java.text.SimpleDateFormat("yyyy-MM-dd").format(birthday.getTime())).commit();
		final CiAskquestion ask = start(CiAskquestion.class);
		focus(ask, ask.askquestion_content);
		ask.askquestion_content.setText("宝宝不爱吃饭怎么办");
		ask.sendaskquestion.performClick();
		waitUntil(() -> ask.isFinishing());
		synchronized (server) {
			assertEquals("4", server.questions.get(0).get("period"));
			assertEquals("400", server.questions.get(0).get("toBirthday"));
		}
		final CiMain main = start(CiMain.class);
		waitUntil(() -> main.adapter != null);
		main.findViewById(R.id.preschoolperiod).performClick();
		waitUntil(() -> main.actualListView.getVisibility() == View.VISIBLE && main.actualListView.getCount() == 1);
		main.findViewById(R.id.infancy).performClick();
		waitUntil(() -> main.actualListView.getVisibility() == View.VISIBLE && main.actualListView.getCount() == 0);
	}

	@Test
	public void voiceInputInsertsTheRecognisedTextAtTheCursor() {
		CiAskquestion ask = start(CiAskquestion.class);
		View root = ask.findViewById(R.id.keyboardRelativeLayout);
		int bottom = root.getBottom();
		// Shrinking the root's layout by 200 px, as happens when the keyboard takes space, shows
		// the voice button; restoring the full height hides it again.
		root.layout(root.getLeft(), root.getTop(), root.getRight(), bottom - 200);
		assertEquals(View.VISIBLE, ask.askvoice.getVisibility());

		ask.askquestion_content.setText("宝宝怎么办");
		// With the cursor at 2, just after 宝宝, the recognised 发烧了 is inserted before 怎么办; idling
		// the looper runs the insertion that the dialog's button posted.
		ask.askquestion_content.setSelection(2);
		ask.askvoice.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("发烧了");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("宝宝发烧了怎么办", ask.askquestion_content.getText().toString());

		root.layout(root.getLeft(), root.getTop(), root.getRight(), bottom);
		assertEquals(View.INVISIBLE, ask.askvoice.getVisibility());
	}
}
