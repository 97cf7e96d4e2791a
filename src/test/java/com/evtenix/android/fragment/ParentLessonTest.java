package com.evtenix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;

import com.evtenix.android.R;
import com.evtenix.android.TestSupport;
import com.evtenix.android.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** J26 parent lessons: a type's lessons, a lesson's page in the WebView. */
@RunWith(RobolectricTestRunner.class)
public class ParentLessonTest {

	@Test
	public void lessonOpensItsPageInTheWebView() {
		String base = TestSupport.startServer();
		Bundle b = new Bundle();
		b.putString("lessonTypeId", "1");
		ContainerActivity lessons = Screens.open(ParentLessonFragment.class, b);
		ListView list = (ListView) lessons.findViewById(R.id.list_view);
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertNotNull(Screens.text(list, StubServer.store().lessons.get(2).name));
		shadowOf(list).performItemClick(1);
		ContainerActivity detail = Screens.follow(lessons);
		WebView web = (WebView) detail.findViewById(R.id.webview);
		assertEquals(base + "/media/lesson3.html", shadowOf(web).getLastLoadedUrl());
	}
}
