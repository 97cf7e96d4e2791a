/*
 * Multi-select image picker that reads the file path of every image in external media into
 * pathList, shows them in square grid cells and returns the chosen paths to the caller. Selection
 * lives in two parallel lists: ids holds grid positions as strings and paths holds the matching
 * file paths. The adapter rebuilds each cell's check mark from ids because cells are recycled. The
 * size extra is how many pictures the caller already has, so at most 9 minus size more can be
 * chosen, and send returns paths in the "path" extra with RESULT_OK.
 */
package com.evtenix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.evtenix.android.R;
import com.evtenix.android.utils.DialogUtil;
import com.evtenix.android.view.CustomProgressDialog;

import java.util.ArrayList;

public class HiGallery extends Activity {
	private ArrayList<String> pathList = new ArrayList<String>();
	protected CustomProgressDialog dialog;
	private ArrayList<String> ids = new ArrayList<String>();
	private ArrayList<String> paths = new ArrayList<String>();
	private Cursor cursor;
	private BitmapUtils bitmapUtils;
	/**
	 * Pictures chosen before this screen opened; counts toward the limit of 9 and defaults to 0.
	 */
	int size;

	private TextView back, send, number;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.gallery);

		size=getIntent().getIntExtra("size", 0);
		
		back = (TextView) findViewById(R.id.back);
		send = (TextView) findViewById(R.id.send);
		number = (TextView) findViewById(R.id.number);
		number.setText("(" + size + "/9)");
		send.setText("确定");
		bitmapUtils = new BitmapUtils(HiGallery.this);

		cursor = this.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				null);

		// The cursor is read fully and then closed; the order of pathList fixes the position
		// numbers used by ids and the adapter.
		while (cursor.moveToNext()) {
			int columnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			Log.e("HiGalleryTest", "path:" + cursor.getString(columnIndex));
			pathList.add(cursor.getString(columnIndex));
		}
		cursor.close();

		
		GridView myGrid = (GridView) findViewById(R.id.myGrid);
		ImageAdapter adapter = new ImageAdapter(this);
		myGrid.setAdapter(adapter);

		myGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		myGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HiGallery.this, NewsFeedPublish.class);
				// paths is an ArrayList of String, so it travels in the Intent as a Serializable
				// extra.
				intent.putExtra("path", paths);
				// setResult must come before finish so the caller's onActivityResult gets
				// RESULT_OK with the paths; the progress dialog shown next is dismissed in
				// onDestroy.
				setResult(RESULT_OK, intent);
				showProgressDialog("正在提交");
				finish();
			}
		});

		myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				ImageView cb = (ImageView) view.findViewById(R.id.checkBox);
				// The tag is always a Boolean because getView sets it on every bind, so this cast
				// never sees null.
				if ((Boolean) cb.getTag()) {
					// position + "" is a String, so List.remove(Object) runs and removes that
					// entry, not the element at index position.
					ids.remove(position + "");
					paths.remove(pathList.get(position));
					cb.setTag(false);
					cb.setBackgroundResource(R.drawable.checkbox_unchecked);
					number.setText("(" + (ids.size()+size) + "/9" + ")");

				} else {
					// Example: size 7 allows two picks; with ids holding 2, 2 + 7 = 9 is not below
					// 9, so a third tap only shows the toast.
					if (ids.size()+size < 9) {
						ids.add(position + "");
						paths.add(pathList.get(position));

						cb.setTag(true);
						cb.setBackgroundResource(R.drawable.choosed);
						number.setText("(" + (ids.size()+size) + "/9" + ")");
					} else {
						Toast.makeText(HiGallery.this, "最多选中9张图片",
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		});

	}

	@Override
	protected void onDestroy() {
		closeProgressDialog();
		super.onDestroy();
	}

	public void showProgressDialog(String content) {
		// Dismissing any earlier dialog first keeps at most one on screen.
		if (dialog != null) {
			dialog.dismiss();
		}
		this.dialog = (CustomProgressDialog) DialogUtil.createProgressDialog(
				this, content);
		this.dialog.show();
	}

	public void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;

		public ImageAdapter(Context c) {
			mContext = c;
			inflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return pathList.size();
		}

		public Object getItem(int position) {
			// Items are identified by position only; the data itself stays in pathList.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// builds the grid cell for each image path
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Both branches reset the mark to unchecked before the scan below, so a recycled cell
			// never keeps the mark of the position it showed before.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.image_show, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.ivImageShow);
				holder.checkBox = (ImageView) convertView
						.findViewById(R.id.checkBox);
				convertView.setTag(holder);
				holder.checkBox.setTag(false);
				holder.checkBox
						.setBackgroundResource(R.drawable.checkbox_unchecked);

			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.checkBox.setTag(false);
				holder.checkBox
						.setBackgroundResource(R.drawable.checkbox_unchecked);
			}

			// Linear scan of ids; a match restores the checked tag and image for this position.
			if (ids.size() > 0) {
				for (int i = 0; i < ids.size(); i++) {
					if (ids.get(i).equals(pos + "")) {
						holder.checkBox.setTag(true);
						holder.checkBox.setBackgroundResource(R.drawable.choosed);
					}
				}
			}

			WindowManager wm = HiGallery.this.getWindowManager();

			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			// Each cell is a square a third of the display width, e.g. 270 px on a display 810 px
			// wide.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width / 3, width / 3);
			convertView.setLayoutParams(params);
			holder.imageView.setAdjustViewBounds(false);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// BitmapUtils loads the image file at this path into the cell.
			bitmapUtils.display(holder.imageView, pathList.get(pos));

			return convertView;
		}

		public class ViewHolder {
			public ImageView checkBox;
			public ImageView imageView;
		}
	}

}
