/*
 * Registers a phone user by password, logs in at once, caches the profile, asks for a
 * first-registration reward, then closes or opens the add-car screen. A valid submit starts
 * childthread, which reports to handler2. Success there starts childthread1, whose login reply
 * reaches handler1. handler1 saves the profile and starts jiangli, whose completion also lands in
 * handler1. The fields user, pDialog, car and rule carry state between these steps.
 */
package com.bratator.activity.useractivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.R;
import com.bratator.activities.AddMycarActivity;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.entity.User;
import com.bratator.entity.UserConn;
import com.bratator.utils.MD5;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.ClearEditText;
import com.bratator.weights.CustomToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegister_SetNamePasswordActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Comes in as an extra and must already hold the phone, since both threads hash phone plus
	 * password; a successful login replaces it with a User filled from the reply.
	 */
	private User user;

	private ImageButton topleft_imgbtn;

	private TextView topcenter_txt;

	public static int bingdingphone = 11;

	private ClearEditText setpassword_edit, setagainpassword_edit;

	private Button setpasswordnext_btn;

	/**
	 * App id from the launching intent; sent with each request and used as the name of the
	 * preference store.
	 */
	private String appid;
	/**
	 * The progress dialog shown on submit is dismissed by whichever handler gets a message;
	 * handler2 reuses the field for its error alert.
	 */
	SweetAlertDialog pDialog = null;
	String tocken, car;
	/**
	 * Saved as the oil-bean rule JSON; stays an empty JSON array when the reply has no ruleOilBean
	 * array.
	 */
	String rule = "[]";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userregister_setnamepassword);
		appid = getIntent().getStringExtra(SystemConstant.APPIDNAMEExtra);
		user = (User) getIntent().getParcelableExtra("user");
		initweight();
	}

	/**
	 * Checks the trimmed password before any request: "abc12" (5 chars) or a 17-char entry only
	 * toasts, as does a mismatch with the confirmation. Only a valid pair shows progress, stores
	 * the password on user and starts registration.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setpasswordnext_btn) {
			int size = setpassword_edit.getText().toString().trim().length();
			String pass = setpassword_edit.getText().toString().trim();
			String nextpass = setagainpassword_edit.getText().toString().trim();
			if (size > 16 || size < 6) {
				CustomToast.showToast(this,"请输入6-16位的密码", 1000);
			} else {
				if (!pass.equals(nextpass)) {
					CustomToast.showToast(this,"密码和确认密码不一致", 1000);
				} else {
					pDialog = new SweetAlertDialog(this,
							SweetAlertDialog.PROGRESS_TYPE);
					pDialog.setTitleText("请稍候");
					pDialog.show();
					user.setUserpass(setpassword_edit.getText().toString()
							.trim());
					new childthread().start();
				}
			}
		} else if (v.getId() == R.id.topleft_imgbtn) {
			finish();
		}
	}

	public void initweight() {
		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("用户注册");
		setpassword_edit = (ClearEditText) findViewById(R.id.setpassword_edit);
		setagainpassword_edit = (ClearEditText) findViewById(R.id.setagainpassword_edit);
		setpasswordnext_btn = (Button) findViewById(R.id.setpasswordnext_btn);
		setpasswordnext_btn.setOnClickListener(this);
		topleft_imgbtn.setOnClickListener(this);
	}

	/**
	 * Built on the main thread, so it handles registration results on the UI thread. For what 1,
	 * exactly "1" means success and starts the login thread, and any other reply shows an error
	 * alert. What 3 means no reply and 4 means no network.
	 */
	Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			pDialog.dismiss();
			if (msg.what == 1) {
				if (msg.obj.equals("1")) {
					CustomToast.showToast(getApplicationContext(), "注册成功", 1000);
					new childthread1().start();
				} else {
					pDialog = new SweetAlertDialog(
							UserRegister_SetNamePasswordActivity.this);
					pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
					pDialog.setTitleText("注册失败");
					pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							pDialog.dismiss();
						}
					});
					pDialog.show();

				}
			} else if (msg.what == 3) {
				CustomToast.showToast(
						UserRegister_SetNamePasswordActivity.this,
						getApplicationContext().getString(R.string.server_tips), 1000);

			} else if (msg.what == 4) {
				CustomToast.showToast(
						UserRegister_SetNamePasswordActivity.this,
						getApplicationContext().getString(R.string.UnConn_tips), 1000);
			}
		}
	};
	/**
	 * Handles the login reply (what 2) and reward completion (what 11). With res "1" a new User is
	 * filled from data, saved, myCarNub kept and jiangli started; another res or a JSONException
	 * stops the flow silently.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			pDialog.dismiss();
			if (msg.what == 2) {
				try {
					user = new User();
					JSONObject jsonObj_success = new JSONObject(msg.obj
							.toString());
					if (jsonObj_success.getString("res").equals("1")) {

						tocken = jsonObj_success.getString("tocken");
						JSONObject obj = jsonObj_success
								.getJSONObject("data");
						JSONArray rule_oil_beans = jsonObj_success
								.optJSONArray("ruleOilBean");
						if (rule_oil_beans != null) {

							rule = rule_oil_beans.toString();
						}

						user.setToken(tocken);
						user.setUserbirth(obj.getString("birthday"));
						user.setUserid(obj.getString("id"));
						user.setUserphone(obj.getString("phone"));
						user.setUsername(obj.getString("user_name"));
						user.setNickname(obj.getString("nick_name"));
						user.setHomeaddress(obj.getString("home_address"));
						user.setUsersex(obj.getString("sex"));
						user.setUserpaypass(obj.getString("pay_pass"));
						// Only img_s is tested: without "http:" both image paths get a fixed host
						// prefix, otherwise both are kept as given.
						if (!(obj.getString("img_s").contains("http:"))) {
							user.setUserimg_l("https://www.parking.example"
									+ obj.getString("img_l"));
							user.setUserimg_s("https://www.parking.example"
									+ obj.getString("img_s"));
						} else {
							user.setUserimg_l("" + obj.getString("img_l"));
							user.setUserimg_s("" + obj.getString("img_s"));
						}
						// The profile is saved before myCarNub is read, so a reply lacking that
						// key still stores it but throws, and no reward or navigation follows.
						saveprefermance();
						car = jsonObj_success.getString("myCarNub");
						new jiangli().start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 11) {

				// A non-empty car closes the screen; otherwise AddMycarActivity opens with the app
				// id and new user id.
				if (car != null && car.length() > 0) {

					finish();
				} else {
					Intent intent = new Intent(
							UserRegister_SetNamePasswordActivity.this,
							AddMycarActivity.class);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					intent.putExtra(SystemConstant.USERIDNAMEExtra,
							user.getUserid());
					startActivity(intent);
					finish();

				}
			} else if (msg.what == 4) {
				CustomToast.showToast(
						UserRegister_SetNamePasswordActivity.this,
						getApplicationContext().getString(R.string.UnConn_tips), 1000);
			}
		}
	};

	/**
	 * Hashes phone followed by password (e.g. "13800000000"+"abc123") and sends phone, hash,
	 * device id, app id to UserConn.reg; reports what 1, 3 or 4 to handler2.
	 */
	class childthread extends Thread {

		@Override
		public void run() {
			try {
				Message msg = new Message();
				if (ConnNet.isNetworkAvailable(UserRegister_SetNamePasswordActivity.this)) {

					String jiami = user.getUserphone()
							+ user.getUserpass();
					String pass = MD5.hexdigest(jiami);
					String[] values = { user.getUserphone(), pass,
							SystemConstant.DIVICEID, appid };
					String str = UserConn.reg(values);

					if (str != null) {
						msg.what = 1;
						msg.obj = str;
					} else {
						msg.what = 3;
					}
				} else {
					msg.what = 4;
				}
				handler2.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same hash with both parts trimmed, sent as device id, phone, app id, hash to
	 * UserConn.user_doLogin; reports what 2, 3 or 4 to handler1.
	 */
	class childthread1 extends Thread {

		@Override
		public void run() {
			try {
				Message msg = new Message();
				if (ConnNet.isNetworkAvailable(UserRegister_SetNamePasswordActivity.this)) {

					String jiami = user.getUserphone().trim()
							+ user.getUserpass().trim();
					String pass = MD5.hexdigest(jiami);
					String[] values = { SystemConstant.DIVICEID,
							user.getUserphone().toString(), appid, pass };
					String str = UserConn
							.user_doLogin(values);

					if (str != null) {
						msg.what = 2;
						msg.obj = str;
					} else {
						msg.what = 3;
					}
				} else {
					msg.what = 4;
				}
				handler1.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the profile under appid; the password entry is the MD5 of user id plus the trimmed
	 * confirmation, not the phone-based hash sent to the server.
	 */
	public void saveprefermance() {
		SharePerfermanceString share = new SharePerfermanceString(
				getApplicationContext(), appid);
		share.put(SystemConstant.USERIDNAMEExtra, user.getUserid());
		share.put(SystemConstant.TOCKENNAMEExtra, user.getToken());
		share.put(SystemConstant.USERPHONENAMEExtra, user.getUserphone());
		share.put(SystemConstant.USERNAMENAMEExtra, user.getUsername());
		share.put(SystemConstant.NICKNAMENAMEExtra, user.getNickname());
		share.put(SystemConstant.PASSWORDNAMEExtra,

		MD5.hexdigest(user.getUserid() + setagainpassword_edit.getText().toString().trim()));
		share.put(SystemConstant.USERBIRTHNAMEExtra, user.getUserbirth());
		share.put(SystemConstant.ADDRESSNAMEExtra, user.getHomeaddress());
		share.put(SystemConstant.USERSEXNAMEExtra, user.getUsersex());
		share.put(SystemConstant.USERIMGLARGEExtra, user.getUserimg_l());
		share.put(SystemConstant.USERIMGSMALLExtra, user.getUserimg_s());
		share.put(SystemConstant.USERPAYPASSExtra, user.getUserpaypass());
		share.put(SystemConstant.OILBEANJSONExtra, rule);
	}

	/**
	 * Ignores the reward response and posts what 11 to handler1 unless an exception is thrown
	 * first.
	 */
	class jiangli extends Thread {

		@Override
		public void run() {
			try {
				Message msg = new Message();
				Operaton operation = new Operaton();
				// 请求首次注册奖励
				String[] params = { "userId", "appId" };
				String[] values = { user.getUserid(), appid };
				operation.getDatafromService(
						"firstRegReward.do", "park", params, values);
				msg.what = 11;
				handler1.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
