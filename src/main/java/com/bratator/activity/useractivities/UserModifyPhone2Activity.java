/*
 * Lets a signed-in user replace their phone number. It checks the new number, sends and verifies
 * an SMS code, then submits the change. Each step runs in a childthread whose type string picks
 * the server call. The thread posts a Message whose what code the handler reads on the main thread
 * to start the next step, in the order checkphone, sendcode, checkcode, savephone. The login
 * password, payment password and old phone come from the launch Intent and, with the token and
 * userid from preferences, feed the final request. On success the stored phone is updated,
 * UserInfoActivity opens and the activities held in PublicWay.activityList are finished.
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.R;
import com.bratator.entity.ConnNet;
import com.bratator.entity.SystemConstant;
import com.bratator.entity.User;
import com.bratator.entity.UserConn;
import com.bratator.utils.MD5;
import com.bratator.utils.PublicWay;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.ClearEditText;
import com.bratator.weights.CustomToast;
import com.bratator.weights.Dialogs;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class UserModifyPhone2Activity extends Activity implements
		View.OnClickListener {
	private ClearEditText sendsmsphone_edit;// 注册手机
	private Button sendidentity_btn;// 获取验证码按钮

	private ClearEditText sendsmsidentity_edit;// 验证码
	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;

	private Button sendsmsnext_btn;
	private String appid;

	/**
	 * One client instance is passed to both sendValiCode and checkValiCode, so the send and the
	 * check of a code go through the same HttpClient object.
	 */
	private HttpClient client;

	/**
	 * Message code whose String obj the handler writes straight into the verification-code field.
	 */
	public static final int MSG_RECEIVED = 0x12;

	/**
	 * The raw passwords and old phone from the Intent, plus the token read in onCreate; only the
	 * savephone request uses them.
	 */
	String token, paypass, pass, oldphone;
	private String userid;

	/**
	 * Built in initweight and shown only before savephone; handleMessage dismisses it at the start
	 * of every message it handles.
	 */
	SweetAlertDialog pDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userregister_sendsms);
		Intent in = getIntent();
		appid = in.getStringExtra(SystemConstant.APPIDNAMEExtra);
		userid = in.getStringExtra(SystemConstant.USERIDNAMEExtra);

		pass = in.getStringExtra("loginpass");
		paypass = in.getStringExtra("paypass");
		oldphone = in.getStringExtra("oldphone");
		client = new DefaultHttpClient();

		// Must run after appid is read, because the preferences are opened under appid; it also
		// overwrites the userid just taken from the Intent with the stored one.
		token = getToken();

		// Needs setContentView to have run first, since it looks up every view by id.
		initweight();

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.sendsmsnext_btn) {
			// 验证验证码
			childthread cthread = new childthread("checkcode");
			cthread.start();
		} else if (v.getId() == R.id.sendidentity_btn) {
			// Only the length is checked here (exactly 11 characters); whether the number is
			// already taken is left to checkMobile on the server.
			if (11 != sendsmsphone_edit.getText().length()) {
				Dialogs.dialog(this, "提示", "请输入正确的手机号");
			} else {
				childthread cthread = new childthread("checkphone");
				cthread.start();
			}
		} else if (v.getId() == R.id.topleft_imgbtn) {
			finish();
		}

	}

	/**
	 * Opens the preferences named by appid and returns the stored token; as a side effect it sets
	 * userid from the same store, which savephone relies on by calling it again.
	 */
	public String getToken() {
		SharePerfermanceString share = new SharePerfermanceString(
				getApplicationContext(), appid);
		userid = share.getString(SystemConstant.USERIDNAMEExtra);
		return share.getString(SystemConstant.TOCKENNAMEExtra);
	}

	/**
	 * 验证码倒计时
	 */
	public void time() {

		// Counts down 60 s in 1 s ticks. Each tick shows whole seconds by integer division, so
		// 42,300 ms left shows 42. The send button stays disabled until onFinish re-enables it.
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

	/**
	 * Created during construction on the main thread, so childthread results are handled on the UI
	 * thread. Code 1 means the code was sent (no action), 2 is the phone check, 3 the code check,
	 * 4 no network, 5 a server error, and 6 or 7 the save result.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pDialog.dismiss();

			if (msg.what == 1) {
			} else if (msg.what == 2) {
				// A reply of "1" means the number is already registered. Any other value starts
				// the countdown and the sendcode request, so a code is sent only for a free
				// number.
				if (msg.obj.equals("1")) {
					Dialogs.dialog(UserModifyPhone2Activity.this, "提示", "该手机号已被注册");
				} else {
					sendsmsidentity_edit.requestFocus();
					sendsmsidentity_edit.setFocusable(true);
					time();
					childthread cthread = new childthread("sendcode");
					cthread.start();
				}

			} else if (msg.what == 6) {
				CustomToast.showToast(getApplicationContext(), "修改成功", 1000);
				Intent intent = new Intent();
				User user = new User();
				user.setUserphone(sendsmsphone_edit.getText().toString());
				intent.putExtra("user", user);
				SharePerfermanceString share = new SharePerfermanceString(getApplicationContext(), appid);
				share.put(SystemConstant.USERPHONENAMEExtra, user.getUserphone());
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				intent.setClass(UserModifyPhone2Activity.this,
						UserInfoActivity.class);
				startActivity(intent);

				// Finishes each non-null activity in the shared list so earlier screens of the
				// flow do not stay on the back stack; this activity is finished separately
				// afterwards.
				for (int i = 0; i < PublicWay.activityList.size(); i++) {
					if (null != PublicWay.activityList.get(i)) {
						PublicWay.activityList.get(i).finish();// 关闭页面
					}
				}
				finish();
			} else if (msg.what == 7) {
				CustomToast.showToast(getApplicationContext(), "修改失败", 1000);
				finish();
			} else if (msg.what == 3) {
				// A code-check reply other than "1" stops here. "1" shows the spinner and starts
				// savephone, whose 6 or 7 reply dismisses it.
				if (!msg.obj.equals("1")) {
					Dialogs.dialog(UserModifyPhone2Activity.this, "提示", "验证失败");
				} else {
					pDialog.setTitleText("请稍候");
					pDialog.show();
					childthread cthread = new childthread("savephone");
					cthread.start();
				}

			} else if (msg.what == 5) {
				CustomToast.showToast(getApplicationContext(),
						getApplicationContext().getString(R.string.server_tips),
						1000);
			} else if (msg.what == 4) {
				CustomToast.showToast(UserModifyPhone2Activity.this,
						getApplicationContext().getString(R.string.UnConn_tips),
						1000);
			} else if (msg.what == MSG_RECEIVED) {
				sendsmsidentity_edit.setText((String) msg.obj);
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
				// One message is filled by whichever branch matches type. With the network up and
				// an unknown type, it is sent with what 0, so the handler only dismisses the
				// dialog.
				Message msg = new Message();
				if (ConnNet.isNetworkAvailable(UserModifyPhone2Activity.this)) {
					if (type.equals("sendcode")) {
						String[] data = {
								sendsmsphone_edit.getText().toString().trim(),
								appid };
						String flag = UserConn.sendValiCode(client, data);
						if (flag != null) {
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
					} else if (type.equals("savephone")) {
						// Each hash input is a phone number followed by a password, so the server
						// gets the credentials hashed for both the new and the old number. The
						// locals pass and paypass shadow the fields, which is why the raw values
						// are read through UserModifyPhone2Activity.this.
						String newphone = sendsmsphone_edit.getText().toString()
								.trim();
						String jiami = newphone + UserModifyPhone2Activity.this.pass;
						String jiamipay = newphone + UserModifyPhone2Activity.this.paypass;
						
						String oldjiami = oldphone + UserModifyPhone2Activity.this.pass;
						String oldjiamipay = oldphone + UserModifyPhone2Activity.this.paypass;
						
						
						String pass = MD5.hexdigest(jiami);
						String paypass = MD5.hexdigest(jiamipay);

						//原电话的密码和支付密码
						String oldpass = MD5.hexdigest(oldjiami);
						String oldpaypass = MD5.hexdigest(oldjiamipay);
						
						

						System.out.println("phone" + newphone);
						// refreshes userid from the stored preferences
						getToken();
						System.out.println("userid" + userid);

						// The array order is the order the request expects: new phone, token,
						// appid, userid, the two new hashes, then the two old hashes.
						String[] data = { newphone, token, appid, userid, pass,
								paypass, oldpass, oldpaypass };
						boolean flag = UserConn.changePhone(data);
						if (flag) {
							msg.what = 6;
						} else {
							msg.what = 7;
						}
					}
				} else {
					msg.what = 4;
				}
				
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(5);
			}
		}
	}

	/**
	 * Builds the progress dialog, reuses the registration layout under a phone-change title and
	 * relabels the next button as save.
	 */
	public void initweight() {
		
		  pDialog = new SweetAlertDialog(
		  UserModifyPhone2Activity.this, SweetAlertDialog.PROGRESS_TYPE);
		 
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topleft_imgbtn.setOnClickListener(this);
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("更换手机号");
		sendsmsphone_edit = (ClearEditText) findViewById(R.id.sendsmsphone_edit);
		sendsmsidentity_edit = (ClearEditText) findViewById(R.id.sendsmsidentity_edit);
		sendidentity_btn = (Button) findViewById(R.id.sendidentity_btn);
		// The watcher is attached only to the code field, so edits to the phone field alone never
		// re-run its check.
		sendsmsidentity_edit.addTextChangedListener(textWatcher);
		sendsmsnext_btn = (Button) findViewById(R.id.sendsmsnext_btn);
		sendsmsnext_btn.setText("保存");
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
			// Enables save once the phone has 11 characters and the code has 6; nothing here
			// disables the button again.
			if (11 == sendsmsphone_edit.getText().length()
					&& 6 == sendsmsidentity_edit.getText().length()) {
				sendsmsnext_btn.setEnabled(true);
			}
		}
	};
}
