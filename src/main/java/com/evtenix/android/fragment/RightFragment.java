/*
 * Supplies R.layout.right to BaseFragment and adds no views, listeners or loading of its own.
 */
package com.evtenix.android.fragment;

import com.evtenix.android.R;

public class RightFragment extends BaseFragment {

	
	@Override
	protected int setLayoutId() {

		return R.layout.right;
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void setOnClickListener() {

	}

	@Override
	protected void dealBusinessLogic() {
	}
}
