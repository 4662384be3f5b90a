package com.solmeza.healthe100.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps JSON text in the app's private files, one file per name, for example the last login
 * request under "RegistNewModel" so that the app can log in again after an edit.
 */
public class JSONCacheFile {

	/** Stores the object as JSON under the name, replacing what was there. */
	public static void writeCacheObject(Context context, String name, Object object) {
		OutputStream out = null;
		try {
			out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(JSON.toJSONString(object).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** The JSON stored under the name, or null when nothing is stored. */
	public static String readCache(Context context, String name) {
		InputStream in = null;
		try {
			in = context.openFileInput(name);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
