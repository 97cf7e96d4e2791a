/*
 * Launches the system camera or video recorder and interprets their results. The launch methods
 * check that external storage is mounted; if it is not, they show a toast and return, and
 * otherwise they start capture with request code CAMERA or VIDEO. The result methods act only when
 * the request code matches, the result is RESULT_OK and data is not null, so callers pass their
 * onActivityResult arguments through unchanged. A photo result is read as the thumbnail bitmap in
 * the "data" extra and can be saved as a JPEG under the app cache directory on external storage.
 * Video results are handled through their content Uri.
 */
package com.evtenix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 拍照录像工具
 * 
 */
public class TakenPhotoVideoUtil {
	private static final String Tag = "TakenPhotoVideoUtil";

	/**
	 * Request codes 0 and 1 must not collide with other request codes the caller uses.
	 */
	private static final int CAMERA = 0;
	private static final int VIDEO = 1;

	/**
	 * 是否有其他存在卡
	 * 
	 * @return
	 */
	public static boolean hasOtherExternalStorage() {
		boolean result = false;
		List<File> sdCards = MountUtil.getStorages();
		// True only when more than one writable volume was found.
		if (sdCards != null && sdCards.size() > 1) {
			result = true;
		}
		return result;
	}

	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 获取拍照临时存文件夹路径
	 * 
	 * @param photoName
	 * @return
	 */
	private static String getTempPhotoPath(String photoName) {
		return getCacheRootPath(getSdCardPath()) + "/" + photoName;
	}

	/**
	 * 获取应用缓存根路径
	 * 
	 * @param sdCardPath
	 * @return
	 */
	public static String getCacheRootPath(String sdCardPath) {
		// Returns null for an empty path; otherwise it creates the cache directory if needed and
		// ignores whether mkdirs succeeds.
		String localFileRootPath = null;
		if (!TextUtils.isEmpty(sdCardPath)) {
			localFileRootPath = sdCardPath + "/" + Constants.CACHE_PATH;
		}

		if (!TextUtils.isEmpty(localFileRootPath)) {
			File rootFile = new File(localFileRootPath);
			if (!rootFile.isDirectory()) {
				rootFile.mkdirs();
			}
		}
		return localFileRootPath;
	}

	public static void launchCamera(Activity context) {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Log.e(Tag, "sd card unmount");
			ToastUtil.showNoSDcardToast();
			return;
		}

		// No output Uri is given, so the camera returns only a small bitmap in the "data" extra.
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		context.startActivityForResult(camera, CAMERA);

	}

	/**
	 * Fragment variant, so the result is delivered to the fragment's onActivityResult.
	 */
	public static void launchCamera(Fragment context) {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Log.e(Tag, "sd card unmount");
			ToastUtil.showNoSDcardToast();
			return;
		}

		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		context.startActivityForResult(camera, CAMERA);

	}

	public static void launchVideo(Fragment context) {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Log.e(Tag, "sd card unmount");
			ToastUtil.showNoSDcardToast();
			return;
		}
		Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		context.startActivityForResult(video, VIDEO);
	}

	/**
	 * 获取照相结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void getPhotoResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == CAMERA && resultCode == Activity.RESULT_OK
				&& null != data) {

			// Files are named by local time to the second, so two photos taken in the same second
			// overwrite each other.
			CharSequence sysTime = DateFormat.format("yyyyMMdd_HHmmss",
					Calendar.getInstance(Locale.CHINA));
			String photoName = (sysTime + ".jpg");
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			FileOutputStream fout = null;
			String filename = getTempPhotoPath(photoName);
			try {
				fout = new FileOutputStream(filename);
				// Quality 100 keeps maximum JPEG quality; the saved path is not returned to the
				// caller.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A file that cannot be opened is reported with the no-SD-card toast.
				ToastUtil.showNoSDcardToast();
			} finally {
				if (fout != null) {
					try {
						// Runs in finally, so the stream is flushed and closed whenever it was
						// opened.
						fout.flush();
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * 获取照相后的bitmap
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unused")
	public static Bitmap getPhotoBitmap(int requestCode, int resultCode,
			Intent data) {
		Bitmap bitmap = null;
		if (requestCode == CAMERA && resultCode == Activity.RESULT_OK
				&& null != data) {

			// Same thumbnail as in getPhotoResult, returned instead of saved; the result is null
			// when the checks fail.
			bitmap = (Bitmap) data.getExtras().get("data");
		}
		return bitmap;
	}

	/**
	 * 播放拍摄的视频
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param context
	 */
	@SuppressWarnings("unused")
	public static void playRecordVideo(int requestCode, int resultCode,
			Intent data, Fragment context) {
		if (requestCode == VIDEO && resultCode == Activity.RESULT_OK
				&& null != data) {
			Uri uri = data.getData();

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			context.startActivity(intent);
		}
	}

	/**
	 * 获取视频Uri
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param context
	 * @return
	 */
	public static Uri getRecordVideoUri(int requestCode, int resultCode,
			Intent data, Fragment context) {
		Uri uri = null;
		if (requestCode == VIDEO && resultCode == Activity.RESULT_OK
				&& null != data) {
			// Also opens the recording in a viewer before returning its Uri.
			uri = data.getData();
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			context.startActivity(intent);
		}
		return uri;
	}

	public static void playVideo(Uri videoUri, Context context) {
		// Opens the Uri with whichever app handles ACTION_VIEW for it.
		Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
		context.startActivity(intent);
	}

}
