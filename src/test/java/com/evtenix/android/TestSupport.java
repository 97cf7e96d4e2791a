// Shared test support: starts the stub server (stubs/server) with a fresh store, and waits for HTTP replies,
// which arrive on Robolectric's paused main looper.
package com.evtenix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import server.StubServer;

public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the stub server once (sets the system property base_url), reloads its seed; returns its base URL. */
	public static String startServer() {
		String base = StubServer.start();
		StubServer.reset();
		return base;
	}

	/** Polls for up to 10 s, idling the main looper between polls; fails when done never holds. */
	public static void waitUntil(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10_000;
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
}
