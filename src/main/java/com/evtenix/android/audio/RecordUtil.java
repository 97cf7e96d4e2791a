/*
 * Records microphone audio to a new AMR file in an audio folder on external storage, named after
 * the start time in milliseconds. A non-null mRecorder means recording is in progress. startRecord
 * sets it and schedules mVolumeTask, which reports amplitude and elapsed seconds every 100 ms and
 * reschedules itself while mRecorder is set. stopRecord cancels the task, stops and releases the
 * recorder, and tells the listener whether the clip was kept, discarded or broken.
 */
package com.evtenix.android.audio;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import java.io.File;

/**
 * 录音：MediaRecorder 录到 SD 卡 evtenix/audio 目录下的 amr 文件，录音中定时回报音量
 */
public class RecordUtil {

	public interface RecordListener {

		void recordStoped();

		void recordStart();

		void recordFail();

		void recordCompletion(String recordPath, int time);

		void onRecording(double volume, int time);
	}

	private static final int VOLUME_INTERVAL = 100;

	private MediaRecorder mRecorder;
	private String mRecordPath;
	private long mStartTime;
	private RecordListener mListener;
	/**
	 * The Handler is created on the thread that builds this object, so that thread needs a Looper,
	 * and the volume reports run on it.
	 */
	private Handler mHandler = new Handler();

	private Runnable mVolumeTask = new Runnable() {
		@Override
		public void run() {
			// Checking mRecorder makes a run already queued when recording stopped end quietly
			// instead of touching a released recorder.
			if (mRecorder != null) {
				if (mListener != null) {
					// getMaxAmplitude returns the peak since the previous call, so each report
					// covers roughly the last 100 ms.
					mListener.onRecording(mRecorder.getMaxAmplitude(), getTime());
				}
				mHandler.postDelayed(this, VOLUME_INTERVAL);
			}
		}
	};

	public void setRecordListener(RecordListener listener) {
		this.mListener = listener;
	}

	public boolean isRecording() {
		return mRecorder != null;
	}

	/** 开始录音 */
	public void startRecord() {
		File dir = new File(Environment.getExternalStorageDirectory(), "evtenix/audio");
		dir.mkdirs();
		mRecordPath = new File(dir, System.currentTimeMillis() + ".amr").getPath();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mRecordPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// On failure the recorder is released and set to null, so isRecording is false and a
			// later stopRecord does nothing.
			mRecorder.release();
			mRecorder = null;
			if (mListener != null) {
				mListener.recordFail();
			}
			return;
		}
		mStartTime = System.currentTimeMillis();
		if (mListener != null) {
			mListener.recordStart();
		}
		mHandler.postDelayed(mVolumeTask, VOLUME_INTERVAL);
	}

	/** 结束录音，complete 为 false 时丢弃录音 */
	public void stopRecord(boolean complete) {
		if (mRecorder == null) {
			return;
		}
		mHandler.removeCallbacks(mVolumeTask);
		// Elapsed whole seconds, measured before stopping: a 2.7 s recording gives 2.
		int time = getTime();
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		mRecorder.release();
		mRecorder = null;
		// Without a listener the file is neither reported nor deleted.
		if (mListener == null) {
			return;
		}
		mListener.recordStoped();
		if (!ok) {
			mListener.recordFail();
		} else if (complete) {
			mListener.recordCompletion(mRecordPath, time);
		} else {
			// A cancelled recording is deleted. A failed one is reported through recordFail, after
			// recordStoped, and its file stays in place.
			new File(mRecordPath).delete();
		}
	}

	private int getTime() {
		return (int) ((System.currentTimeMillis() - mStartTime) / 1000);
	}
}
