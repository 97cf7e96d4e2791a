/*
 * Builds pull-to-refresh list and scroll views inside a plain activity, hangs a listener on them
 * that counts pull-down and pull-up callbacks in two fields, and drives them with synthetic finger
 * drags. Each test then checks how many callbacks each gesture produced under the enabled flags,
 * the has-more-data flag and the refresh-complete state. Counts are per test, since JUnit 4 makes
 * a new instance for each test method, and the loops reset loads themselves before each pass.
 */
package com.evtenix.android.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.evtenix.android.view.pullrefreshview.PullToRefreshBase;
import com.evtenix.android.view.pullrefreshview.PullToRefreshListView;
import com.evtenix.android.view.pullrefreshview.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pull-to-refresh as the feed, the detail page and the chat use it: which gesture calls which callback. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	/**
	 * refreshes counts onPullDownToRefresh calls and loads counts onPullUpToRefresh calls; both
	 * are changed only by the listener attached in listen.
	 */
	private int refreshes, loads;
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private <T extends View> void listen(PullToRefreshBase<T> view) {
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<T>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<T> v) {
				refreshes++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<T> v) {
				loads++;
			}
		});
		// The view must be attached and laid out before a drag can reach it; idling the main
		// looper runs the layout and attach work that setContentView posted.
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PullToRefreshListView list(boolean scrollLoad) {
		PullToRefreshListView view = new PullToRefreshListView(activity, null);
		// Pull-up loading stays off, so in the list tests a load can only come from reaching the
		// end with scroll loading on.
		view.setPullLoadEnabled(false);
		view.setScrollLoadEnabled(scrollLoad);
		List<String> rows = new ArrayList<String>();
		// Forty rows; setSelection(39) in the load test selects the last of them.
		for (int i = 0; i < 40; i++) {
			rows.add("row " + i);
		}
		view.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		listen(view);
		return view;
	}

	/** A finger drag from fromY to toY in ten steps, then lift. */
	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Evenly spaced moves: for a drag from 40 to 400, step 1 is at 76, step 5 at 220 and
			// step 10 at 400.
			float y = fromY + (toY - fromY) * i / 10;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// The lift comes at t+600, 400 ms after the last move at t+200, at the final position.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullDownAtTopRefreshesAndCompleteAllowsTheNextOne() {
		PullToRefreshListView view = list(true);
		drag(view, 40, 400);
		assertEquals(1, refreshes);
		drag(view, 40, 400); // still refreshing: no second call
		assertEquals(1, refreshes);
		view.onPullDownRefreshComplete();
		drag(view, 40, 400);
		assertEquals(2, refreshes);
		drag(view, 40, 60); // too short
		assertEquals(2, refreshes);
		assertEquals(0, loads);
	}

	@Test
	public void reachingTheEndLoadsMoreOnlyWithScrollLoadAndMoreData() {
		// Each pass builds a fresh list, first with scroll loading off and then on, so the same
		// gestures can be compared under both settings.
		for (boolean enabled : new boolean[] { false, true }) {
			loads = 0;
			PullToRefreshListView view = list(enabled);
			ListView lv = view.getRefreshableView();
			drag(view, 400, 100); // scrolls the list, end not reached
			assertEquals(0, loads);
			// Jumps straight to the last row; the drag that follows is what must trigger the
			// end-of-list load.
			lv.setSelection(39); // the last row
			shadowOf(Looper.getMainLooper()).idle();
			drag(view, 400, 100);
			assertEquals(enabled ? 1 : 0, loads);
			if (enabled) {
				view.onPullUpRefreshComplete();
				// After the load completes, no more data is flagged, so the next drag at the end
				// must not raise loads past 1.
				view.setHasMoreData(false);
				drag(view, 400, 100);
				assertEquals(1, loads);
			}
		}
		assertEquals(0, refreshes);
	}

	@Test
	public void pullUpAtTheEndOfTheScrollViewLoadsMoreOnlyWhenEnabled() {
		for (boolean enabled : new boolean[] { false, true }) {
			loads = 0;
			PullToRefreshScrollView view = new PullToRefreshScrollView(activity, null);
			ScrollView sv = view.getRefreshableView();
			// A 3000-px-tall child gives the scroll view something to scroll, so that scrollTo
			// below can put it at its bottom edge.
			sv.addView(new View(activity), new ScrollView.LayoutParams(100, 3000));
			view.setPullLoadEnabled(enabled);
			listen(view);
			sv.scrollTo(0, 3000);
			// An upward drag from 400 to 40 at the bottom is a pull-up, counted only when
			// setPullLoadEnabled was true for this pass.
			drag(view, 400, 40);
			assertEquals(enabled ? 1 : 0, loads);
		}
		assertEquals(0, refreshes);
	}
}
