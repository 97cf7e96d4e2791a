/*
 * Exercises the baby-online screens against the stub server: a category list loaded 10 at a time
 * and paged on scroll, a category's videos, and a video opened through ACTION_VIEW. Paging is set
 * off by handing the list's scroll listener an idle event once the last row shows. The second test
 * adds videos to the store under the stub's lock, so a category spans two pages, and checks pages
 * asked for offline.
 */
package com.evtenix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evtenix.android.R;
import com.evtenix.android.TestSupport;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.bean.BabyOnlineBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.Store;
import server.StubServer;

/** Baby online: categories with paging, a category's videos, a video played by ACTION_VIEW. */
@RunWith(RobolectricTestRunner.class)
public class BabyOnlineTest {

	@Test
	public void categoriesPageToTheSecondPageAndAVideoOpensItsUrl() {
		String base = TestSupport.startServer();
		MainActivity main = TestSupport.login("parent1", "123456");
		main.findViewById(R.id.bady_online_main_rl).performClick();
		TestSupport.waitUntil(() -> main.findViewById(R.id.list_view) != null);
		ListView types = (ListView) main.findViewById(R.id.list_view);
		// The first page holds 10 of the 12 seeded categories.
		TestSupport.waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 10);

		// scrolled to the last row and stopped: the list loads page 2 (12 categories in all)
		types.setSelection(9);
		TestSupport.waitUntil(() -> types.getLastVisiblePosition() == 9);
		// Reads AbsListView's private mOnScrollListener by reflection and calls it directly with
		// SCROLL_STATE_IDLE, as a scroll coming to rest would.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(types, "mOnScrollListener");
		scroll.onScrollStateChanged(types, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitUntil(() -> types.getAdapter().getCount() == 12);
		// The 12th item matches the store's 12th category, so page 2 is appended after page 1 in
		// store order.
		assertEquals(StubServer.store().movieTypes.get(11).name, ((BabyOnlineBean.BabyOnlineSubBean) types.getAdapter().getItem(11)).typeName);

		types.setSelection(0);
		TestSupport.waitUntil(() -> Screens.text(types, "儿歌") != null);
		shadowOf(types).performItemClick(0);
		ContainerActivity videos = Screens.follow(main);
		ListView list = (ListView) videos.findViewById(R.id.list_view);
		TestSupport.waitUntil(() -> list.getAdapter() != null && Screens.text(list, "两只老虎") != null);
		// The first category has 2 videos. Item 1's relative media path is resolved against the
		// server base for the ACTION_VIEW data.
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(base + "/media/clip.mp4", play.getDataString());
	}

	@Test
	public void aPageAskedForOfflineComesOnTheNextScrollAndAnotherCategoryHasNoCache() {
		TestSupport.startServer();
		// The store is changed under the stub's lock so the server thread never reads the list
		// mid-update.
		synchronized (StubServer.lock()) {
			// Nine more videos in category "1" join its 2 seeded ones, making 11: one more than a
			// page of 10.
			for (int i = 0; i < 9; i++) {
				Store.Item m = new Store.Item();
				m.id = "m" + i;
				m.typeId = "1";
				m.name = "儿歌" + i;
				m.url = "media/clip.mp4";
				StubServer.store().movies.add(m);
			}
		}
		MainActivity main = TestSupport.login("parent1", "123456");
		main.findViewById(R.id.bady_online_main_rl).performClick();
		TestSupport.waitUntil(() -> main.findViewById(R.id.list_view) != null);
		ListView types = (ListView) main.findViewById(R.id.list_view);
		TestSupport.waitUntil(() -> types.getAdapter() != null && types.getCount() == 10);
		Screens.loadMoreOfflineThenOnline(types, 12);

		shadowOf(types).performItemClick(0);
		ListView videos = (ListView) Screens.follow(main).findViewById(R.id.list_view);
		TestSupport.waitUntil(() -> videos.getAdapter() != null && videos.getCount() == 10);
		Screens.loadMoreOfflineThenOnline(videos, 11);

		// offline, the second category has nothing cached: the error view, not the first category's videos
		Screens.network(false);
		shadowOf(types).performItemClick(1);
		ContainerActivity other = Screens.follow(main);
		assertEquals(View.VISIBLE, other.findViewById(R.id.load_error).getVisibility());
		// No adapter is set, so nothing is shown from the other category's data.
		assertNull(((ListView) other.findViewById(R.id.list_view)).getAdapter());
	}
}
