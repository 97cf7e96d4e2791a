/*
 * Shows a class list built from four empty placeholder ContactsBean entries. Tapping any row opens
 * BookPersonFragment through ContainerActivity with no arguments, whichever row was tapped. The
 * title bar's left button closes the activity, and the right button is hidden.
 */
package com.evtenix.android.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtenix.android.R;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.adapter.ContactsClassAdpater;
import com.evtenix.android.bean.ContactsBean;
import com.evtenix.android.view.TitleBar;

import java.util.ArrayList;

public class ContactsPageClassFragment extends BaseFragment implements View.OnClickListener {
	
	private ListView mListView;
	private ArrayList<ContactsBean> mBeans;
	private ContactsClassAdpater mAdapter;
	
	@Override
	protected int setLayoutId() {
		
		return R.layout.contacts_page_class_fragment;
	}

	@Override
	protected void findViews() {
		
		TitleBar titleBar = (TitleBar)mHolder.findViewById(R.id.title_bar);
		mListView = (ListView) mHolder.findViewById(R.id.list_view);
		titleBar.mLeftLayout.setOnClickListener(this);
		// INVISIBLE keeps the right button's space in the layout while hiding it.
		titleBar.mRightLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setOnClickListener() {
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The tapped position is not passed on, so every row leads to the same screen.
				ContainerActivity.startFragment(getActivity(), BookPersonFragment.class,
						null);
			}
		});
	}

	@Override
	protected void dealBusinessLogic() {
		// Placeholder entries
		mBeans = new ArrayList<ContactsBean>();
		// Four default-constructed beans give the adapter rows to draw without any server data.
		for(int i=0; i<4; i++){
			mBeans.add(new ContactsBean());
		}
		mAdapter = new ContactsClassAdpater(getActivity(), mBeans);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.left_view_parent :
			getActivity().finish();
			break;
		default :
		break;
		}
	}
}
