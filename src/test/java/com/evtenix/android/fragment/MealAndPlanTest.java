/*
 * Walks teacher1 from the home page into the weekly meal and teaching-plan screens, then into
 * Monday's detail, and compares what is shown with the stub server's store. openMonday serves both
 * content tests: it reads the current week number from the week screen's label, checks that the
 * pager sits on that index, and taps Monday's cell. The failure test instead opens all three
 * fragments directly, with null answers for the week-list and meal-list endpoints, and waits until
 * each shows its error view.
 */
package com.evtenix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenix.android.R;
import com.evtenix.android.TestSupport;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;
import server.StubServer;

/** Weekly meals and teaching plans: the week's days, then one day's detail. */
@RunWith(RobolectricTestRunner.class)
public class MealAndPlanTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/** From the home page's button, the week screen on the current week's page; taps Monday; returns the detail and the week. */
	private static ContainerActivity openMonday(int homeButton, int[] week) {
		MainActivity main = TestSupport.login("teacher1", "123456");
		HomeSterileFragmentTest.openHome(main);
		main.findViewById(homeButton).performClick();
		// Screens.follow builds the screen that the last click started.
		ContainerActivity weeks = Screens.follow(main);
		TextView weekView = (TextView) weeks.findViewById(R.id.week_view);
		// Both the week label and the day cells fill in asynchronously, so the wait covers both
		// before anything is read.
		TestSupport.waitUntil(() -> weekView.getText().length() > 0 && Screens.text(Screens.root(weeks), "星期一") != null);
		// Strips every non-digit from the label, so 第3周 gives 3; the number goes back through
		// week[0] because the method returns the detail screen.
		week[0] = Integer.parseInt(weekView.getText().toString().replaceAll("\\D", ""));
		assertNotNull(Screens.text(Screens.root(weeks), "星期五"));
		assertEquals(week[0], ((ViewPager) weeks.findViewById(R.id.ll_viewpage)).getCurrentItem());
		((View) Screens.text(Screens.root(weeks), "星期一").getParent()).performClick();
		// The click lands on the Monday label's parent, the cell itself, and the detail screen
		// that click opens is returned.
		return Screens.follow(weeks);
	}

	@Test
	public void mealWeekShowsItsDaysAndADayItsMeals() {
		int[] week = new int[1];
		ContainerActivity detail = openMonday(R.id.tv_food, week);
		TestSupport.waitUntil(() -> detail.findViewById(R.id.l3) != null);
		LinearLayout rows = (LinearLayout) detail.findViewById(R.id.l3);
		assertNotNull(Screens.text(Screens.root(detail), "第" + week[0] + "周"));
		// The expected lists are picked at index (week − 1) × 5 modulo the number of lists; for
		// week 3 with four lists that is (2 × 5) % 4 = 2.
		List<Store.Meal> meals = StubServer.store().meals.get((week[0] - 1) * 5 % StubServer.store().meals.size());
		int shown = 0;
		for (Store.Meal m : meals) {
			// A meal with no value gets no row, so its label must be absent.
			if (m.value == null) {
				assertNull(Screens.text(rows, m.type + ":"));
				continue;
			}
			// Shown rows are matched in order, indexed only by the meals that have a value.
			TextView type = (TextView) rows.getChildAt(shown++).findViewById(R.id.tv1);
			assertEquals(m.type + ":", type.getText().toString());
			assertEquals(m.value, ((TextView) ((LinearLayout) type.getParent()).findViewById(R.id.tv2)).getText().toString());
		}
		// No rows beyond those matched.
		assertEquals(shown, rows.getChildCount());
	}

	@Test
	public void planDayShowsItsMorningAndAfternoonRows() {
		ContainerActivity detail = openMonday(R.id.tv_edu, new int[1]);
		TestSupport.waitUntil(() -> detail.findViewById(R.id.l3) != null);
		LinearLayout am = (LinearLayout) detail.findViewById(R.id.l3);
		LinearLayout pm = (LinearLayout) detail.findViewById(R.id.l7);
		// Monday's plan holds two morning rows and one afternoon row.
		assertEquals(2, am.getChildCount());
		assertEquals(1, pm.getChildCount());
		assertNotNull(Screens.text(am, "08:30~09:00"));
		assertNotNull(Screens.text(pm, "14:30~15:00"));
	}

	private static boolean failed(Activity a) {
		// Counts as failed only when the error view is visible and the loading view is fully gone.
		return a.findViewById(R.id.load_error).getVisibility() == View.VISIBLE && a.findViewById(R.id.loading).getVisibility() == View.GONE;
	}

	@Test
	public void aFailedWeekOrDayLoadShowsTheErrorView() {
		StubServer.answer("homeland/WeekList.action", null);
		StubServer.answer("homeland/MealList.action", null);
		ContainerActivity meals = Screens.open(MealListFragment.class, null);
		ContainerActivity plans = Screens.open(TeachPlanFragment.class, null);
		Bundle day = new Bundle();
		// The detail screen takes tag, week and coloum as string arguments, spelled as here.
		day.putString("tag", "1");
		day.putString("week", "1");
		day.putString("coloum", "1");
		ContainerActivity detail = Screens.open(MealOrPlanDetailFragment.class, day);
		// The three screens load independently, so the wait holds until all three have failed.
		TestSupport.waitUntil(() -> failed(meals) && failed(plans) && failed(detail));
	}
}
