/*
 * Starts photo capture and gallery picks, turns content or file Uris into readable file paths, and
 * writes JPEG thumbnails of images and video frames. uri2ImagePath and uri2VideoPath share
 * uri2Path, which returns a real path or copies the content into the cache directory.
 * createImageThumbnail takes a path it is given, while createVideoThumbnail resolves its Uri
 * first. Both then pass a Bitmap to saveBitmap, which writes it under cacheDir/thumbnail. The path
 * helpers and the thumbnail writers return null when they fail, and that null carries through to
 * the caller.
 */
package com.evtenix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.evtenix.android.activity.HiGallery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 拍照、选图、图片/视频路径和缩略图
 */
public class PhotoVideoUtils {

	/**
	 * Request codes for startActivityForResult; the picked result comes back to the calling
	 * activity's onActivityResult with the same code, and choosePicture and choosePictureOld both
	 * use 102.
	 */
	public static final int REQUEST_CAPTURE_PICTURE = 100;
	public static final int REQUEST_CHOOSE_PICTURE = 102;

	/** 缩略图最长边 */
	private static final int THUMBNAIL_SIZE = 800;

	/** 拍照，照片写入 photoUri */
	public static void capturePicture(Activity activity, Uri photoUri) {
		// With EXTRA_OUTPUT set, the camera app writes the full-size photo to photoUri instead of
		// returning a small bitmap in the result.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		activity.startActivityForResult(intent, REQUEST_CAPTURE_PICTURE);
	}

	/** 从相册多选(HiGallery)，size 为已选张数；返回 extra "path" */
	public static void choosePicture(Activity activity, int size) {
		Intent intent = new Intent(activity, HiGallery.class);
		// Passes on how many pictures are already chosen, under the extra key "size", to
		// HiGallery.
		intent.putExtra("size", size);
		activity.startActivityForResult(intent, REQUEST_CHOOSE_PICTURE);
	}

	/** 系统相册选一张，返回 data.getData() */
	public static void choosePictureOld(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_CHOOSE_PICTURE);
	}

	public static String uri2ImagePath(Uri uri, Context context) {
		return uri2Path(uri, context, MediaStore.Images.Media.DATA, ".jpg");
	}

	public static String uri2VideoPath(Uri uri, Context context) {
		return uri2Path(uri, context, MediaStore.Video.Media.DATA, ".mp4");
	}

	/** 文件 Uri 直接取路径；内容 Uri 先查 DATA 列，查不到可读文件时把内容复制到缓存目录 */
	private static String uri2Path(Uri uri, Context context, String column, String suffix) {
		// A null Uri is passed through as null, so callers can hand on whatever the result intent
		// held.
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// The query asks only for the given column (images or video DATA), which comes back as
		// column 0.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
		if (cursor != null) {
			try {
				// The DATA path is used only when it exists and can be read; otherwise control
				// falls through to the copy below, which also covers a null cursor.
				if (cursor.moveToFirst()) {
					String path = cursor.getString(0);
					if (path != null && new File(path).canRead()) {
						return path;
					}
				}
			} finally {
				// The finally block closes the cursor on every path, including the early return of
				// a found path.
				cursor.close();
			}
		}
		// A random UUID name keeps repeated copies from overwriting each other, and the suffix
		// gives the file the extension of its kind.
		File file = new File(context.getCacheDir(), UUID.randomUUID() + suffix);
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1 at end of stream.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			// On any failure, including a null stream from openInputStream, the partial copy is
			// deleted and null is returned.
			file.delete();
			return null;
		}
		return file.getPath();
	}

	/** 把图片缩小后存为 name.jpg，返回路径；失败返回 null */
	public static String createImageThumbnail(String path, String name, Context context) {
		// A null path, for example from a failed uri2ImagePath, yields null without touching the
		// file system.
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the width and height, and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample size doubles until the longest side divided by it is at most 800. For a
		// 3000x2000 photo: 3000/1=3000, 3000/2=1500, 3000/4=750, so sample is 4 and the decoded
		// bitmap is about 750x500.
		while (Math.max(options.outWidth, options.outHeight) / sample > THUMBNAIL_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		// If the file can't be decoded, this second decode returns null and saveBitmap returns
		// null.
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return saveBitmap(bitmap, name, context);
	}

	/** 视频第一帧缩略图，返回路径；失败返回 null */
	public static String createVideoThumbnail(Uri uri, Context context) {
		// The Uri is resolved to a file path first, because ThumbnailUtils works on paths.
		String path = uri2VideoPath(uri, context);
		if (path == null) {
			return null;
		}
		// MINI_KIND asks for the smaller of the platform's two thumbnail kinds, and the result is
		// null when no frame can be taken.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		// Video thumbnails get random names, so each call makes a new file.
		return saveBitmap(bitmap, UUID.randomUUID().toString(), context);
	}

	private static String saveBitmap(Bitmap bitmap, String name, Context context) {
		// A null bitmap means decoding failed upstream, and it is reported as null.
		if (bitmap == null) {
			return null;
		}
		File dir = new File(context.getCacheDir(), "thumbnail");
		// mkdirs is harmless when the folder already exists, so it runs on every save.
		dir.mkdirs();
		// An existing name.jpg is overwritten, so image thumbnails saved under the same name
		// replace each other.
		File file = new File(dir, name + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 80, out of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			return null;
		}
		return file.getPath();
	}
}
