/*
 * Measures a directory tree's total size and formats it with a binary unit. It also deletes
 * everything inside the app's files directory and external cache directory while keeping the
 * directories themselves.
 */
package com.bratator.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/** Sizes and empties the app's files and external cache directories. */
public class DataCleanManager {

	public static String getCacheSize(File file) throws Exception {
		double size = getFolderSize(file);
		String[] units = { "B", "KB", "MB", "GB" };
		int i = 0;
		// Divides by 1024 until the size is below 1024 or the unit reaches GB. For example,
		// 1536000 bytes gives 1500 KB, then "1.46MB".
		for (; size >= 1024 && i < units.length - 1; i++) {
			size /= 1024;
		}
		return new DecimalFormat("0.##").format(size) + units[i];
	}

	public static void cleanFiles(Context context) {
		deleteContents(context.getFilesDir());
	}

	public static void cleanExternalCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static long getFolderSize(File file) {
		// A directory counts 0 itself; for a plain file listFiles gives null, so only its length
		// counts.
		long size = file.isDirectory() ? 0 : file.length();
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children go first because a directory must be empty before delete can succeed.
				deleteContents(f);
				f.delete();
			}
		}
	}
}
