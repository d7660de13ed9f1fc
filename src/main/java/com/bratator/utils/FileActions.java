package com.bratator.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

/** One private file of the app (the message lists keep their last rows in it): write, read, delete. */
public class FileActions {
	private final Context context;
	private final String fileName;

	public FileActions(Context context, String fileName) {
		this.context = context.getApplicationContext();
		this.fileName = fileName;
	}

	/** Replaces the file's text. */
	public void write(String text) {
		try {
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The file's text, or "" when there is none. */
	public String read() {
		try {
			return JsonUtils.read(context.openFileInput(fileName));
		} catch (IOException e) {
			return "";
		}
	}

	public void delete() {
		context.deleteFile(fileName);
	}
}
