/*
 * Records microphone audio into an AMR narrow-band file under external storage, named from the
 * constructor argument. start builds and starts a MediaRecorder, getAmplitude polls it, and stop
 * stops and releases it. All three are synchronized on the instance so calls from different
 * threads don't interleave on the recorder field.
 */
package com.alravio.corp.ui.communicate.util;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 录音，AMR格式保存到 SD卡/com.alravio.corp/name.amr
 */
public class AudioRecorder {
	private MediaRecorder recorder;
	private File file;

	public AudioRecorder(String name) {
		file = new File(Environment.getExternalStorageDirectory(), "com.alravio.corp/" + name + ".amr");
	}

	public synchronized void start() throws IOException {
		// The parent folder must exist before MediaRecorder opens the output path.
		file.getParentFile().mkdirs();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getAbsolutePath());
		try {
			recorder.prepare();
			recorder.start();
		} catch (RuntimeException e) {
			recorder.release();
			recorder = null;
			throw new IOException(e);
		}
	}

	public synchronized void stop() throws IOException {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			throw new IOException(e);
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	public synchronized double getAmplitude() {
		// MediaRecorder.getMaxAmplitude gives the peak since the previous call, so polling reads
		// the level per interval; 0 when not recording.
		return recorder == null ? 0 : recorder.getMaxAmplitude();
	}
}
