// Test helpers for the list and settings screens: open a fragment the way ContainerActivity.startFragment does,
// find shown text, follow the activity a screen starts.
package com.evtenix.android.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtenix.android.activity.ContainerActivity;

import org.robolectric.Robolectric;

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
}
