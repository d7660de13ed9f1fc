package com.bratator.weights;

import android.app.AlertDialog;
import android.content.Context;

/** Modal alert with one OK button. */
public class Dialogs {

	public static void dialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
