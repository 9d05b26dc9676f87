/*
 * Robolectric tests of the home list: its first page of ten, reloading by pulling down, appending
 * by pulling up until a toast says all is loaded, recovery after a failed first load, and the
 * sliding menu whose categories reload the list. Questions are seeded on the server with ask
 * before the screen starts, then waitUntil polls the ListView's count while loads complete off the
 * test thread. The menu is driven both by the toolbar button and by drags whose result is read
 * from slidingMenu's whichScreen flag and scroll position.
 */
package com.ci123.cidroid.ciask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ci123.cidroid.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The home list, its paging, and the menu's categories. */
public class MainListJobsTest extends JobTestBase {

	/**
	 * Builds a fresh row from the adapter instead of reading a laid-out child, so any position
	 * works whether or not it is on screen; other test classes reuse it.
	 */
	static String title(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.question)).getText().toString();
	}

	@Test
	public void homeListLoadsPageOneReloadsOnPullDownAndAppendsOnPullUpUntilAllIsLoaded() throws Exception {
		for (int i = 1; i <= 12; i++) {
			ask("other", "1", "-500", "问题" + i);
		}
		stage(1);
		final CiMain main = start(CiMain.class);
		final ListView list = main.actualListView;
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 10);
		// Newest first: of twelve questions, number 12 heads the first page of ten.
		assertEquals("问题12", title(list, 0));
		assertEquals("备孕中", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.period)).getText().toString());

		ask("other", "1", "-500", "问题13");
		// Passing false pulls down, which reloads page one; the new question moves to the top
		// while the count stays at ten.
		pull(main, list, false);
		waitUntil(() -> "问题13".equals(title(list, 0)));
		assertEquals(10, list.getCount());

		pull(main, list, true);
		Thread.sleep(500);
		assertEquals(10, main.arraylist.size()); // the page is added on the UI thread
		// Thirteen is the ten already shown plus the three left; a further pull up finds nothing
		// more, so only the toast appears and the count stays at 13.
		waitUntil(() -> list.getCount() == 13);
		assertEquals("问题1", title(list, 12));
		pull(main, list, true);
		waitUntil(() -> "数据已全部加载完".equals(toast()));
		assertEquals(13, list.getCount());
	}

	@Test
	public void aFailedFirstPageLeavesAnEmptyListThatAPullDownFills() throws Exception {
		stage(1);
		// With the server down the first load fails, yet an adapter is still set, over an empty
		// list.
		serverDown(true);
		final CiMain main = start(CiMain.class);
		waitUntil(() -> main.adapter != null);
		assertEquals(0, main.actualListView.getCount());
		serverDown(false);
		ask("other", "1", "-500", "问题1");
		pull(main, main.actualListView, false);
		waitUntil(() -> main.actualListView.getCount() == 1);
	}

	@Test
	public void menuOpensFromTheToolbarOrADragAndItsCategoriesReloadTheList() throws Exception {
		// Twelve pregnancy questions with period 2 and one preparing question with period 1, so
		// the category filter can be checked by what it leaves out.
		for (int i = 1; i <= 12; i++) {
			ask("other", "2", "-100", "怀孕问题" + i);
		}
		ask("other", "1", "-500", "备孕问题");
		stage(1);
		final CiMain main = start(CiMain.class);
		final ListView list = main.actualListView;
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 10);

		main.findViewById(R.id.toolbarbuttonthree).performClick();
		assertTrue(main.slidingMenu.whichScreen);
		// While the menu is open the toolbar button stops taking clicks.
		assertFalse(main.findViewById(R.id.toolbarbuttonthree).isClickable());
		main.findViewById(R.id.pregnancy).performClick();
		assertFalse(main.slidingMenu.whichScreen);
		assertEquals("怀孕期", main.toolbar_text.getText().toString());
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 10);
		// The category's first page holds ten; one pull up brings the last two, and twelve
		// distinct titles without the preparing question show that the list holds only that
		// category.
		pull(main, list, true);
		waitUntil(() -> list.getCount() == 12);
		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < 12; i++) {
			titles.add(title(list, i));
		}
		assertEquals(12, titles.size());
		assertFalse(titles.contains("备孕问题"));

		int width = main.slidingMenu.getWidth();
		// A drag from near the right edge to the left opens the menu, scrolled to leftslideWidth;
		// a drag that starts and ends at the same point near the left edge closes it, back to
		// scroll 0.
		drag(main, width - 5, 200, 5, 200);
		assertTrue(main.slidingMenu.whichScreen);
		assertEquals(main.leftslideWidth, main.slidingMenu.getScrollX());
		drag(main, 5, 200, 5, 200);
		assertFalse(main.slidingMenu.whichScreen);
		assertEquals(0, main.slidingMenu.getScrollX());
		drag(main, width - 5, 200, 5, 200);
		// Choosing my questions closes the menu and swaps the right pane, showing mainrightslide2
		// and hiding mainrightslide.
		main.findViewById(R.id.myquestion).performClick();
		assertFalse(main.slidingMenu.whichScreen);
		assertEquals(View.VISIBLE, main.findViewById(R.id.mainrightslide2).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mainrightslide).getVisibility());
	}
}
