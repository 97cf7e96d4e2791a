/*
 * Lets the user pick one gallery image cropped square to 100 by 100, saves it as a JPEG in an
 * evtenix folder on external storage and uploads it as a head picture. Control runs onCreate, then
 * the picker, onActivityResult, doCropPhoto, upPic and the HTTP callback, and each outcome of the
 * picker request ends in finish. The tag extra, read first, says whose picture it is (1 for the
 * logged-in user, 2 for the stored child); it shapes the request and picks the preference key that
 * receives the returned URL.
 */
package com.evtenix.android.activity;

import com.evtenix.android.utils.Constants;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.utils.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CJPhotoActivity extends BaseActivity {

	@Override
	protected void setContentView() {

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

	/**
	 * 0 when the extra is absent; then upPic sends no user parameters and no preference is
	 * updated.
	 */
	private int tag;
	private static final int CHOOSE_SMALL_PICTURE =3022;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tag = getIntent().getIntExtra("tag", 0);

		// The crop extras ask the picker for a 1:1 crop scaled to 100 by 100 and returned inline
		// as a Bitmap in the "data" extra rather than as a file, which onActivityResult relies on.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");// 相片类型
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, CHOOSE_SMALL_PICTURE);
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHOOSE_SMALL_PICTURE:
			// A null Intent means the user backed out of the picker; a non-null one without a
			// bitmap means no inline image came back, and both end the screen.
			if (data != null) {
				Bitmap bm = data.getParcelableExtra("data");
				if (bm != null) {// 有图片
					doCropPhoto(bm);
				} else {
					ToastUtil.showToast("获取图片失败");
					finish();
				}
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	private File file;
	/**
	 * save picture
	 * 
	 * @param data
	 */
	protected void doCropPhoto(Bitmap data) {

		String SDpath = Environment.getExternalStorageDirectory().getPath();

		String filePath = SDpath + "/evtenix/";

		File cybercareMain = new File(filePath);
		if (!cybercareMain.exists()) {
			cybercareMain.mkdir();
		}
		// The millisecond timestamp names the file, so repeated uploads write separate files
		// instead of overwriting one.
		Date date = new Date();
		file = new File(filePath + date.getTime() + ".jpg");

		// try-with-resources closes the stream even when compress or flush throws; on failure the
		// upload is skipped and the screen ends.
		try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file))) {
			data.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtil.showToast("发布失败");
			finish();
			return;
		}
		upPic(file.getPath());
	}
	
	// 上传图片
		private void upPic(String imagePath) {

			RequestParams params = new RequestParams();

			// Tag 2 uploads on behalf of the child: childId goes in as userId with userType fixed
			// to "3".
			if (tag == 1) {
				params.addQueryStringParameter("userType",SharedPreferenceUtils.getString("userType"));
				params.addQueryStringParameter("userId", SharedPreferenceUtils.getString("userId"));
			} else if (tag == 2) {
				params.addQueryStringParameter("userId", SharedPreferenceUtils.getString("childId"));
				params.addQueryStringParameter("userType", "3");
			}

			if (!TextUtils.isEmpty(imagePath)) {
				params.addBodyParameter("file", new File(imagePath));
			}

			loadData(HttpRequest.HttpMethod.POST, Constants.CHANGE_USER_HEAD_PIC,params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							LogUtils.d(info.result);
							closeProgressDialog();
							try {
								JSONObject object = new JSONObject(info.result);
								// A missing "pic" key throws JSONException and takes the failure
								// branch; an empty string also counts as failure.
								String pic_url = (String) object.get("pic");// 获取图片地址
								if (!"".equals(pic_url)) {
									ToastUtil.showToast("发布成功");
									
									// Stored under pic_head1 or pic_head2 to match the tag; with
									// tag 0 nothing is stored although the success toast still
									// shows.
									if (tag == 1) {
										SharedPreferenceUtils.setString("pic_head1", pic_url);
									} else if (tag == 2) {
										SharedPreferenceUtils.setString("pic_head2", pic_url);
									}
									
								} else {
									ToastUtil.showToast("发布失败");
								}

							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.showToast("发布失败");
							}
							finish();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtil.showToast("发布失败");
							closeProgressDialog();
							finish();
						}

					});

		}

}
