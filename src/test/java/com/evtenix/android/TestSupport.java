// Shared test support: starts the stub server (stubs/server) with a fresh store, and waits for HTTP replies,
// which arrive on Robolectric's paused main looper.
package com.evtenix.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.activity.WelcomeActivity;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import server.StubServer;

public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the stub server once (sets the system property base_url), reloads its seed; returns its base URL. */
	public static String startServer() {
		String base = StubServer.start();
		StubServer.reset();
		ResponseCache.setDefault(null);
		return base;
	}

	/** From now until the next startServer(): the URL (with its query) of every HttpURLConnection request sent. */
	public static List<String> recordUrls() {
		List<String> urls = new CopyOnWriteArrayList<>();
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				urls.add(uri.toString());
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection conn) {
				return null;
			}
		});
		return urls;
	}

	/** Polls for up to 30 s, idling the main looper between polls; fails when done never holds. */
	public static void waitUntil(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 30_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the app as Android does (the launcher WelcomeActivity, then what it opens): the login screen. */
	public static ContainerActivity openLogin() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		return Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
	}

	/** From the app's start: types the account on the login screen, clicks login; returns the MainActivity it opens. */
	public static MainActivity login(String username, String password) {
		ContainerActivity login = openLogin();
		((EditText) login.findViewById(R.id.user_name)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		Intent[] main = new Intent[1];
		waitUntil(() -> (main[0] = shadowOf(login).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
	}
}
