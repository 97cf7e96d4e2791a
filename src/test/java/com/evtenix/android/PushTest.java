// Jobs J33-J36 (issue 15): push bind, push messages, notification clicks, the background service; a push arrives
// as the Baidu stand-in's broadcast, the server is stubs/server.
package com.evtenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.activity.WelcomeActivity;
import com.evtenix.android.service.EvtenixService;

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
	private Application app;

	@Before
	public void setUp() {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	private Store.PushBinding binding(String userId) {
		synchronized (StubServer.lock()) {
			for (Store.PushBinding b : StubServer.store().pushBindings) {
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
		Intent push = new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName());
		app.sendBroadcast(push.putExtra("message_string", message));
	}

	@Test
	public void bindAtTheMainScreenSavesTheChannelOnTheServer() throws Exception {
		TestSupport.login("teacher1", "123456");
		TestSupport.waitUntil(() -> binding("2") != null);
		String channel = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.baidu.android.pushservice.action.RECEIVE".equals(i.getAction())) {
				channel = new JSONObject(new String(i.getByteArrayExtra("content")))
						.getJSONObject("response_params").getString("channel_id");
			}
		}
		assertNotNull(channel);
		assertEquals(channel, binding("2").baiduChannel);
		assertEquals("1", binding("2").userType);
	}

	@Test
	public void pushWhileTheAppIsClosedPostsTheNotificationThatOpensTheWelcome() {
		MainActivity main = TestSupport.login("parent1", "123456");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		push("王老师：明天春游");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitUntil(() -> shadowOf(nm).getNotification(1) != null);
		Notification n = shadowOf(nm).getNotification(1);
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
		Intent service = shadowOf(app).getNextStartedService();
		Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK").setPackage(app.getPackageName())
				.putExtra("notification_title", "消息提示：").putExtra("notification_content", "明天春游");

		app.sendBroadcast(click);
		TestSupport.waitUntil(() -> true);
		Intent welcome = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertEquals(2, welcome.getIntExtra("index", 0));
		assertEquals("明天春游", welcome.getStringExtra("notification_content"));

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = service.getComponent();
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
		assertEquals(65535, shadowOf(service).getLastForegroundNotificationId());
		assertNotNull(shadowOf(service).getLastForegroundNotification());

		clearBindings();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		TestSupport.waitUntil(() -> binding("2") != null);

		clearBindings();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.waitUntil(() -> binding("2") != null);
	}
}
