package com.torriren.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into one sample file (reused by every recording) that the publish,
 * reply and chat screens upload.
 */
public class Recorder {

	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;

	public static final int SDCARD_ACCESS_ERROR = 1;
	public static final int INTERNAL_ERROR = 2;

	public interface OnStateChangedListener {
		public void onStateChanged(int state);

		public void onError(int error);
	}

	private OnStateChangedListener mOnStateChangedListener;

	private MediaRecorder mRecorder;

	private File mSampleFile;

	private long mSampleStart;

	private int mSampleLength;

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mOnStateChangedListener = listener;
	}

	public int state() {
		return mRecorder == null ? IDLE_STATE : RECORDING_STATE;
	}

	/**
	 * The input level since the last call (0 to 32767), 0 when not recording.
	 */
	public int getMaxAmplitude() {
		return mRecorder == null ? 0 : mRecorder.getMaxAmplitude();
	}

	public File sampleFile() {
		return mSampleFile;
	}

	/**
	 * Length of the last finished recording, in whole seconds.
	 */
	public int sampleLength() {
		return mSampleLength;
	}

	public void startRecording(int outputFileFormat, String extension, Context context) {
		stop();
		if (mSampleFile == null) {
			try {
				mSampleFile = File.createTempFile("recording", extension, Environment.getExternalStorageDirectory());
			} catch (IOException e) {
				setError(SDCARD_ACCESS_ERROR);
				return;
			}
		}
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(outputFileFormat);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			mRecorder.release();
			mRecorder = null;
			setError(INTERNAL_ERROR);
			return;
		}
		mSampleStart = System.currentTimeMillis();
		setState(RECORDING_STATE);
	}

	/**
	 * Ends a recording in progress; does nothing otherwise.
	 */
	public void stop() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() right after start() throws: nothing valid was recorded
		}
		mRecorder.release();
		mRecorder = null;
		mSampleLength = (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
		setState(IDLE_STATE);
	}

	/**
	 * Forgets the last recording, so that it is not sent.
	 */
	public void delete() {
		mSampleLength = 0;
	}

	private void setState(int state) {
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(state);
		}
	}

	private void setError(int error) {
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onError(error);
		}
	}
}
