/*
 * Records one camera video with sound to MyCameraApp/01.mp4 on external storage and returns the
 * file Uri as the activity result. One button toggles the state: a null mRecorder means idle, so
 * the first tap starts recording and the second stops it. Leaving the screen while recording also
 * stops it. Every session writes to the same file path.
 */
package com.evtenix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evtenix.android.R;

import java.io.File;

/**
 * 拍视频：录到 SD 卡 MyCameraApp/01.mp4，结束后把文件 Uri 返回给调用者
 */
public class TakeVideo extends Activity {

	private SurfaceView mSurfaceView;
	private Button mButton;
	private MediaRecorder mRecorder;
	private File mVideoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		mSurfaceView = (SurfaceView) findViewById(R.id.SurfaceView);
		// The push-buffers surface type is what older Android versions need for a recorder
		// preview; newer versions ignore it.
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mButton = (Button) findViewById(R.id.button);
		File dir = new File(Environment.getExternalStorageDirectory(), "MyCameraApp");
		// Creates the folder if it is missing and leaves an existing folder as is.
		dir.mkdirs();
		mVideoFile = new File(dir, "01.mp4");
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecorder == null) {
					startRecord();
				} else {
					stopRecord();
				}
			}
		});
	}

	private void startRecord() {
		mRecorder = new MediaRecorder();
		// MediaRecorder requires this order: sources, output format, encoders and output file,
		// then prepare and start. Any other order throws IllegalStateException.
		try {
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(mVideoFile.getPath());
			mRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// On any failure the half-configured recorder is released and mRecorder is reset to
			// null, so the next tap starts over.
			mRecorder.release();
			mRecorder = null;
			Toast.makeText(this, "无法录制视频", Toast.LENGTH_SHORT).show();
			return;
		}
		mButton.setText("停止");
	}

	private void stopRecord() {
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			mVideoFile.delete();
		}
		mRecorder.release();
		mRecorder = null;
		// Without the file the result stays at the default RESULT_CANCELED, so the caller gets no
		// video.
		if (mVideoFile.exists()) {
			Intent data = new Intent();
			data.setData(Uri.fromFile(mVideoFile));
			setResult(RESULT_OK, data);
		}
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing while recording stops the recording and finishes the screen, returning whatever
		// was saved.
		if (mRecorder != null) {
			stopRecord();
		}
	}
}
