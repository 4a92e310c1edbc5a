/*
 * Drives Recorder through its listener: one recording reports state 1 then state 0, a repeated
 * stop adds nothing, and the sample lasts at least a second. A second recording on the same
 * recorder keeps the same sample file. A missing storage directory gives a single
 * SDCARD_ACCESS_ERROR and leaves a new recorder idle.
 */
package com.torriren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import android.media.MediaRecorder;

import com.torriren.AppTest;
import com.torriren.PiaoaoApplication;

/** The recorder tells its listener when it records and stops, keeps one sample file, and tells a missing SD card. */
public class RecorderTest extends AppTest {

	/**
	 * Holds every listener call in order, across all recorders made here, so it is cleared before
	 * the storage case.
	 */
	private final List<String> told = new ArrayList<String>();

	private Recorder recorder() {
		Recorder r = new Recorder();
		r.setOnStateChangedListener(new Recorder.OnStateChangedListener() {
			public void onStateChanged(int state) {
				told.add("state " + state);
			}

			public void onError(int error) {
				told.add("error " + error);
			}
		});
		return r;
	}

	@Test
	public void recordingStartsStopsAndReusesItsFile() {
		Recorder r = recorder();
		r.startRecording(MediaRecorder.OutputFormat.AMR_NB, ".amr", PiaoaoApplication.globalContext);
		assertEquals(Recorder.RECORDING_STATE, r.state());
		long start = System.currentTimeMillis();
		// Waits past 1000 ms so that sampleLength, counted in whole seconds, is at least 1.
		waitUntil("a second of sound", () -> System.currentTimeMillis() - start > 1000);
		r.stop();
		// The list checked below holds only one "state 0", so this second stop reports nothing.
		r.stop();
		assertEquals(Recorder.IDLE_STATE, r.state());
		assertEquals("[state 1, state 0]", told.toString());
		assertTrue("seconds", r.sampleLength() >= 1 && r.sampleLength() < 10);
		File f = r.sampleFile();
		assertTrue(f.getName(), f.exists() && f.getName().endsWith(".amr"));
		r.startRecording(MediaRecorder.OutputFormat.AMR_NB, ".amr", PiaoaoApplication.globalContext);
		r.stop();
		assertEquals(f, r.sampleFile());

		told.clear();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(f.getParent(), "gone"));
		r = recorder();
		r.startRecording(MediaRecorder.OutputFormat.AMR_NB, ".amr", PiaoaoApplication.globalContext);
		assertEquals("[error " + Recorder.SDCARD_ACCESS_ERROR + "]", told.toString());
		assertEquals(Recorder.IDLE_STATE, r.state());
	}
}
