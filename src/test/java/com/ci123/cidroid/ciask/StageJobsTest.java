/*
 * Robolectric tests of the first-run stage choice and the pregnancy and baby settings screens.
 * Each choice stores categoryofset and related dates in prefs and either opens the main screen,
 * opens a settings screen or just finishes. Dates are entered by turning the year, month and day
 * wheels; invalid dates are refused with a toast and leave the category unset. After a save, the
 * stage screen that was started first is also finishing.
 */
package com.ci123.cidroid.ciask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ci123.cidroid.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.junit.Test;

/** Stage selection and the pregnancy and baby settings, as a new user meets them. */
public class StageJobsTest extends JobTestBase {
	/**
	 * Formats dates the way the app stores due and babybirthday in prefs.
	 */
	SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Reads and consumes the next started activity, returning its class name, or null when none
	 * was started.
	 */
	String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/**
	 * Works on a clone, so the caller's calendar is never moved.
	 */
	static Calendar plusDays(Calendar from, int days) {
		Calendar day = (Calendar) from.clone();
		day.add(Calendar.DATE, days);
		return day;
	}

	/** Turns the year, month and day wheels to the date; the year wheel opened on the year opened. */
	void turnTo(Activity screen, Calendar opened, Calendar date) {
		((WheelView) screen.findViewById(R.id.year)).setCurrentItem(date.get(Calendar.YEAR) - opened.get(Calendar.YEAR) + 10);
		((WheelView) screen.findViewById(R.id.month)).setCurrentItem(date.get(Calendar.MONTH));
		((WheelView) screen.findViewById(R.id.day)).setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
	}

	@Test
	public void stageSelectionStoresPreparingAndOtherAndOpensTheOtherSettings() throws Exception {
		// Preparing stores category 1, clears firstLaunch, opens the main screen and finishes;
		// other stores 4, opens nothing and finishes.
		final CiSet first = start(CiSet.class);
		first.findViewById(R.id.periodsettingprepare).performClick();
		assertEquals(1, prefs().getInt("categoryofset", 0));
		assertFalse(prefs().getBoolean("firstLaunch", true));
		assertEquals(CiMain.class.getName(), next(first));
		assertTrue(first.isFinishing());

		CiSet later = start(CiSet.class);
		later.findViewById(R.id.periodsettingother).performClick();
		assertEquals(4, prefs().getInt("categoryofset", 0));
		assertNull(next(later));
		assertTrue(later.isFinishing());

		final CiSet pregnant = start(CiSet.class);
		pregnant.findViewById(R.id.periodsettingpregnant).performClick();
		// The pregnant and baby choices start their settings screens only later, hence the wait;
		// neither changes the stored category, which is still 4.
		waitUntil(() -> shadowOf(pregnant).peekNextStartedActivity() != null);
		assertEquals(CiSettingOfPregnant.class.getName(), next(pregnant));
		final CiSet baby = start(CiSet.class);
		baby.findViewById(R.id.periodsettinghasbaby).performClick();
		waitUntil(() -> shadowOf(baby).peekNextStartedActivity() != null);
		assertEquals(CiSettingOfHasbaby.class.getName(), next(baby));
		assertEquals(4, prefs().getInt("categoryofset", 0));
	}

	@Test
	public void pregnancySettingRefusesADueDateOutOfRangeAndStoresTheLastPeriodPlus280Days() {
		CiSet set = start(CiSet.class);
		CiSettingOfPregnant screen = start(CiSettingOfPregnant.class);
		Calendar today = Calendar.getInstance();
		// With no due date stored, the screen shows today.
		assertEquals("您的预产期为:" + day.format(today.getTime()), QuestionJobsTest.text(screen, R.id.currentstate));
		// A due date 281 days ahead is refused, and the category stays unset.
		turnTo(screen, today, plusDays(today, 281));
		screen.findViewById(R.id.submit).performClick();
		assertEquals("请输入正确的预产期时间", toast());
		assertEquals(0, prefs().getInt("categoryofset", 0));

		// In the second mode the wheels give the last period, so 30 days ago plus 280 is stored as
		// the due date, with category 2; the main screen opens and the stage screen started first
		// finishes too.
		screen.findViewById(R.id.setpregnant_secondnotselected).performClick();
		Calendar lastPeriod = plusDays(today, -30);
		turnTo(screen, today, lastPeriod);
		screen.findViewById(R.id.submit).performClick();
		assertEquals(day.format(plusDays(lastPeriod, 280).getTime()), prefs().getString("due", null));
		assertEquals(2, prefs().getInt("categoryofset", 0));
		assertEquals(CiMain.class.getName(), next(screen));
		assertTrue(set.isFinishing());
	}

