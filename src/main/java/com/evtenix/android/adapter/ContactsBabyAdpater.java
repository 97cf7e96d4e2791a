package com.evtenix.android.adapter;

import android.content.Context;

import com.evtenix.android.R;
import com.evtenix.android.bean.ContactsBean.ContactSubBean;

import java.util.List;

/**
 * Grid adapter for children: photo and name per cell, as for teachers, in the children's cell layout.
 */
public class ContactsBabyAdpater extends ContactsTeacherAdpater {

	public ContactsBabyAdpater(Context context, List<ContactSubBean> objects) {
		super(context, objects);
		mLayoutId = R.layout.baby_gridview_item;
	}
}
