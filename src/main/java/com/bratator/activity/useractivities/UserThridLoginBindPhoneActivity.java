/*
 * Verifies a phone number by SMS code for a third-party login bind and returns it to the caller.
 * The send button needs an 11-character number, starts a 60-second lockout and runs childthread in
 * "sendcode" mode. The next button runs it in "checkcode" mode. Both modes share one HttpClient
 * and post to handler: 1 sent, 2 verified, 3 rejected, 4 no network, 5 server or parse failure. On
 * 2 the trimmed phone is added to the launching intent and returned with RESULT_OK.
 */
package com.bratator.activity.useractivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratator.R;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.weights.ClearEditText;
import com.bratator.weights.CustomToast;
import com.bratator.weights.Dialogs;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UserThridLoginBindPhoneActivity extends Activity implements
		View.OnClickListener {

	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;

	private ClearEditText sendsmsphone_edit;
	private ClearEditText sendsmsidentity_edit;
	private Button sendsmsnext_btn;
	private Button sendidentity_btn;
	UserThridLoginBindPhoneActivity activity;
	/**
	 * Created once in onCreate and passed to every request, so sending and checking share one
	 * client.
	 */
	private HttpClient client;
	/**
	 * The caller's own intent is reused as the result, so it goes back with its original extras
	 * plus phone.
	 */
	private Intent lastintent;
	private String appid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userregister_sendsms);
		lastintent = getIntent();
		appid = lastintent.getStringExtra(SystemConstant.APPIDNAMEExtra);
		initweight();
		activity = this;
		client = new DefaultHttpClient();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v.getId() == R.id.sendsmsnext_btn) {
			new childthread("checkcode").start();
		} else if (v.getId() == R.id.sendidentity_btn) {

			// Only length is checked: any 11 characters pass. The countdown starts before the send
			// request, so it runs even if sending fails.
			if (11 == sendsmsphone_edit.getText().length()) {
				sendsmsidentity_edit.requestFocus();
				sendsmsidentity_edit.setFocusable(true);
				time();
				new childthread("sendcode").start();
			} else {
				Dialogs.dialog(activity, "提示", "请输入正确的手机号");
			}

		} else if (v.getId() == R.id.topleft_imgbtn) {
			finish();
		}
	}

	/**
	 * Keeps the send button disabled and grey for 60 seconds in 1-second ticks. Each tick shows
	 * whole seconds left, so 59999 ms shows 59 by integer division. onFinish re-enables it with
	 * the send label in blue.
	 */
	public void time() {
		CountDownTimer timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				sendidentity_btn.setText(millisUntilFinished / 1000
						+ "s后重新获取");
				sendidentity_btn.setEnabled(false);
				sendidentity_btn.setTextColor(getResources().getColor(
						R.color.small_gray));
			}

			@Override
			public void onFinish() {
				sendidentity_btn.setEnabled(true);
				sendidentity_btn.setText("发送验证码");
				sendidentity_btn
						.setTextColor(getResources().getColor(R.color.blue));
			}
		};
		timer.start();
	}

	public void initweight() {
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("绑定手机号");
		sendsmsphone_edit = (ClearEditText) findViewById(R.id.sendsmsphone_edit);
		sendsmsidentity_edit = (ClearEditText) findViewById(R.id.sendsmsidentity_edit);
		sendsmsidentity_edit.addTextChangedListener(textWatcher);
		sendidentity_btn = (Button) findViewById(R.id.sendidentity_btn);
		sendsmsnext_btn = (Button) findViewById(R.id.sendsmsnext_btn);
		sendsmsnext_btn.setOnClickListener(this);
		sendidentity_btn.setOnClickListener(this);
		topleft_imgbtn.setOnClickListener(this);
	}

	/**
	 * Created on the UI thread, so results update views safely from there; what 1 needs no action
	 * because the countdown is already running.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {

			} else if (msg.what == 2) {
				lastintent.putExtra("phone", sendsmsphone_edit.getText()
						.toString().trim());
				setResult(RESULT_OK, lastintent);
				finish();
			} else if (msg.what == 3) {
				Dialogs.dialog(activity, "提示", "验证失败");
			} else if (msg.what == 5) {
				CustomToast.showToast(getApplicationContext(),
						getString(R.string.server_tips), 1000);
			} else if (msg.what == 4) {
				CustomToast.showToast(UserThridLoginBindPhoneActivity.this,
						getString(R.string.UnConn_tips), 1000);
			}
		}
	};

	/** 短信验证码结果监听文本框 */
	private android.text.TextWatcher textWatcher = new android.text.TextWatcher() {

		// Enables next once the phone has 11 characters and the code 6; nothing here disables it
		// again. Attached only to the code field, so editing the phone alone never triggers this
		// check.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (11 == sendsmsphone_edit.getText().length()
					&& 6 == sendsmsidentity_edit.getText().length()) {
				sendsmsnext_btn.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Does one request chosen by type; any other type sends nothing and posts what 0, which
	 * handler ignores.
	 */
	class childthread extends Thread {
		String type;

		public childthread(String type) {
			this.type = type;
		}

		@Override
		public void run() {
			try {
				Message msg = new Message();
				if (ConnNet.isNetworkAvailable(UserThridLoginBindPhoneActivity.this)) {
					Operaton operation = new Operaton();
					if (type.equals("sendcode")) {
						String[] values = {
								sendsmsphone_edit.getText().toString().trim(),
								appid };
						String[] params = { "phone", "appId" };
						String jsonResult_success = operation
								.getDatafromService(client,
										"sendValiCodeForThird.do", "user",
										params, values);
						if ("f" != jsonResult_success) {

							JSONObject obj;
							try {
								obj = new JSONObject(jsonResult_success);
								// A code counts as sent only when flag is "1"; any other flag or
								// unparseable reply maps to 5.
								if (obj.getString("flag").equals("1")) {
									msg.what = 1;
								} else {
									msg.what = 5;
								}
							} catch (JSONException e) {
								msg.what = 5;
								e.printStackTrace();
							}

						} else {
							msg.what = 5;
						}
					} else if (type.equals("checkcode")) {
						String[] values = {
								sendsmsphone_edit.getText().toString().trim(),
								sendsmsidentity_edit.getText().toString()
										.trim(), appid };
						String[] params = { "phone", "code", "appId" };
						String jsonResult_success = operation
								.getDatafromService(client,
										"checkValiCodeForThird.do", "user",
										params, values);
						if ("f" != jsonResult_success) {
							try {
								JSONObject jsonObj_success = new JSONObject(
										jsonResult_success.toString());

								String flag = jsonObj_success
										.getString("flag");
								String res = jsonObj_success
										.getString("res");
								// Both flag and res must be "1"; a parsed reply failing this is a
								// rejected code (3), while a missing key throws and becomes a
								// server failure (5).
								if (flag.equals("1") && res.equals("1")) {
									msg.what = 2;
								} else {
									msg.what = 3;
								}
							} catch (JSONException e) {
								msg.what = 5;
								e.printStackTrace();
							}

						} else {
							msg.what = 5;
						}
					}

				} else {
					msg.what = 4;
				}
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
