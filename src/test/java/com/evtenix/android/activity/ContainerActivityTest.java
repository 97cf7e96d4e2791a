/*
 * Checks ContainerActivity through its two static starters, using a minimal hosted fragment. Both
 * starters must target ContainerActivity, and the result variant must keep the request code. The
 * Bundle must reach the fragment as its activity's intent extras. A back press finishes the
 * activity only when the fragment's onBackPressed returns false.
 */
package com.evtenix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.evtenix.android.R;
import com.evtenix.android.fragment.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** ContainerActivity as the fragments use it: the Bundle reaches getActivity().getIntent(), back asks the fragment. */
@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

	/**
	 * The static fields let the test read from, and steer, the fragment instance that
	 * ContainerActivity creates, which the test never holds. The class is public and static so
	 * that the fragment can be instantiated by its class.
	 */
	public static class HostedFragment extends BaseFragment {
		static String seen;
		static boolean consumeBack;

		@Override
		protected int setLayoutId() {
			return R.layout.title_bar;
		}

		@Override
		protected void findViews() {
			// The test finds "7" here right after setup(), so findViews has already run with the
			// container's intent by then.
			seen = getActivity().getIntent().getStringExtra("movieTypeId");
		}

		@Override
		protected void setOnClickListener() {
		}

		@Override
		protected void dealBusinessLogic() {
		}

		@Override
		public boolean onBackPressed() {
			return consumeBack;
		}
	}

	/**
	 * Sends a full press, down then up, the way the platform delivers the back key.
	 */
	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void hostsTheFragmentWithTheBundleAsExtrasAndAsksItAboutBack() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ContainerActivity.startFragment(from, HostedFragment.class, null);
		assertEquals(ContainerActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());

		Bundle b = new Bundle();
		b.putString("movieTypeId", "7");
		ContainerActivity.startFragmentForResult(from, HostedFragment.class, b, 101);
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(101, started.requestCode);
		ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class, started.intent).setup().get();
		assertEquals("7", HostedFragment.seen);

		// Back is pressed twice: first consumed by the fragment, then passed on so the activity
		// finishes.
		HostedFragment.consumeBack = true;
		pressBack(container);
		assertFalse(container.isFinishing());
		HostedFragment.consumeBack = false;
		pressBack(container);
		assertTrue(container.isFinishing());
	}
}
