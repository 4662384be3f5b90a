/*
 * Resolves file names against the external storage root, which the constructor captures once, and
 * creates or appends to those files. hasSD reports whether storage was mounted at construction
 * time, and neither file method checks it.
 */
package com.solmeza.bluetooh.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Text files in the root of the external storage, where the ECG screens log the Bluetooth data
 * they receive.
 */
public class FileHelper {
	private final boolean hasSD;
	private final String sdPath;

	public FileHelper(Context context) {
		// Checked once, so a later unmount or mount is not seen by hasSD().
		hasSD = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		sdPath = Environment.getExternalStorageDirectory().getPath();
	}

	public boolean hasSD() {
		return hasSD;
	}

	/** The file, created empty if it is not there yet. */
	public File createSDFile(String fileName) throws IOException {
		File file = new File(sdPath, fileName);
		if (!file.exists()) {
			// The boolean result is ignored. An existing file is returned untouched, not emptied.
			file.createNewFile();
		}
		return file;
	}

	/** Adds the text (UTF-8) to the end of the file. */
	public void writeSDFile(String str, String fileName) {
		FileOutputStream out = null;
		try {
			// true opens the file in append mode, so each call adds to the end. FileOutputStream
			// also creates a missing file, so calling createSDFile first is not required.
			out = new FileOutputStream(new File(sdPath, fileName), true);
			out.write(str.getBytes("UTF-8"));
		} catch (IOException e) {
			// Failures are only printed, and the caller gets no signal that the text was not
			// written.
			e.printStackTrace();
		} finally {
			// out stays null when the constructor threw, and then there is nothing to close.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
