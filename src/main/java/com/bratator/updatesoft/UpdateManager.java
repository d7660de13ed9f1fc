/*
 * Checks for an update in three steps. checkUpdate asks the server on a worker thread and posts
 * ask to the main thread only when flag is "1" and versionCode exceeds the installed one. ask
 * shows a dialog whose yes button calls download. download saves the package to the cache folder
 * on another thread, then posts either install or an error toast.
 */
package com.bratator.updatesoft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bratator.entity.Operaton;
import com.bratator.weights.CustomToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asks the server for the newest version of the app; only when it is newer than the installed one
 * the user is asked, and on yes the package is downloaded and handed to the platform's installer.
 */
public class UpdateManager {
	/** the download is served from the cache folder by SelectPicActivity's file provider */
	private static final String APK = "igas.apk";
	private final Activity activity;
	private final String appid;
	/**
	 * Bound to the main looper so that dialogs, toasts and the installer start only on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Activity activity, String appid) {
		this.activity = activity;
		this.appid = appid;
	}

	public void checkUpdate() {
		new Thread() {
			@Override
			public void run() {
				try {
					String r = new Operaton().getDatafromService("checkVersion.do", "park", new String[] { "appId" },
							new String[] { appid });
					// A failed call returns "f", which is not JSON, so this throws and the catch
					// ends the check quietly.
					final JSONObject o = new JSONObject(r);
					int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
					// versionCode arrives as text. For example, "12" against an installed 11
					// offers the update and "11" does not; a non-number throws into the catch.
					if ("1".equals(o.getString("flag")) && Integer.parseInt(o.getString("versionCode")) > installed) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								ask(o);
							}
						});
					}
				} catch (Exception e) {
					// no answer or none readable: no update is offered
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void ask(final JSONObject o) {
		// The check can finish after the screen has begun closing, and no dialog is shown on a
		// finishing activity.
		if (activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle("软件版本更新")
				.setMessage("发现新版本" + o.optString("versionName") + "，是否现在更新？\n" + o.optString("content"))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(o.optString("url"));
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download(final String url) {
		final ProgressDialog progress = ProgressDialog.show(activity, null, "正在下载新版本...");
		new Thread() {
			@Override
			public void run() {
				boolean done = false;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(Operaton.server(url)).openConnection();
					if (c.getResponseCode() == 200) {
						InputStream in = c.getInputStream();
						FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), APK));
						byte[] buffer = new byte[8192];
						// read returns -1 at the end of the stream, and the loop stops on any
						// count not above zero.
						for (int n; (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
						}
						out.close();
						in.close();
						done = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A final copy lets the posted runnable see the result. done stays false on a
				// non-200 answer or any exception, which leads to the toast.
				final boolean ok = done;
				handler.post(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						if (ok) {
							install();
						} else {
							CustomToast.showToast(activity, "下载失败，请稍后再试", 1000);
						}
					}
				});
			}
		}.start();
	}

	private void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("content://com.bratator.igas.photos/" + APK),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}
}
