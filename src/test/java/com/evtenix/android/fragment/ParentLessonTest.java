/*
 * Checks the parent-lesson screens against the stub server's store: the type list, one type's
 * lesson list, and the WebView page a lesson opens. The first test walks the whole path from
 * MainActivity's side menu. The others open the type or lesson fragments directly through
 * Screens.open, and lessons(typeId) passes the type as lessonTypeId. They cover a page asked for
 * while offline, the offline cache kept per type, and empty or null replies that end on the error
 * view.
 */
package com.evtenix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.evtenix.android.R;
import com.evtenix.android.TestSupport;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;
import server.StubServer;

/** Parent lessons: from the side menu, the types, a type's lessons, a lesson's page in the WebView. */
@RunWith(RobolectricTestRunner.class)
public class ParentLessonTest {

	@Test
	public void lessonOpensItsPageInTheWebView() {
		// startServer returns the server's base URL, which the page URL is checked against.
		String base = TestSupport.startServer();
		MainActivity main = TestSupport.login("parent1", "123456");
		main.findViewById(R.id.parents_class_main_rl).performClick();
		TestSupport.waitUntil(() -> main.findViewById(R.id.list_view) != null);
		ListView types = (ListView) main.findViewById(R.id.list_view);
		TestSupport.waitUntil(() -> types.getAdapter() != null && Screens.text(types, "习惯培养") != null);
		// One row more than the store's types, for the header picture.
		assertEquals(1 + StubServer.store().lessonTypes.size(), types.getAdapter().getCount());
		shadowOf(types).performItemClick(1); // 0 is the header picture
		ContainerActivity lessons = Screens.follow(main);
		ListView list = (ListView) lessons.findViewById(R.id.list_view);
		// The first type holds two lessons, store entry 2 among them.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertNotNull(Screens.text(list, StubServer.store().lessons.get(2).name));
		shadowOf(list).performItemClick(1);
		ContainerActivity detail = Screens.follow(lessons);
		WebView web = (WebView) detail.findViewById(R.id.webview);
		// The loaded page is the base URL joined with the lesson's relative url.
		assertEquals(base + "/media/lesson3.html", shadowOf(web).getLastLoadedUrl());
	}

	private static Store.Item item(String id, String typeId) {
		// Types are added with a null typeId and lessons with type 1; every entry points at the
		// same page.
		Store.Item x = new Store.Item();
		x.id = id;
		x.typeId = typeId;
		x.name = "课" + id;
		x.url = "media/lesson3.html";
		return x;
	}

	private static ContainerActivity lessons(String typeId) {
		Bundle b = new Bundle();
		b.putString("lessonTypeId", typeId);
		return Screens.open(ParentLessonFragment.class, b);
	}

	@Test
	public void aPageAskedForOfflineComesOnTheNextScroll() {
		TestSupport.startServer();
		// The additions hold the server's lock because the server reads these lists on its own
		// thread.
		synchronized (StubServer.lock()) {
			for (int i = 0; i < 9; i++) {
				StubServer.store().lessonTypes.add(item("t" + i, null));
				StubServer.store().lessons.add(item("l" + i, "1"));
			}
		}
		ListView types = (ListView) Screens.open(ParentLessonTypeFragment.class, null).findViewById(R.id.list_view);
		// Lists load ten per page: after nine more types are added, the first page shows the
		// header and ten types, and the full list reaches 13 rows.
		TestSupport.waitUntil(() -> types.getAdapter() != null && types.getCount() == 11); // the header and 10 types
		Screens.loadMoreOfflineThenOnline(types, 13);
		ListView list = (ListView) lessons("1").findViewById(R.id.list_view);
		// Type 1 now holds eleven lessons: ten on the first page, and eleven once the next page
		// arrives.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getCount() == 10);
		Screens.loadMoreOfflineThenOnline(list, 11);
	}

	@Test
	public void offlineATypeShowsItsOwnCachedLessonsOnly() {
		TestSupport.startServer();
		ListView online = (ListView) lessons("1").findViewById(R.id.list_view);
		TestSupport.waitUntil(() -> online.getAdapter() != null && online.getCount() == 2);
		// The network is cut after type 1 loaded online.
		Screens.network(false);
		// Type 1 is shown again from its cache with the same two lessons.
		assertEquals(2, ((ListView) lessons("1").findViewById(R.id.list_view)).getCount());
		ContainerActivity other = lessons("2");
		// Type 2 was never loaded, so offline it gets no adapter and shows the error view.
		assertNull(((ListView) other.findViewById(R.id.list_view)).getAdapter());
		assertEquals(View.VISIBLE, other.findViewById(R.id.load_error).getVisibility());
	}

	@Test
	public void anEmptyReplyOrANullListShowsTheErrorView() {
		TestSupport.startServer();
		// An empty body for the types and a null list field for the lessons must both count as a
		// failed load.
		StubServer.answer("plesson/ParentLessonType.action", "");
		StubServer.answer("plesson/ParentLesson.action", "{\"list\":null}");
		ContainerActivity types = Screens.open(ParentLessonTypeFragment.class, null);
		ContainerActivity list = lessons("1");
		TestSupport.waitUntil(() -> types.findViewById(R.id.load_error).getVisibility() == View.VISIBLE
				&& list.findViewById(R.id.load_error).getVisibility() == View.VISIBLE);
	}
}