	@Test
	public void switchingThePregnancyModeTakesTheDateOnTheWheelsInTheNewMode() {
		start(CiSet.class);
		CiSettingOfPregnant screen = start(CiSettingOfPregnant.class);
		Calendar today = Calendar.getInstance();
		// The wheels stay on 30 days ago across mode switches: read as a due date it is refused,
		// and read as the last period it stores a due date 250 days ahead.
		turnTo(screen, today, plusDays(today, -30));
		screen.findViewById(R.id.setpregnant_secondnotselected).performClick();
		screen.findViewById(R.id.setpregnant_firstnotselected).performClick();
		screen.findViewById(R.id.submit).performClick();
		assertEquals("请输入正确的预产期时间", toast());

		screen.findViewById(R.id.setpregnant_secondnotselected).performClick();
		screen.findViewById(R.id.submit).performClick();
		assertEquals(day.format(plusDays(today, 250).getTime()), prefs().getString("due", null));
	}

	@Test
	public void theDayWheelsKeepToTheDaysOfTheMonthTurnedTo() {
		// Starting from the 31st of January, turning the month to February limits the day to the
		// 28th on both screens.
		prefs().edit().putString("due", "2027-01-31").putString("babybirthday", "2025-01-31").commit();
		CiSettingOfPregnant pregnant = start(CiSettingOfPregnant.class);
		((WheelView) pregnant.findViewById(R.id.month)).setCurrentItem(1);
		assertEquals("您的预产期为:2027-02-28", QuestionJobsTest.text(pregnant, R.id.currentstate));

		CiSettingOfHasbaby baby = start(CiSettingOfHasbaby.class);
		baby.findViewById(R.id.setofbabaybirthday).performClick();
		((WheelView) baby.findViewById(R.id.month)).setCurrentItem(1);
		assertEquals("2025-02-28", QuestionJobsTest.text(baby, R.id.babaybirthday));
	}

	@Test
	public void babySettingRefusesABirthdayAfterTodayAndStoresBirthdayAndSex() {
		CiSet set = start(CiSet.class);
		CiSettingOfHasbaby screen = start(CiSettingOfHasbaby.class);
		Calendar today = Calendar.getInstance();
		screen.findViewById(R.id.setofbabaybirthday).performClick();
		// A birthday of tomorrow is refused and the category stays unset.
		turnTo(screen, today, plusDays(today, 1));
		screen.findViewById(R.id.submit).performClick();
		assertEquals("请输入正确的宝宝生日", toast());
		assertEquals(0, prefs().getInt("categoryofset", 0));

		// A birthday 400 days ago, with sex wheel index 1 (女), stores the birthday, babysex 1 and
		// category 3, then opens the main screen and finishes the stage screen.
		Calendar birthday = plusDays(today, -400);
		turnTo(screen, today, birthday);
		screen.findViewById(R.id.setofbabaysex).performClick();
		((WheelView) screen.findViewById(R.id.sex)).setCurrentItem(1);
		assertEquals("女", QuestionJobsTest.text(screen, R.id.babaysex));
		screen.findViewById(R.id.submit).performClick();
		assertEquals(day.format(birthday.getTime()), prefs().getString("babybirthday", null));
		assertEquals(1, prefs().getInt("babysex", 0));
		assertEquals(3, prefs().getInt("categoryofset", 0));
		assertEquals(CiMain.class.getName(), next(screen));
		assertTrue(set.isFinishing());
	}
}
