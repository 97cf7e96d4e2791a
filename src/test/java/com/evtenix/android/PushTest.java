// Push bind, push messages, notification clicks, the background service; a push arrives
// as the Baidu stand-in's broadcast, the server is stubs/server.
package com.evtenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenix.android.activity.ApplicationProxy;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.activity.WelcomeActivity;
import com.evtenix.android.activity.message.ChatActivity;
import com.evtenix.android.service.EvtenixService;
import com.evtenix.android.view.pullrefreshview.PullToRefreshListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The application object under test, used to send broadcasts and to read the shadowed system
	 * services.
	 */
	private Application app;

	@Before
	public void setUp() {
		// Each test starts or reuses the stub server through TestSupport before the app makes any
		// request.
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	private Store.PushBinding binding(String userId) {
		// The server threads use the store too, so it is read and cleared under its lock.
		synchronized (StubServer.lock()) {
			for (Store.PushBinding b : StubServer.store().pushBindings) {
				// Returns the first binding with this user id, or null, so waitUntil can poll it
				// until the bind arrives.
				if (b.userId.equals(userId)) return b;
			}
		}
		return null;
	}

	private void clearBindings() {
		synchronized (StubServer.lock()) {
			StubServer.store().pushBindings.clear();
		}
	}

	private void push(String message) {
		// The message arrives the way the push service would send it: a broadcast scoped to this
		// app's package with the text in "message_string".
		Intent push = new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName());
		app.sendBroadcast(push.putExtra("message_string", message));
	}

	@Test
	public void bindAtTheMainScreenSavesTheChannelOnTheServer() throws Exception {
		TestSupport.login("teacher1", "123456");
		// Logging in reaches the main screen, which binds for push, and the test waits until the
		// server holds a binding for userId "2".
		TestSupport.waitUntil(() -> binding("2") != null);
		String channel = null;
		// Goes through every broadcast the app sent and keeps the channel id from the last RECEIVE
		// one, read from the JSON bytes in its "content" extra.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.baidu.android.pushservice.action.RECEIVE".equals(i.getAction())) {
				channel = new JSONObject(new String(i.getByteArrayExtra("content")))
						.getJSONObject("response_params").getString("channel_id");
			}
		}
		assertNotNull(channel);
		// The channel the app received must be the one it sent to the server, along with userType
		// "1".
		assertEquals(channel, binding("2").baiduChannel);
		assertEquals("1", binding("2").userType);
	}

	@Test
	public void pushWhileTheChatIsOpenMakesTheChatLoadTheNewMessage() throws Exception {
		MainActivity main = TestSupport.login("parent1", "123456");
		main.showMenu();
		// Opens the home page through the side menu, then waits for its list to load more than one
		// row.
		main.findViewById(R.id.home_sterile_rl).performClick();
		TestSupport.waitUntil(() -> main.findViewById(R.id.sterile_display) != null);
		ListView home = ((PullToRefreshListView) main.findViewById(R.id.sterile_display)).getRefreshableView();
		TestSupport.waitUntil(() -> home.getAdapter() != null && home.getAdapter().getCount() > 1);
		home.performItemClick(null, 1, 0);
		// The chat is built from the intent the row click started, because Robolectric doesn't
		// launch started activities itself.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.chat_clv_list)).getRefreshableView();
		// the history is shown and the chat's own fetch for newer messages has answered (it sets the cursor a push reads)
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5
				&& ((ApplicationProxy) app).isCanCheckNewMessage);

		// the teacher sends a message from her phone; the push service tells this device
		String q = "fromId=2&toId=11&flowType=3&messageType=" + URLEncoder.encode("消息", "UTF-8")
				+ "&fromName=" + URLEncoder.encode("王老师", "UTF-8") + "&message=" + URLEncoder.encode("明天春游", "UTF-8");
		// The message is stored on the server before the push, so the chat finds it when the push
		// makes it fetch new messages.
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.baseUrl() + "/app/PublishHomeLand.servlet?" + q).openConnection();
		c.setRequestMethod("POST");
		assertEquals(200, c.getResponseCode());
		// The row count before the push; exactly one new row is expected after it.
		int rows = list.getAdapter().getCount();
		push("王老师：明天春游");
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == rows + 1);
		// Builds the view for the new last row and reads its text view.
		TextView text = (TextView) list.getAdapter().getView(rows, null, list).findViewById(R.id.message_etv_msgtext);
		assertEquals("明天春游", text.getText().toString());
		// A push while the chat is open must also start the vibrator.
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void pushWhileTheAppIsClosedPostsTheNotificationThatOpensTheWelcome() {
		MainActivity main = TestSupport.login("parent1", "123456");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Two BACK key downs are sent to MainActivity; the test then expects a notification
		// instead of an update inside the chat.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		push("王老师：明天春游");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls for notification id 1, since the notification is posted after asynchronous work.
		TestSupport.waitUntil(() -> shadowOf(nm).getNotification(1) != null);
		Notification n = shadowOf(nm).getNotification(1);
		// The intent saved in the notification's PendingIntent is checked: it must open
		// WelcomeActivity with index 2.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("index", 0));
		// the parent has unread messages: CheckNewMessage answers "1" and the home page is told to reload
		TestSupport.waitUntil(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "update_message_num".equals(i.getAction())));
	}

	@Test
	public void notificationClickOpensTheHomePageOrTheWelcome() {
		TestSupport.openLogin();
		// Keeps the service intent that the login screen started, so that service can be marked as
		// running for the second click.
		Intent service = shadowOf(app).getNextStartedService();
		Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK").setPackage(app.getPackageName())
				.putExtra("notification_title", "消息提示：").putExtra("notification_content", "明天春游");

		app.sendBroadcast(click);
		// The condition is true at once, and the call is followed straight away by reading the
		// started activity.
		TestSupport.waitUntil(() -> true);
		Intent welcome = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertEquals(2, welcome.getIntExtra("index", 0));
		assertEquals("明天春游", welcome.getStringExtra("notification_content"));
		// the welcome hands index 2 on to the login screen (which hands it to MainActivity)
		Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
		// The welcome screen forwards the intent after a delay, so the main looper is run for two
		// seconds before the next started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("index", 0));

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = service.getComponent();
		// With the app's service reported as running, the same click must open MainActivity
		// directly instead of the welcome screen.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		app.sendBroadcast(click);
		TestSupport.waitUntil(() -> true);
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(2, main.getIntExtra("index", 0));
	}

	@Test
	public void serviceRunsInTheForegroundAndScreenOnOrNetworkBindsAgain() {
		TestSupport.login("teacher1", "123456");
		TestSupport.waitUntil(() -> binding("2") != null);
		Intent started = shadowOf(app).getNextStartedService();
		EvtenixService service = Robolectric.buildService(EvtenixService.class, started).create().get();
		// The service must be in the foreground with notification id 65535.
		assertEquals(65535, shadowOf(service).getLastForegroundNotificationId());
		assertNotNull(shadowOf(service).getLastForegroundNotification());

		// Each broadcast follows a clear of all bindings, so a new binding can only come from that
		// broadcast.
		clearBindings();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		TestSupport.waitUntil(() -> binding("2") != null);

		clearBindings();
		// A connectivity change must also make the app bind again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.waitUntil(() -> binding("2") != null);
	}
}
