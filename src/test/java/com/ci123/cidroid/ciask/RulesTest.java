/*
 * Robolectric tests of the rules the other jobs depend on: how each stage turns stored dates into
 * a toBirthday day count and how a count becomes a label, how a passed due date is shown, which
 * server replies the list parsers reject, how times read relative to now, and that a question sent
 * with a mismatched token is not stored. Stage and dates are written to prefs before each Utility
 * call reads them.
 */
package com.ci123.cidroid.ciask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ci123.cidroid.ApplicationEx;
import com.ci123.cidroid.DateUtil;
import com.ci123.cidroid.Utility;

import java.util.Date;

import org.junit.Test;

/** The rules the jobs rest on: stages and periods, replies the lists can't read, times, tokens. */
public class RulesTest extends JobTestBase {

	@Test
	public void eachStageGivesItsToBirthdayAndEachToBirthdayItsLabel() {
		// Stages 1 and 4 give the fixed counts -500 and -1000; stage 2 counts the days until the
		// due date as negative (10 days ahead gives -10), and stage 3 counts the days since birth
		// as positive.
		stage(1);
		assertEquals("-500", Utility.countPeriod(prefs()));
		stage(2);
		prefs().edit().putString("due", UserPanelJobsTest.daysFromToday(10)).commit();
		assertEquals("-10", Utility.countPeriod(prefs()));
		stage(3);
		prefs().edit().putString("babybirthday", UserPanelJobsTest.daysFromToday(-10)).commit();
		assertEquals("10", Utility.countPeriod(prefs()));
		stage(4);
		assertEquals("-1000", Utility.countPeriod(prefs()));

		// -280 is week 0 of pregnancy and -10 is 270 days later, week 38; 100 days is 3 months and
		// 400 days is 1 year 1 month.
		assertEquals("备孕中", Utility.doPeriod(-500));
		assertEquals("其他", Utility.doPeriod(-1000));
		assertEquals("怀孕0周", Utility.doPeriod(-280));
		assertEquals("怀孕38周", Utility.doPeriod(-10));
		assertEquals("宝宝10天", Utility.doPeriod(10));
		assertEquals("宝宝3个月", Utility.doPeriod(100));
		assertEquals("宝宝1岁1个月", Utility.doPeriod(400));
	}

	@Test
	public void aDueDateThatHasPassedShowsTheBabyIsBorn() {
		stage(2);
		prefs().edit().putString("due", UserPanelJobsTest.daysFromToday(-1)).commit();
		assertEquals("恭喜您生宝宝了", start(CiMain.class).myanswerbabyinformation.getText().toString());
	}

	@Test
	public void aReplyThatIsNoListGivesNoRows() {
		// A null reply, an HTML error page, an object, and an empty array for the details parser
		// all give null rather than an empty list; a numeric id comes back as the string "7".
		assertNull(Utility.AnalyticalJSON(null, ApplicationEx.HOME_LIST));
		assertNull(Utility.AnalyticalJSON("<html>502</html>", ApplicationEx.HOME_LIST));
		assertNull(Utility.AnalyticalJSON("{}", ApplicationEx.HOME_LIST));
		assertNull(Utility.AnalyticalQuestionJSON("[]", ApplicationEx.DETAILS_LIST));
		assertEquals("7", Utility.AnalyticalJSON("[{\"questionid\":7}]", ApplicationEx.HOME_LIST).get(0).get("questionid"));
	}

	@Test
	public void timesShowHowLongAgoWithinADayElseTheDate() {
		long now = System.currentTimeMillis();
		// Under a minute shows 刚刚, then minutes and hours; at 48 hours the plain date is shown.
		assertEquals("刚刚", DateUtil.getDateTextForHuman(new Date(now - 30 * 1000)));
		assertEquals("5分钟前", DateUtil.getDateTextForHuman(new Date(now - 5 * 60 * 1000)));
		assertEquals("3小时前", DateUtil.getDateTextForHuman(new Date(now - 3 * 3600 * 1000)));
		assertEquals(UserPanelJobsTest.daysFromToday(-2), DateUtil.getDateTextForHuman(new Date(now - 48 * 3600 * 1000)));
	}

	@Test
	public void aQuestionWithAWrongTokenIsNotStored() throws Exception {
		// The token is hashed over a title other than the one sent, so the server stores nothing.
		post("ask_question.php", "userid", "me", "period", "1", "toBirthday", "-500", "title", "宝宝发烧怎么办", "token",
				md5("me,别的问题,YOUR_TOKEN_SALT"));
		synchronized (server) {
			assertEquals(0, server.questions.size());
		}
	}
}
