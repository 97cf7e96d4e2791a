package com.evtenix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.evtenix.android.R;
import com.evtenix.android.TestSupport;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** J26 parent lessons: from the side menu, the types, a type's lessons, a lesson's page in the WebView. */
@RunWith(RobolectricTestRunner.class)
public class ParentLessonTest {

	@Test
	public void lessonOpensItsPageInTheWebView() {
		String base = TestSupport.startServer();
		MainActivity main = TestSupport.login("parent1", "123456");
		main.findViewById(R.id.parents_class_main_rl).performClick();
		TestSupport.waitUntil(() -> main.findViewById(R.id.list_view) != null);
		ListView types = (ListView) main.findViewById(R.id.list_view);
		TestSupport.waitUntil(() -> types.getAdapter() != null && Screens.text(types, "习惯培养") != null);
		assertEquals(1 + StubServer.store().lessonTypes.size(), types.getAdapter().getCount());
		shadowOf(types).performItemClick(1); // 0 is the header picture
		ContainerActivity lessons = Screens.follow(main);
		ListView list = (ListView) lessons.findViewById(R.id.list_view);
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertNotNull(Screens.text(list, StubServer.store().lessons.get(2).name));
		shadowOf(list).performItemClick(1);
		ContainerActivity detail = Screens.follow(lessons);
		WebView web = (WebView) detail.findViewById(R.id.webview);
		assertEquals(base + "/media/lesson3.html", shadowOf(web).getLastLoadedUrl());
	}
}
