// Stand-in for the czt MP3Recorder (not served here). There is no microphone: start() creates the
// target file and marks recording, getVolume() is always 0, stop() leaves the file in place.
package com.czt.mp3recorder;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {
	private final File file;
	private boolean recording;
	private long startTime;

	public MP3Recorder(File file) {
		this.file = file;
	}

	public void start() throws IOException {
		if (!file.exists()) {
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			file.createNewFile();
		}
		startTime = System.currentTimeMillis();
		recording = true;
	}

	/** 没有麦克风，音量为 0 */
	public int getVolume() {
		return 0;
	}

	/**
	 * Only clears the flag, so the file stays empty; the library's stop finishes encoding and
	 * writes the MP3 data.
	 */
	public void stop() {
		recording = false;
	}
}
