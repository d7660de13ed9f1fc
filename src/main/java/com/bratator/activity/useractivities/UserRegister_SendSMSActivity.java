/*
 * First registration step: the user enters a phone number, receives an SMS code and has it
 * verified before going on. Button clicks start a childthread whose type picks the server call,
 * and the result returns as a Message to the main-thread handler. The handler chains checkphone to
 * sendcode. On a valid checkcode it opens UserRegister_SetNamePasswordActivity with the phone in a
 * User and the appid.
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

public class UserRegister_SendSMSActivity extends Activity implements
		View.OnClickListener {

	private ClearEditText sendsmsphone_edit;// 注册手机
	private Button sendidentity_btn;// 获取验证码按钮

	private ClearEditText sendsmsidentity_edit;// 验证码
	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;
	/**
	 * Set to this in onCreate after initweight; onClick and the handler use it as the dialog
	 * context.
	 */
	UserRegister_SendSMSActivity activity;
	private Button sendsmsnext_btn;
	private String appid;

	/**
	 * Shared by sendValiCode and checkValiCode, so both calls use the same client object.
	 */
	private HttpClient client;

	/**
	 * Handler code whose String obj is copied into the verification-code field.
	 */
	public static final int MSG_RECEIVED_CODE = 0x09;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userregister_sendsms);
		Intent in = getIntent();
		appid = in.getStringExtra(SystemConstant.APPIDNAMEExtra);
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
		if (v.getId() == R.id.sendsmsnext_btn) {
			// 验证验证码
			childthread cthread = new childthread("checkcode");
			cthread.start();
		} else if (v.getId() == R.id.sendidentity_btn) {
			// The only local check is a length of exactly 11 characters; the registration status
			// comes from checkMobile.
			if (11 == sendsmsphone_edit.getText().length()) {
				// 验证手机号
				childthread cthread = new childthread("checkphone");
				cthread.start();
			} else {
				Dialogs.dialog(activity, "提示", "请输入正确的手机号");
			}
		} else if (v.getId() == R.id.topleft_imgbtn) {
			finish();
		}
	}

	/**
	 * 验证码倒计时
	 */
	public void time() {

		// A 60 s countdown in 1 s ticks. A tick at 42,300 ms left shows 42, and the button stays
		// disabled until onFinish.
		CountDownTimer timer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				sendidentity_btn.setText((millisUntilFinished / 1000) + "s后重新获取");
				sendidentity_btn.setEnabled(false);
				sendidentity_btn
						.setTextColor(getResources().getColor(R.color.small_gray));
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
		topcenter_txt.setText("用户注册");
		sendsmsphone_edit = (ClearEditText) findViewById(R.id.sendsmsphone_edit);
		sendsmsidentity_edit = (ClearEditText) findViewById(R.id.sendsmsidentity_edit);
		// Only edits to the code field run the enable check below.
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
			// Enables next once the phone has 11 characters and the code has 6; it never disables
			// the button afterwards.
			if (11 == sendsmsphone_edit.getText().length()
					&& 6 == sendsmsidentity_edit.getText().length()) {
				sendsmsnext_btn.setEnabled(true);
			}
		}
	};

	class childthread extends Thread {
		String type;

		public childthread(String type) {
			this.type = type;
		}

		@Override
		public void run() {

			try {
				// With the network up and an unknown type, the message goes out with what 0, and
				// the handler matches no branch for it.
				Message msg = new Message();
				if (ConnNet.isNetworkAvailable(UserRegister_SendSMSActivity.this)) {
					if (type.equals("sendcode")) {
						String[] data = {
								sendsmsphone_edit.getText().toString().trim(),
								appid };
						String flag = UserConn.sendValiCode(client, data);
						if (flag != null) {
							// The handler takes no action on code 1, so this reply value is not
							// read.
							msg.obj = flag;
							msg.what = 1;
						} else {
							msg.what = 5;
						}
					} else if (type.equals("checkphone")) {
						String[] data = {
								sendsmsphone_edit.getText().toString().trim(),
								SystemConstant.DIVICEID, appid };
						String flag = UserConn.checkMobile(data);
						if (flag != null) {
							msg.obj = flag;
							msg.what = 2;
						} else {
							msg.what = 5;
						}
					}

					else if (type.equals("checkcode")) {
						String[] data = {
								sendsmsphone_edit.getText().toString().trim(),
								sendsmsidentity_edit.getText().toString()
										.trim(), appid };
						String flag = UserConn.checkValiCode(client, data);
						if (flag != null) {
							msg.obj = flag;
							msg.what = 3;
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

	/**
	 * Runs on the main thread that built the activity. Code 2 is the phone check, 3 the code
	 * check, 4 no network and 5 a server error.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
			} else if (msg.what == 2) {
				// "1" means the number is already registered. Any other reply starts the 60 s
				// countdown and sends the code.
				if (msg.obj.equals("1")) {
					Dialogs.dialog(activity, "提示", "该手机号已被注册");
				} else {
					sendsmsidentity_edit.requestFocus();
					sendsmsidentity_edit.setFocusable(true);
					time();
					childthread cthread = new childthread("sendcode");
					cthread.start();
				}

			} else if (msg.what == 3) {
				// Only a reply of "1" counts as verified; then the phone and appid are handed to
				// the next step and this screen finishes.
				if (!msg.obj.equals("1")) {
					Dialogs.dialog(activity, "提示", "验证失败");
				} else {
					Intent intent = new Intent();
					User user = new User();
					user.setUserphone(sendsmsphone_edit.getText().toString());
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					intent.putExtra("user", user);
					intent.setClass(UserRegister_SendSMSActivity.this,
							UserRegister_SetNamePasswordActivity.class);
					startActivity(intent);
					finish();
				}

			} else if (msg.what == 5) {
				CustomToast.showToast(getApplicationContext(),
						getString(R.string.server_tips), 1000);
			} else if (msg.what == 4) {
				CustomToast
						.showToast(UserRegister_SendSMSActivity.this,
								getString(R.string.UnConn_tips),
								1000);
			} else if (msg.what == MSG_RECEIVED_CODE) {
				sendsmsidentity_edit.setText((String) msg.obj);
			}
		}
	};
}
