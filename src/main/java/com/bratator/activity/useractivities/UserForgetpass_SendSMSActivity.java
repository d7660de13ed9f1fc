/*
 * Lets a user ask for an SMS verification code for a phone number and then check the code they
 * typed; when the server accepts it, opens the set-password screen with that phone number and the
 * app id. Button clicks start a childthread of type "sendcode" or "checkcode". The thread makes
 * its request over the shared HttpClient and posts a Message to handler on the main thread. The
 * Message's what code selects the result: 1 is a send result, 3 is a check result, 4 means no
 * network and 5 means the server returned null. appid comes from the launching Intent in onCreate
 * and is passed with every request.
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
import com.bratator.entity.SystemConstant;
import com.bratator.entity.User;
import com.bratator.entity.UserConn;
import com.bratator.weights.ClearEditText;
import com.bratator.weights.CustomToast;
import com.bratator.weights.Dialogs;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class UserForgetpass_SendSMSActivity extends Activity implements
		View.OnClickListener {
	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;
	private ClearEditText sendsmsphone_edit;
	private ClearEditText sendsmsidentity_edit;
	private Button sendidentity_btn;
	private Button sendsmsnext_btn;
	private HttpClient client;
	private String appid;
	UserForgetpass_SendSMSActivity activity;
	/**
	 * Created during field setup on the main thread, so it is bound to the main Looper. That makes
	 * the UI calls below legal; the worker threads only post messages here.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 1) {

			} else if (msg.what == 2) {
				Dialogs.dialog(activity, "提示", "该手机号尚未注册");
			} else if (msg.what == 3) {
				// A check result of "1" means the code was accepted, and any other non-null string
				// shows the failure dialog. A null result never reaches this branch, because the
				// worker sends code 5 instead.
				if (!msg.obj.equals("1")) {
					Dialogs.dialog(activity, "提示", "验证失败");
				} else {
					Intent intent = new Intent();
					User user = new User();

					// The phone number is read from the field again when the message is handled,
					// not taken from the value that was sent to the server.
					user.setUserphone(sendsmsphone_edit.getText().toString());
					intent.putExtra("user", user);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					intent.setClass(UserForgetpass_SendSMSActivity.this,
							UserForgetpass_SetPasswordActivity.class);
					startActivity(intent);
					// Finishing removes this screen from the back stack, so Back on the password
					// screen does not return here.
					finish();
				}

			} else if (msg.what == 5) {
				CustomToast.showToast(getApplicationContext(), "服务器出错啦",
						1000);
			} else if (msg.what == 4) {
				CustomToast.showToast(UserForgetpass_SendSMSActivity.this,
						"当前无网络", 1000);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userregister_sendsms);
		appid = this.getIntent().getStringExtra(SystemConstant.APPIDNAMEExtra);
		initweight();
		activity = this;
		client = new DefaultHttpClient();

	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v.getId() == R.id.sendsmsnext_btn) {

			// No length check is made here; the text watcher decides when this button becomes
			// enabled.
			new childthread("checkcode").start();

		} else if (v.getId() == R.id.sendidentity_btn) {
			// Only the character count is checked, so any 11 characters pass, digits or not.
			if (11 != sendsmsphone_edit.getText().length()) {
				Dialogs.dialog(activity, "提示", "请输入正确的手机号");

			} else {

				sendsmsidentity_edit.requestFocus();
				sendsmsidentity_edit.setFocusable(true);

				// The countdown starts before the request, so the button stays locked for the full
				// period even if sending fails.
				time();
				new childthread("sendcode").start();
			}
			return;

		} else if (v.getId() == R.id.topleft_imgbtn) {
			finish();
		}

	}

	public void time() {
		// Runs for 60000 ms and ticks every 1000 ms. The label uses integer division, so with
		// 59400 ms left it shows 59.
		CountDownTimer timer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
				sendidentity_btn
						.setText(millisUntilFinished / 1000 + "s后重新获取");
				sendidentity_btn.setEnabled(false);
				sendidentity_btn.setTextColor(getResources().getColor(
						R.color.small_gray));
			}

			public void onFinish() {
				sendidentity_btn.setEnabled(true);
				sendidentity_btn.setText("发送验证码");
				sendidentity_btn.setTextColor(getResources().getColor(
						R.color.blue));

			}
		};
		timer.start();

	}

	public void initweight() {

		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("忘记密码");

		sendsmsphone_edit = (ClearEditText) findViewById(R.id.sendsmsphone_edit);

		sendsmsidentity_edit = (ClearEditText) findViewById(R.id.sendsmsidentity_edit);
		// Only the code field is watched, so editing the phone field alone does not re-evaluate
		// the Next button.
		sendsmsidentity_edit.addTextChangedListener(textWatcher);

		sendidentity_btn = (Button) findViewById(R.id.sendidentity_btn);
		sendsmsnext_btn = (Button) findViewById(R.id.sendsmsnext_btn);

		sendsmsnext_btn.setOnClickListener(this);
		sendidentity_btn.setOnClickListener(this);

		topleft_imgbtn.setOnClickListener(this);

	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Enables Next only when the phone has exactly 11 characters and the code has exactly
			// 6. Nothing here disables it again.
			if (11 == sendsmsphone_edit.getText().length()
					&& 6 == sendsmsidentity_edit.getText().length()) {
				sendsmsnext_btn.setEnabled(true);
			}

		}

	};

	/**
	 * Worker thread that runs one network request; type chooses between sending and checking a
	 * code.
	 */
	class childthread extends Thread {
		String type;

		public childthread(String type) {
			this.type = type;

		}

		public void run() {
			try {
				Message msg = new Message();
				if (ConnNet.isNetworkAvailable(UserForgetpass_SendSMSActivity.this)) {
					if (this.type.equals("sendcode")) {
						// Request parameters in order: trimmed phone, then app id.
						String[] values = {
								sendsmsphone_edit
										.getText().toString().trim(), appid };
						String result = UserConn.sendValiCodeForCropP(client,
								values);
						if (result != null) {
							msg.obj = result;
							msg.what = 1;
						} else {
							msg.what = 5;
						}
					} else if (this.type.equals("checkcode")) {
						// Request parameters in order: trimmed phone, trimmed code, app id.
						String[] values = {
								sendsmsphone_edit
										.getText().toString().trim(),
								sendsmsidentity_edit
										.getText().toString().trim(), appid };
						String result = UserConn.checkValiCode(client, values);
						if (result != null) {
							msg.obj = result;
							msg.what = 3;
						} else {
							msg.what = 5;
						}
					}
				} else {
					msg.what = 4;
				}
				// One message is sent per run. If an exception is thrown, no message is sent and
				// the UI is not updated.
				handler.sendMessage(msg);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

}
