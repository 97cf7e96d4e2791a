/*
 * Exercises the home page that MainActivity opens from the side menu, backed by the stub server's
 * MainPage.action reply. The static helpers are shared: openHome is also called by the meal and
 * plan tests, post writes a chat message straight to the server over HTTP, text reads one field of
 * a freshly built row, and compose and answer carry the compose flow from the contact picker to
 * ChatActivity. Each test starts its own server and logs in as parent1. The tests check the header
 * and first conversation row, the reload on broadcasts, the failure toast, the removal of the
 * receiver on leaving, and the single-chat intent.
 */
package com.evtenix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenix.android.R;
import com.evtenix.android.TestSupport;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.activity.message.ChatActivity;
import com.evtenix.android.view.pullrefreshview.PullToRefreshListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The home page: header and conversations from MainPage.action, reloaded on the broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class HomeSterileFragmentTest {

	/** Logs in and opens the home page through the side menu; returns its list once filled. */
	public static ListView openHome(MainActivity main) {
		main.findViewById(R.id.home_sterile_rl).performClick();
		// Idles the main looper so the fragment switch queued by the click runs and the list
		// exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.sterile_display)).getRefreshableView();
		// The count must exceed 1 because the tests read the first conversation at position 1, not
		// position 0.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	/** A text message sent to the server the way the chat sends one; returns the new id. */
	public static String post(String fromId, String toId, String message) {
		try {
			// Only the message is URL-encoded, so the ids must need no escaping; names and message
			// type go empty, and flowType is 3.
			URL url = new URL(StubServer.baseUrl() + "/app/PublishHomeLand.servlet?fromId=" + fromId + "&fromName=&toId=" + toId
					+ "&toName=&messageType=&flowType=3&message=" + URLEncoder.encode(message, "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			// The request is a POST, but every parameter travels in the query string and no body
			// is written.
			c.setRequestMethod("POST");
			try (InputStream in = c.getInputStream()) {
				// The whole reply body is read as UTF-8 and returned as the new message's id.
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			// Any I/O failure becomes an AssertionError, so callers need no throws clause and the
			// test fails at once.
			throw new AssertionError(e);
		}
	}

	public static String text(ListView list, int position, int id) {
		// A null convertView gives a row freshly bound to that position; a wrong id or a view that
		// is not a TextView throws.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheSeedConversationAndReloadsOnBroadcast() {
		TestSupport.startServer();
		MainActivity main = TestSupport.login("parent1", "123456");
		ListView list = openHome(main);
		assertEquals("小明", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("班级口号:团结友爱，天天向上", ((TextView) main.findViewById(R.id.tv_class_intro)).getText().toString());
		// Row 1 is the seed conversation with 王老师: two unread messages and its latest text.
		assertEquals("王老师", text(list, 1, R.id.tv_name));
		assertEquals("2", text(list, 1, R.id.tv_unread_message_num));
		assertEquals("小明今天几点午睡？", text(list, 1, R.id.tv_message));

		// User 2 writes to user 11; the broadcast then makes the page reload, so the unread count
		// goes from 2 to 3 and the preview shows the new text.
		post("2", "11", "明天穿运动鞋");
		main.sendBroadcast(new Intent("MESSAGEDATAHOME"));
		TestSupport.waitUntil(() -> "3".equals(text(list, 1, R.id.tv_unread_message_num)));
		assertEquals("明天穿运动鞋", text(list, 1, R.id.tv_message));
	}

	@Test
	public void aFailedOrEmptyLoadIsToldAndLeavingThePageStopsItsUpdates() {
		TestSupport.startServer();
		MainActivity main = TestSupport.login("parent1", "123456");
		// The failed load uses a null answer and the empty load uses an empty string; both must
		// end in the same 加载失败 toast.
		StubServer.answer("homeland/MainPage.action", null);
		main.findViewById(R.id.home_sterile_rl).performClick();
		TestSupport.waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// Clears the recorded toast so the second wait cannot pass on the first failure's toast.
		ShadowToast.reset();
		StubServer.answer("homeland/MainPage.action", "");
		// Besides MESSAGEDATAHOME, this broadcast also reloads the page.
		main.sendBroadcast(new Intent("update_message_num"));
		TestSupport.waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));

		// Moving to the growth mark page leaves home; after the looper runs, no receiver for
		// update_message_num may remain, so the page stops reacting once it is gone.
		main.findViewById(R.id.growth_mark_rl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(main.getApplication()).getReceiversForIntent(new Intent("update_message_num")).isEmpty());
	}

	/** Clicks the compose button; returns the contact picker it opens (ContainerActivity, request 101). */
	public static ContainerActivity compose(MainActivity main) {
		main.findViewById(R.id.home_edit).performClick();
		// The compose button must start the picker for a result under the fragment's request code.
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(HomeSterileFragment.REQUEST_SEND_MSG, picker.requestCode);
		// Robolectric does not launch the picker, so it is built and set up from the captured
		// intent.
		return Robolectric.buildActivity(ContainerActivity.class, picker.intent).setup().get();
	}

	/** Hands the picker's answer back to MainActivity as Android does; returns the chat it then opens. */
	public static Intent answer(MainActivity main, ContainerActivity picker) {
		// The pick must already have finished the picker, with its result code and data set.
		assertTrue(picker.isFinishing());
		// Hands that result to MainActivity's onActivityResult as if the picker had returned,
		// which must make MainActivity start ChatActivity.
		shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		return chat;
	}

	@Test
	public void parentPicksOneContactAndGetsTheSingleChat() {
		TestSupport.startServer();
		MainActivity main = TestSupport.login("parent1", "123456");
		openHome(main);
		ContainerActivity picker = compose(main);
		GridView teachers = (GridView) picker.findViewById(R.id.teacher_gridview);
		// The picker loads its teachers asynchronously; parent1's class has two.
		TestSupport.waitUntil(() -> teachers.getAdapter() != null && teachers.getAdapter().getCount() == 2);
		shadowOf(teachers).performItemClick(0);
		Intent chat = answer(main, picker);
		// Picking the first teacher must give a single chat from user 11 to user 2, carrying the
		// teacher's name and the child's picture URL on the stub server.
		assertEquals(ChatActivity.SEND_MSG_SINGLE, chat.getIntExtra("sendType", 0));
		assertEquals("11", chat.getStringExtra("fromId"));
		assertEquals("2", chat.getStringExtra("toId"));
		assertEquals("王老师", chat.getStringExtra("toName"));
		assertEquals(StubServer.url("media/child1.png"), chat.getStringExtra("fromPic"));
		// The built chat screen must show the teacher's name in its title view.
		ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		assertEquals("王老师", ((TextView) chatActivity.findViewById(R.id.center_view)).getText().toString());
	}
}
