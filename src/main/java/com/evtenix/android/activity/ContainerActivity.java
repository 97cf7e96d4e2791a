/*
 * Hosts one Fragment chosen at runtime. The static starters put the caller's extras and the
 * Fragment's class name into one Intent. onCreate instantiates that class by name into
 * fragment_container, and the Fragment reads its arguments from the activity's Intent.
 */
package com.evtenix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.evtenix.android.R;
import com.evtenix.android.fragment.BaseFragment;

/**
 * 承载一个Fragment的Activity；传入的Bundle作为Intent的extras，Fragment用getActivity().getIntent()读取
 */
public class ContainerActivity extends FragmentActivity {

	private static final String EXTRA_FRAGMENT = "container_fragment_class";

	public static void startFragment(Activity activity, Class<?> fragment, Bundle extras) {
		activity.startActivity(createIntent(activity, fragment, extras));
	}

	public static void startFragmentForResult(Activity activity, Class<?> fragment, Bundle extras, int requestCode) {
		activity.startActivityForResult(createIntent(activity, fragment, extras), requestCode);
	}

	/**
	 * The class name is put after the caller's extras, so a Bundle entry with the same key is
	 * overwritten.
	 */
	private static Intent createIntent(Activity activity, Class<?> fragment, Bundle extras) {
		Intent intent = new Intent(activity, ContainerActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra(EXTRA_FRAGMENT, fragment.getName());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		// On recreation the FragmentManager restores the fragment itself, and adding it again
		// would put a second copy in the container.
		if (savedInstanceState == null) {
			// Fragment.instantiate needs the named class to have a public no-argument constructor.
			Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT));
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}

	/**
	 * 返回键先交给Fragment处理，它不处理时关闭页面
	 */
	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// onBackPressed is only asked when the fragment is a BaseFragment, and a true result means
		// it consumed the press.
		if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}
}
