// Test helpers for the list and settings screens: open a fragment the way ContainerActivity.startFragment does,
// find shown text, follow the activity a screen starts, page a list offline and online.
package com.evtenix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evtenix.android.TestSupport;
import com.evtenix.android.activity.ContainerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

final class Screens {
	private Screens() {
	}

	/** The fragment in a ContainerActivity, started by the intent ContainerActivity.startFragment builds. */
	static ContainerActivity open(Class<?> fragment, Bundle extras) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ContainerActivity.startFragment(from, fragment, extras);
		return follow(from);
	}

	/** The ContainerActivity that activity started last. */
	static ContainerActivity follow(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
	}

	/** The first shown TextView under root whose text is text, or null. */
	static TextView text(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = text(((ViewGroup) root).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Turns the device's network off, or on (wifi). */
	static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Scrolls list to its last row and stops there, which asks for the next page. */
	static void scrollToEnd(AbsListView list) {
		list.setSelection(list.getCount() - 1);
		TestSupport.waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A next page asked for offline adds nothing; back online, the next scroll loads it: the list has all rows. */
	static void loadMoreOfflineThenOnline(AbsListView list, int all) {
		int shown = list.getCount();
		network(false);
		scrollToEnd(list);
		assertEquals(shown, list.getCount());
		network(true);
		scrollToEnd(list);
		TestSupport.waitUntil(() -> list.getCount() == all);
	}
}
