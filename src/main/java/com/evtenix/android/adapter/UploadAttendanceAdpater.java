/*
 * Shows one attendance row per child with a photo, a name and four radio choices, and lets the
 * user change each child's status in place on the bean list. getView maps bean.status to the
 * checked radio. The adapter itself handles clicks on the four radio layouts, writing the new
 * status and hasChanged back onto the bean so the list can later be read for upload. Radio 1
 * stands for status 0, radio 2 for 3, radio 3 for 2 and radio 4 for 1.
 */
package com.evtenix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evtenix.android.R;
import com.evtenix.android.bean.AttendanceUpdateBean.AttendanceUpdateSubBean;
import com.evtenix.android.utils.ToastUtil;

import java.util.List;

public class UploadAttendanceAdpater extends ArrayWapperAdapter<AttendanceUpdateSubBean> implements View.OnClickListener {
	private BitmapUtils mBitmapUtils;

	public UploadAttendanceAdpater(Context context, List<AttendanceUpdateSubBean> objects) {
		super(context, objects);

		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_icon);
		// The two images differ: a default icon shows while a photo loads, and a default head
		// shows if loading fails.
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflate(R.layout.attendance_upload_item, null);
			holder = new ViewHolder();
			holder.mPhotoIv = (ImageView) convertView.findViewById(R.id.photo);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.name);
			holder.mRadio_1 = (RadioButton) convertView.findViewById(R.id.radio_1);
			holder.mRadio_2 = (RadioButton) convertView.findViewById(R.id.radio_2);
			holder.mRadio_3 = (RadioButton) convertView.findViewById(R.id.radio_3);
			holder.mRadio_4 = (RadioButton) convertView.findViewById(R.id.radio_4);

			holder.mRadioLayout_1 = convertView.findViewById(R.id.radio_layout_1);
			holder.mRadioLayout_2 = convertView.findViewById(R.id.radio_layout_2);
			holder.mRadioLayout_3 = convertView.findViewById(R.id.radio_layout_3);
			holder.mRadioLayout_4 = convertView.findViewById(R.id.radio_layout_4);

			// The layouts, not the radio buttons, receive clicks. Each layout's tag holds the
			// row's holder so onClick can reach all four radios of that row, and these tags are
			// set once on inflation because the holder stays with the view.
			holder.mRadioLayout_1.setOnClickListener(this);
			holder.mRadioLayout_1.setTag(holder);

			holder.mRadioLayout_2.setOnClickListener(this);
			holder.mRadioLayout_2.setTag(holder);

			holder.mRadioLayout_3.setOnClickListener(this);
			holder.mRadioLayout_3.setTag(holder);

			holder.mRadioLayout_4.setOnClickListener(this);
			holder.mRadioLayout_4.setTag(holder);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AttendanceUpdateSubBean bean = getItem(position);

		// Any status outside 0 to 3, such as a negative one, leaves all four radios unchecked.
		switch (bean.status) {
		case 0:
			holder.mRadio_1.setChecked(true);
			holder.mRadio_2.setChecked(false);
			holder.mRadio_3.setChecked(false);
			holder.mRadio_4.setChecked(false);

			break;
		case 1:

			holder.mRadio_2.setChecked(false);
			holder.mRadio_1.setChecked(false);
			holder.mRadio_3.setChecked(false);
			holder.mRadio_4.setChecked(true);

			break;

		case 2:

			holder.mRadio_3.setChecked(true);
			holder.mRadio_2.setChecked(false);
			holder.mRadio_1.setChecked(false);
			holder.mRadio_4.setChecked(false);

			break;

		case 3:
			holder.mRadio_4.setChecked(false);
			holder.mRadio_2.setChecked(true);
			holder.mRadio_3.setChecked(false);
			holder.mRadio_1.setChecked(false);

			break;

		default:
			holder.mRadio_4.setChecked(false);
			holder.mRadio_2.setChecked(false);
			holder.mRadio_3.setChecked(false);
			holder.mRadio_1.setChecked(false);
			
			break;
		}

		// The bean is stored on radio 1's tag on every bind, so clicks on a recycled row act on
		// the item it currently shows.
		holder.mRadio_1.setTag(bean);
		mBitmapUtils.display(holder.mPhotoIv, bean.pic);
		holder.mNameTv.setText(bean.name);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag is the holder set in getView, and v.getId() then picks which of the four layouts
		// was tapped.
		ViewHolder holder = (ViewHolder) v.getTag();
		AttendanceUpdateSubBean bean = (AttendanceUpdateSubBean) holder.mRadio_1.getTag();

		// This is set before the switch, so any layout click marks the bean changed, including a
		// radio 4 click that the status check refuses.
		bean.hasChanged = true;

		switch (v.getId()) {
		case R.id.radio_layout_1:
			holder.mRadio_1.setChecked(true);
			holder.mRadio_2.setChecked(false);
			holder.mRadio_3.setChecked(false);
			holder.mRadio_4.setChecked(false);

			bean.status = 0;

			break;
		case R.id.radio_layout_2:
			holder.mRadio_1.setChecked(false);
			holder.mRadio_2.setChecked(true);
			holder.mRadio_3.setChecked(false);
			holder.mRadio_4.setChecked(false);

			bean.status = 3;

			break;
		case R.id.radio_layout_3:
			holder.mRadio_1.setChecked(false);
			holder.mRadio_2.setChecked(false);
			holder.mRadio_3.setChecked(true);
			holder.mRadio_4.setChecked(false);

			bean.status = 2;

			break;

		case R.id.radio_layout_4:

			// Radio 4 (status 1) is refused while status is negative: a toast shows and the status
			// and radios stay as they were. Refusal also sets flag; once another choice is made,
			// radio 4 is accepted.
			if (bean.status < 0) {
				bean.flag = true;

				ToastUtil.showToast("请先入园");

			} else {
				holder.mRadio_1.setChecked(false);
				holder.mRadio_2.setChecked(false);
				holder.mRadio_3.setChecked(false);
				holder.mRadio_4.setChecked(true);

				bean.status = 1;
			}

			break;

		default:
			break;
		}
	}

	public class ViewHolder {
		ImageView mPhotoIv;
		TextView mNameTv;

		RadioButton mRadio_1;
		RadioButton mRadio_2;
		RadioButton mRadio_3;
		RadioButton mRadio_4;

		View mRadioLayout_1;
		View mRadioLayout_2;
		View mRadioLayout_3;
		View mRadioLayout_4;
	}
}
