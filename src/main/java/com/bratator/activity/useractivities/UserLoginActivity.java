/*
 * Login by phone number and password, with links to register, reset the password or sign in
 * through QQ. A valid form starts childthread, which posts a code to handler. handler dismisses
 * the progress dialog and, on a reply, saveprefermance stores the user's profile, token and login
 * state under this appid before the screen closes. The QQ route opens the phone binding screen for
 * a result, and the bound phone comes back into the phone field.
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
import com.bratator.entity.ConnNet;
import com.bratator.entity.SystemConstant;
import com.bratator.entity.UserConn;
import com.bratator.utils.MD5;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.ClearEditText;
import com.bratator.weights.CustomToast;
import com.bratator.weights.Dialogs;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;

import org.json.JSONArray;
import org.json.JSONObject;

/* 登录：手机号+密码，成功后保存用户信息 */
public class UserLoginActivity extends Activity implements View.OnClickListener {

	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;
	private ClearEditText loginphone_edit, loginpassword_edit;
	private Button login_btn;
	private TextView register_txt, forgetpassword_txt;
	/**
	 * Taken from the start intent, else the gas app's id; it is sent with the login, passed to the
	 * linked screens and used to pick the stored preferences.
	 */
	private String appid;
	/**
	 * Request code for the phone binding screen started after QQ authorisation.
	 */
	static final int BINDPHONE = 1;
	/**
	 * Created before childthread starts, so handler can dismiss it.
	 */
	SweetAlertDialog pDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userlogin);
		appid = getIntent().getStringExtra(SystemConstant.APPIDNAMEExtra);
		if (appid == null) {
			appid = SystemConstant.GASAPPID;
		}
		initweight();
	}

	public void initweight() {
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("登录");
		loginphone_edit = (ClearEditText) findViewById(R.id.loginphone_edit);
		loginpassword_edit = (ClearEditText) findViewById(R.id.loginpassword_edit);
		login_btn = (Button) findViewById(R.id.login_btn);
		register_txt = (TextView) findViewById(R.id.register_txt);
		forgetpassword_txt = (TextView) findViewById(R.id.forgetpassword_txt);
		topleft_imgbtn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		register_txt.setOnClickListener(this);
		forgetpassword_txt.setOnClickListener(this);
		findViewById(R.id.thirdlogin_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_btn) {
			// The trimmed number must be exactly 11 characters; what those characters are is not
			// checked.
			if (11 != loginphone_edit.getText().toString().trim().length()) {
				Dialogs.dialog(this, "提示", "请输入正确的手机号");
			} else if (loginpassword_edit.getText().toString().trim().length() == 0) {
				CustomToast.showToast(this, "请输入密码", 1000);
			} else {
				pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
				pDialog.setTitleText("正在登录");
				pDialog.show();
				new childthread().start();
			}
		} else if (v.getId() == R.id.register_txt) {
			Intent intent = new Intent(this, UserRegister_SendSMSActivity.class);
			intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
			startActivity(intent);
			// The login screen closes when register or reset opens.
			finish();
		} else if (v.getId() == R.id.forgetpassword_txt) {
			Intent intent = new Intent(this, UserForgetpass_SendSMSActivity.class);
			intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.thirdlogin_btn) {
			// 第三方登录后绑定手机号
			UMServiceFactory.getUMSocialService("com.umeng.login").doOauthVerify(this,
					SHARE_MEDIA.QQ, new UMAuthListener() {
						public void onStart(SHARE_MEDIA platform) {
						}

						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							Intent intent = new Intent(UserLoginActivity.this, UserThridLoginBindPhoneActivity.class);
							intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
							startActivityForResult(intent, BINDPHONE);
						}
					});
		} else if (v.getId() == R.id.topleft_imgbtn) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BINDPHONE && resultCode == RESULT_OK) {
			// The binding screen returns the phone in the extra phone; the user still types the
			// password.
			loginphone_edit.setText(data.getStringExtra("phone"));
		}
	}

	class childthread extends Thread {

		@Override
		public void run() {
			Message msg = new Message();
			if (ConnNet.isNetworkAvailable(UserLoginActivity.this)) {
				String phone = loginphone_edit.getText().toString().trim();
				// The password sent is the hash of the phone followed by the password, e.g. phone
				// P and password abc hash the text Pabc.
				String pass = MD5.hexdigest(phone
						+ loginpassword_edit.getText().toString().trim());
				// Passed by position: device id, phone, appid, hash.
				String[] values = { SystemConstant.DIVICEID, phone, appid, pass };
				msg.obj = UserConn.user_doLogin(values);
				// A null reply counts as a rejected login, code 3; code 4 means there was no
				// network and nothing was sent.
				msg.what = msg.obj != null ? 2 : 3;
			} else {
				msg.what = 4;
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the main thread, where the activity was created. A reply that fails to parse or
	 * store, including any key missing from data, shows the server tips and keeps the screen open.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			if (msg.what == 2) {
				try {
					saveprefermance(new JSONObject(msg.obj.toString()));
					CustomToast.showToast(getApplicationContext(), "登录成功", 1000);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					CustomToast.showToast(UserLoginActivity.this,
							getString(R.string.server_tips), 1000);
				}
			} else if (msg.what == 3) {
				CustomToast.showToast(UserLoginActivity.this, "手机号或密码错误", 1000);
			} else if (msg.what == 4) {
				CustomToast.showToast(UserLoginActivity.this,
						getString(R.string.UnConn_tips), 1000);
			}
		}
	};

	/** Stores the same keys as UserRegister_SetNamePasswordActivity after its login. */
	public void saveprefermance(JSONObject json) throws Exception {
		JSONObject obj = json.getJSONObject("data");
		// Optional; when absent, the stored value is [].
		JSONArray rule = json.optJSONArray("ruleOilBean");
		// Image paths that contain http: are kept as given; any other path gets the site's address
		// put before both img_l and img_s.
		String host = obj.getString("img_s").contains("http:") ? "" : "https://www.parking.example";
		SharePerfermanceString share = new SharePerfermanceString(getApplicationContext(),
				appid);
		share.put(SystemConstant.USERIDNAMEExtra, obj.getString("id"));
		share.put(SystemConstant.TOCKENNAMEExtra, json.getString("tocken"));
		share.put(SystemConstant.USERPHONENAMEExtra, obj.getString("phone"));
		share.put(SystemConstant.USERNAMENAMEExtra, obj.getString("user_name"));
		share.put(SystemConstant.NICKNAMENAMEExtra, obj.getString("nick_name"));
		// The stored password hash is taken over the user id and the password, unlike the login
		// hash, which is taken over the phone.
		share.put(SystemConstant.PASSWORDNAMEExtra, MD5.hexdigest(obj.getString("id") + loginpassword_edit.getText().toString()
				.trim()));
		share.put(SystemConstant.USERBIRTHNAMEExtra, obj.getString("birthday"));
		share.put(SystemConstant.ADDRESSNAMEExtra, obj.getString("home_address"));
		share.put(SystemConstant.USERSEXNAMEExtra, obj.getString("sex"));
		share.put(SystemConstant.USERIMGLARGEExtra, host + obj.getString("img_l"));
		share.put(SystemConstant.USERIMGSMALLExtra, host + obj.getString("img_s"));
		share.put(SystemConstant.USERPAYPASSExtra, obj.getString("pay_pass"));
		share.put(SystemConstant.OILBEANJSONExtra, rule == null ? "[]" : rule.toString());
		// The login flag is written last, after every profile key has been put.
		share.putBoolean(SystemConstant.USER_LOGIN_STATE_Extra, true);
	}
}
