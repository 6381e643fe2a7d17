/*
 * get hands out one instance per cache folder path, and each instance method synchronizes on that
 * instance, so calls from one process never interleave on the folder. Expiry is checked lazily: an
 * old file stays on disk until getAsString finds it stale or clear runs.
 */
package com.bellenor.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Key-value cache kept as one file a key in the app's cache folder. Each file holds the time it
 * expires (0 for never) on its first line, then the value.
 */
public class ACache {

	private static final Map<String, ACache> instances = new HashMap<String, ACache>();
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static synchronized ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		ACache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	private File file(String key) {
		// Keys with equal hashCode values share one file, so the later put replaces the other
		// key's value.
		return new File(dir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		put(key, value, 0);
	}

	/** Keeps value for the given seconds; 0 keeps it until it is replaced or cleared. A null value removes the key. */
	public synchronized void put(String key, String value, int seconds) {
		if (value == null) {
			file(key).delete();
			return;
		}
		// Long arithmetic keeps large lifetimes from overflowing int. For example, 60 seconds at
		// time 1000 gives 61000, while zero or negative seconds give 0, meaning no expiry.
		long expires = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(file(key))) {
			out.write((expires + "\n" + value).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The value, or null when it is missing or has expired. */
	public synchronized String getAsString(String key) {
		File file = file(key);
		if (!file.exists())
			return null;
		byte[] data = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file)) {
			int read = 0;
			// read may return fewer bytes than asked for, so it loops until the whole file is in.
			while (read < data.length)
				read += in.read(data, read, data.length - read);
		} catch (IOException e) {
			return null;
		}
		String text = new String(data, StandardCharsets.UTF_8);
		// Only the first newline splits the text, so a value that holds newlines comes back whole.
		int newline = text.indexOf('\n');
		long expires = Long.parseLong(text.substring(0, newline));
		// A value is still returned at its exact expiry millisecond; reads after that delete it.
		if (expires != 0 && System.currentTimeMillis() > expires) {
			file.delete();
			return null;
		}
		return text.substring(newline + 1);
	}

	public synchronized void clear() {
		File[] files = dir.listFiles();
		if (files != null)
			for (File file : files)
				file.delete();
	}
}
