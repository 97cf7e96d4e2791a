/*
 * Drives the chat screen under Robolectric against the stub server that each test starts. Each
 * test logs in and reaches a ChatActivity in one of two ways: through the home page's conversation
 * row, or by building the activity from an Intent the test captured. It then works the views and
 * waits on the list adapter's row count, which is the signal that an asynchronous load or send has
 * finished. Server-side effects are checked by scanning the stub store or by fetching stub
 * endpoints over HTTP with get. The helpers look views up by id on every call, so they still work
 * after the list is refreshed.
 */
package com.evtenix.android.activity.message;

import static com.evtenix.android.fragment.HomeSterileFragmentTest.answer;
import static com.evtenix.android.fragment.HomeSterileFragmentTest.compose;
import static com.evtenix.android.fragment.HomeSterileFragmentTest.openHome;
import static com.evtenix.android.fragment.HomeSterileFragmentTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenix.android.R;
import com.evtenix.android.TestSupport;
import com.evtenix.android.activity.ApplicationProxy;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.view.pullrefreshview.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.StubServer;

/** The chat: history, paging, sending text, pictures and group messages against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/** The teacher's chat with 小明, opened from the home page's conversation row. */
	private static ChatActivity openChat(int expectedRows) {
		// Logging in returns the main activity; opening home makes the conversation list available
		// before a row is clicked.
		MainActivity main = TestSupport.login("teacher1", "123456");
		ListView home = openHome(main);
		// Clicking position 1 starts the chat through startActivity, which Robolectric records
		// instead of launching, so the next line builds ChatActivity from that recorded Intent.
		home.performItemClick(home.getAdapter().getView(1, null, home), 1, 1);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The seeded conversation gives 5 rows. With 25 extra posts, the first page holds 20 of
		// the 30 messages.
		TestSupport.waitUntil(() -> list(chat).getAdapter().getCount() == expectedRows);
		return chat;
	}

	private static ListView list(ChatActivity chat) {
		// chat_clv_list is a pull-to-refresh wrapper, and the adapter sits on the inner ListView
		// that getRefreshableView returns.
		return ((PullToRefreshListView) chat.findViewById(R.id.chat_clv_list)).getRefreshableView();
	}

	private static View row(ChatActivity chat, int position) {
		// Passing a null convertView makes the adapter inflate a fresh row, so positions that are
		// not on screen can still be inspected.
		return list(chat).getAdapter().getView(position, null, list(chat));
	}

	/**
	 * The editor must be filled first, because the send button reads whatever text it holds at
	 * click time.
	 */
	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_textditor_eet_editer)).setText(text);
		chat.findViewById(R.id.chat_textditor_btn_send).performClick();
	}

	private static String get(String path) throws Exception {
		// A plain URL connection to the stub server. The bytes are decoded as UTF-8 so Chinese
		// text compares equal.
		try (InputStream in = new URL(StubServer.baseUrl() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void textSentShowsInTheListReachesTheOtherUserAndAnswersArriveOnPush() throws Exception {
		TestSupport.startServer();
		ChatActivity chat = openChat(5);
		// Whitespace-only input is refused with a toast and adds no row, so the next real send
		// moves the count from 5 to 6.
		send(chat, "   ");
		assertEquals("请输入信息", ShadowToast.getTextOfLatestToast());
		send(chat, "下午三点接孩子");
		TestSupport.waitUntil(() -> list(chat).getAdapter().getCount() == 6);
		TextView text = (TextView) row(chat, 5).findViewById(R.id.message_etv_msgtext);
		assertEquals("下午三点接孩子", text.getText().toString());
		// Reading the stub's BothNewMessage for users 11 and 2 from message 0 proves the text
		// reached the server for that pair, not only the local list.
		assertTrue(get("/app/homeland/BothNewMessage.action?userId1=11&userId2=2&messageId=0").contains("下午三点接孩子"));

		// post only stores the reply on the server. The screen fetches it after the MESSAGEDATA
		// broadcast, which is how a push reaches it.
		post("11", "2", "好的");
		chat.sendBroadcast(new Intent("MESSAGEDATA"));
		TestSupport.waitUntil(() -> list(chat).getAdapter().getCount() == 7);

		// text still refers to the row view built for position 5. Its long-press dialog's first
		// item copies the message to the clipboard.
		text.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("下午三点接孩子", clip.getText().toString());

		chat.findViewById(R.id.chat_textditor_eet_editer).requestFocus();
		chat.findViewById(R.id.chat_textditor_ib_face).performClick();
		// Idling the main looper runs the posted work that shows the emoticon grid, so its adapter
		// exists before an item is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((GridView) chat.findViewById(R.id.newsfeedpublish_emoticons)).performItemClick(0);
		chat.findViewById(R.id.chat_textditor_btn_send).performClick();
		TestSupport.waitUntil(() -> list(chat).getAdapter().getCount() == 8);
		CharSequence face = ((TextView) row(chat, 7).findViewById(R.id.message_etv_msgtext)).getText();
		// A sent emoticon travels as a bracketed token with digits, and the row renders it with
		// exactly one ImageSpan.
		assertTrue(face.toString().matches("\\[zemoji\\d+\\]"));
		assertEquals(1, ((Spanned) face).getSpans(0, face.length(), ImageSpan.class).length);
	}

	private static String typeLabel(ChatActivity chat) {
		return ((TextView) chat.findViewById(R.id.tv_msg_type)).getText().toString();
	}

	@Test
	public void chatWorksWithTheDefaultTypeWhenTheTypeRequestFailsOrAnswersNothing() {
		TestSupport.startServer();
		// A null answer makes the stub fail the message-type request. The empty string later makes
		// it answer with nothing.
		StubServer.answer("homeland/MessageType.action", null);
		ChatActivity chat = openChat(5);
		// With no types loaded, opening the type picker leaves the label at its default.
		chat.findViewById(R.id.iv_right_type).performClick();
		assertEquals("消息", typeLabel(chat));
		send(chat, "明天见");
		TestSupport.waitUntil(() -> list(chat).getAdapter().getCount() == 6);

		StubServer.answer("homeland/MessageType.action", "");
		StubServer.answer("homeland/BothNewMessage.action", "");
		// A second screen built from the same Intent still reaches 6 rows, although the
		// new-message endpoint answers empty.
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().get();
		TestSupport.waitUntil(() -> list(again).getAdapter().getCount() == 6);
		// Waits for the application's isCanCheckNewMessage flag before reading the label, so the
		// label is checked after the screen's loading has settled.
		TestSupport.waitUntil(() -> ApplicationProxy.getApp().isCanCheckNewMessage);
		assertEquals("消息", typeLabel(again));
	}

	@Test
	public void teacherSendsOneMessageToEachChosenContact() {
		TestSupport.startServer();
		MainActivity main = TestSupport.login("teacher1", "123456");
		openHome(main);
		ContainerActivity picker = compose(main);
		GridView teachers = (GridView) picker.findViewById(R.id.teacher_gridview);
		GridView children = (GridView) picker.findViewById(R.id.baby_gridview);
		// Three children in the class; the grids fill asynchronously after the picker opens.
		TestSupport.waitUntil(() -> children.getAdapter() != null && children.getAdapter().getCount() == 3);
		// Teacher 0 is the only teacher the multi-select offers, since the own entry is left out;
		// children 0 and 1 follow. Together they give recipients 3, 11 and 12.
		shadowOf(teachers).performItemClick(0);
		shadowOf(children).performItemClick(0);
		shadowOf(children).performItemClick(1);
		picker.findViewById(R.id.right_view_parent).performClick();
		Intent intent = answer(main, picker);
		// answer returns the picker's result Intent; its sendType must mark a group send for the
		// chat to open in that mode.
		assertEquals(ChatActivity.SEND_MSG_MULTI, intent.getIntExtra("sendType", 0));

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals("群发", ((TextView) chat.findViewById(R.id.center_view)).getText().toString());
		TestSupport.waitUntil(() -> "消息".contentEquals(((TextView) chat.findViewById(R.id.tv_msg_type)).getText()));
		send(chat, "周五开家长会");
		// The group chat shows one row for the message, while the store gets a separate message
		// for each recipient.
		TestSupport.waitUntil(() -> list(chat).getAdapter().getCount() == 1);
		assertEquals("消息", typeLabel(chat));
		Set<String> to = new HashSet<String>();
		// Collects the recipients of this text sent by user 2, so any missing or duplicated
		// recipient changes the set.
		for (Store.Message m : StubServer.store().messages) {
			if (m.message.equals("周五开家长会") && m.fromId.equals("2")) to.add(m.toId);
		}
		assertEquals(Set.of("3", "11", "12"), to);
	}

	@Test
	public void pictureFromTheAlbumUploadsItsFile() throws Exception {
		TestSupport.startServer();
		ChatActivity chat = openChat(5);
		File png = new File(chat.getCacheDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A real 40×30 PNG file is written so the upload has bytes to send.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		chat.findViewById(R.id.btn_select_pic).performClick();
		// Item 1 of the picture dialog is the album, as the ACTION_PICK check confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Feeds the file's Uri back as the picker's result, which triggers the upload.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		TestSupport.waitUntil(() -> list(chat).getAdapter().getCount() == 6);
		Store.Message sent = StubServer.store().messages.get(StubServer.store().messages.size() - 1);
		// The newest stored message is the picture. flowType 0 and a non-empty fetch of its
		// picture path show the file was stored.
		assertEquals(0, sent.flowType);
		assertTrue(get("/" + sent.picture).length() > 0);
	}

	@Test
	public void cameraRowIsMadeOnlyForACaptureAndATriedVideoDoesNotBlockPictures() {
		TestSupport.startServer();
		// The capture path needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChatActivity chat = openChat(5);
		ShadowContentResolver media = shadowOf(chat.getContentResolver());
		// Opening the chat inserts nothing into the media store; a row is only made when a capture
		// starts.
		assertEquals(0, media.getInsertStatements().size());

		chat.findViewById(R.id.btn_take_video).performClick();
		// A cancelled video attempt must not block the picture dialog that follows.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		chat.findViewById(R.id.btn_select_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Starting the capture inserts exactly one media row, whose Uri is passed as EXTRA_OUTPUT.
		assertEquals(1, media.getInsertStatements().size());
		shadowOf(chat).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// Cancelling the capture deletes exactly that row again.
		assertEquals(List.of((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), media.getDeletedUris());
	}

	@Test
	public void historyPagesBackOnPull() {
		TestSupport.startServer();
		// Together with the 5 seeded messages this makes 30, more than the 20 of the first page.
		for (int i = 0; i < 25; i++) {
			post("11", "2", "第" + i + "条");
		}
		ChatActivity chat = openChat(20);
		PullToRefreshListView pull = (PullToRefreshListView) chat.findViewById(R.id.chat_clv_list);
		// The list must sit at its top, and be laid out after idling, for a downward drag to count
		// as a pull.
		list(chat).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// Down at y=40, ten moves of 36 px every 20 ms reach y=400, then up at 600 ms: a drag of
		// 360 px that triggers the refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 40 + 36 * i, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 400, 0));
		TestSupport.waitUntil(() -> list(chat).getAdapter().getCount() == 30);
		TextView first = (TextView) row(chat, 0).findViewById(R.id.message_etv_msgtext);
		// After paging back, the oldest seeded message comes first.
		assertEquals("明天上午有体检，请按时到园。", first.getText().toString());
	}
}
