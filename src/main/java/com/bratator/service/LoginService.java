/*
 * Polls the server every ten seconds for the signed-in user's latest login message, and forces a
 * logout when its token differs from the saved one while the app is in the foreground.
 * onStartCommand cancels any running timer and schedules a fresh TimerTask. Each run reads the
 * user id, the last query time and the saved token from the gas app's preference store, queries
 * the server on the timer thread and posts the outcome to mhandler. mhandler runs on the looper
 * the service was built on; for a mismatched token it clears the stored id and starts
 * LineoutActivity. The lasttime preference links one poll to the next.
 */
package com.bratator.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.SharePerfermanceString;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginService extends Service {

	private static final String TAG = "ServiceDemo"; // for log
	public static final String ACTION = "com.lql.service.ServiceDemo";

	private Timer mSendTimer = null;
	private TimerTask mSendTimerTask = null;
	/**
	 * Polling period in milliseconds; the first run starts with no delay.
	 */
	private long TIME = 10000;

	private String tokenget;

	private String tokensave;
	SharePerfermanceString share;
	private String userid;
	private String lasttime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.v(TAG, "ServiceDemo onCreate");
		super.onCreate();
		share = new SharePerfermanceString(getApplicationContext(),
				SystemConstant.GASAPPID);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.v(TAG, "ServiceDemo onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "ServiceDemo onStartCommand");

		// Cancelling first means a repeated start command replaces the polling task instead of
		// adding a second one on another timer.
		cleanSendTimerTask();
		requestEntanceInfoFromServer1();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanSendTimerTask();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Cancels the task and the timer and drops both references, so the next schedule call creates
	 * a new Timer, since a cancelled Timer cannot take new tasks.
	 */
	private void cleanSendTimerTask() {
		if (mSendTimerTask != null) {
			mSendTimerTask.cancel();
			mSendTimerTask = null;
		}
		if (mSendTimer != null) {
			mSendTimer.cancel();
			mSendTimer.purge();
			mSendTimer = null;
		}
	}

	/* 获取用户ID */
	public void getinfo() {
		userid = share.getString(SystemConstant.USERIDNAMEExtra);
		lasttime = share.getString("lasttime");
		tokensave = share.getString(SystemConstant.TOCKENNAMEExtra);
	}

	public void requestEntanceInfoFromServer1() {
		// 定义定时器
		if (mSendTimer == null) {
			mSendTimer = new Timer();
		}
		// 定义TimerTask
		mSendTimerTask = new TimerTask() {
			public void run() {
				Message msg = new Message();
				getinfo();
				lasttime = share.getString("lasttime");
				if (ConnNet.isNetworkAvailable(getApplicationContext()) == true) {
					// An empty saved token or user id skips the request and leaves msg.what at 0,
					// which mhandler ignores; this is how polling goes quiet after a forced logout
					// clears the stored id.
					if (!tokensave.equals("") && !userid.equals("")) {
						Operaton operaton = new Operaton();
						String method = "getUserLoginMsg.do";
						String soap_success = "message";
						String[] name = { "userId", "msg_type", "queryTime",
								"appId" };
						String[] value = { userid, "2", lasttime,
								SystemConstant.GASAPPID };
						String jsonResult_success = operaton
								.getDatafromService(method, soap_success, name,
										value);
						JSONObject jsonObj_success;
						if (!jsonResult_success.equals("f")) {
							try {
								jsonObj_success = new JSONObject(
										jsonResult_success);
								String flag_success = jsonObj_success
										.getString("flag");
								String res_success = jsonObj_success
										.getString("res");
								String time = jsonObj_success.getString("msg");

								if ("1".equals(res_success)
										&& "1".equals(flag_success)) {
									SimpleDateFormat df = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									// The server's msg field is read as epoch milliseconds and
									// stored as a formatted local time under lasttime, which the
									// next run sends as queryTime.
									Date date = new Date(Long.parseLong(time));
									JSONArray jsonArr = jsonObj_success
											.getJSONArray("data");
									// Only the last entry of data supplies the token; an empty
									// array makes getJSONObject(-1) throw, which the catch below
									// absorbs, so no action follows.
									JSONObject obj = jsonArr
											.getJSONObject(jsonArr.length() - 1);
									tokenget = obj.getString("content");
									msg.what = 1;
									msg.obj = tokenget;
									share.put("lasttime", df.format(date));
								} else {
									msg.what = 2;
								}
							} catch (Exception e) {
								e.getStackTrace();
							}
						}
					}
				} else {
					msg.what = 4;
				}
				// The message is sent on every run, including what 0 and the no-network code 4,
				// but mhandler acts only on code 1.
				mhandler.sendMessage(msg);
			}

		};
		mSendTimer.schedule(mSendTimerTask, 0, TIME);

	}

	final Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 服务器返回的token与本地不一致且应用在前台时，强制下线
				if (!tokensave.equals(msg.obj)) {

					if (isAppInForeground(getApplicationContext())) {
						share.put(SystemConstant.USERIDNAMEExtra, "");
						userid = "";

						Intent line = new Intent(getBaseContext(),
								LineoutActivity.class);
						// NEW_TASK is needed because the activity is started from the application
						// context rather than from an activity.
						line.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						line.putExtra(SystemConstant.APPIDNAMEExtra,
								SystemConstant.GASAPPID);
						getApplication().startActivity(line);
					}
				}
			}
		};
	};

	private void waitsomeminites() {
		new CountDownTimer(180000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				requestEntanceInfoFromServer1();
			}

		}.start();
	}

	/**
	 * Finds the process whose name equals the package name and stops at the first match; returns
	 * false if none matches or if that process's importance is anything other than foreground.
	 */
	public boolean isAppInForeground(Context context) {
		boolean is_app_in_foreground = false;
		ActivityManager activity_manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> app_process_list = activity_manager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo app_process : app_process_list) {
			if (app_process.processName.equals(context.getPackageName())) {
				if (app_process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					is_app_in_foreground = true;
				}
				break;

			}
		}
		return is_app_in_foreground;
	}

}
