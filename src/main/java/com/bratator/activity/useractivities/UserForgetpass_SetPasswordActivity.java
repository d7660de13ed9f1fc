/*
 * Sets a new password for the phone number verified on the previous screen. The User parcelable
 * and appid come from the Intent. onClick checks that both password fields match and that the
 * trimmed password is 6 to 16 characters long, then starts a worker thread. The worker hashes
 * phone plus password with MD5, sends it with UserConn.user_setPassword and posts a result code to
 * handler. pDialog is shared: initweight creates it as a progress dialog, onClick shows it, and
 * handler dismisses it before replacing it with a success or error dialog. Confirming success
 * saves the user's fields under appid and opens the login screen.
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
import com.bratator.entity.User;
import com.bratator.entity.UserConn;
import com.bratator.utils.MD5;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.ClearEditText;
import com.bratator.weights.CustomToast;

public class UserForgetpass_SetPasswordActivity extends Activity implements
		View.OnClickListener {
	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;
	private ClearEditText setforgetpassword_edit;
	private ClearEditText setagainforgetpassword_edit;
	private Button forgetpasswordsure_btn;
	
	private String appid;
	/**
	 * Always holds the dialog currently in use: first the progress dialog, then whichever result
	 * dialog the handler built.
	 */
	SweetAlertDialog pDialog = null;
	private User user;
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// Dismissed first for every result code so the waiting dialog never stays on screen.
			pDialog.dismiss();

			if (msg.what == 1) {
				// A result of "1" means success; any other non-null string shows the error dialog.
				if (msg.obj.equals("1")) {
					pDialog = new SweetAlertDialog(
							UserForgetpass_SetPasswordActivity.this);
					pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					pDialog.setTitleText("密码设置成功");
					pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							pDialog.dismiss();
							// Preferences are written before the login screen starts.
							saveprefermance();
							Intent intent = new Intent(
									UserForgetpass_SetPasswordActivity.this,
									UserLoginActivity.class);
							intent.putExtra(SystemConstant.APPIDNAMEExtra,
									appid);
							startActivity(intent);
							finish();

						}

					});
					pDialog.show();
				} else {
					pDialog = new SweetAlertDialog(
							UserForgetpass_SetPasswordActivity.this);
					pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
					pDialog.setTitleText("密码设置失败");

					pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							pDialog.dismiss();

						}

					});
					pDialog.show();
				}
			} else if (msg.what == 3) {
				CustomToast.showToast(UserForgetpass_SetPasswordActivity.this,
						"服务器正在升级，请稍后再试", 1000);
			} else if (msg.what == 4) {
				CustomToast.showToast(UserForgetpass_SetPasswordActivity.this,
						"当前无网络", 1000);
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userforgetpassword_setpassword);
		appid = this.getIntent().getStringExtra(SystemConstant.APPIDNAMEExtra);
		// Holds the phone number from the previous screen. The worker reads it, so if this extra
		// is missing the worker throws and no message is posted.
		user = (User) this.getIntent().getParcelableExtra("user");
		initweight();

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.forgetpasswordsure_btn) {
			// The length is taken after trimming: "  abc123  " has size 6 and passes.
			int size = setforgetpassword_edit.getText().toString().trim()
					.length();
			String pass = setforgetpassword_edit.getText().toString().trim();
			String nextpass = setagainforgetpassword_edit.getText().toString()
					.trim();
			// Accepts 6 to 16 characters, both ends included.
			if (size <= 16 && size >= 6) {
				if (!pass.equals(nextpass)) {

					CustomToast.showToast(UserForgetpass_SetPasswordActivity.this,
							"密码和确认密码不一致", 1000);

				} else {
					pDialog.setTitleText("请稍候");
					pDialog.show();
					// Stored on the shared user before the worker starts, because the worker reads
					// it from there.
					user.setUserpass(pass);
					new childthread().start();
				}
			} else {

				CustomToast.showToast(UserForgetpass_SetPasswordActivity.this,
						"请输入6-16位的密码", 1000);
			}
		} else if (v.getId() == R.id.topleft_imgbtn) {
			finish();
		}

	}

	public void initweight() {
		// Created here so onClick and handler have a dialog to show and dismiss before any request
		// runs.
		pDialog = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("重新设置密码");
		topleft_imgbtn.setOnClickListener(this);
		setforgetpassword_edit = (ClearEditText) findViewById(R.id.setforgetpassword_edit);
		setagainforgetpassword_edit = (ClearEditText) findViewById(R.id.setagainforgetpassword_edit);
		forgetpasswordsure_btn = (Button) findViewById(R.id.forgetpasswordsure_btn);
		
		forgetpasswordsure_btn.setOnClickListener(this);

	}

	class childthread extends Thread {

		public void run() {
			try {
				Message msg = new Message();
				if (ConnNet.isNetworkAvailable(UserForgetpass_SetPasswordActivity.this)) {
					// The hash input is the trimmed phone followed directly by the trimmed
					// password, e.g. phone "p" and password "w" are hashed as "pw".
					String jiami = user.getUserphone().trim()
							+ user.getUserpass().trim();
					jiami = MD5.hexdigest(jiami);
					// The phone is sent untrimmed, alongside the hash and the app id.
					String[] values = { user.getUserphone(), jiami,
							appid };
					String result = UserConn.user_setPassword(values);
					if (result != null) {
						msg.what = 1;
						msg.obj = result;
					} else {
						// A null result from the server is reported as code 3.
						msg.what = 3;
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
	public void saveprefermance(){
		// The preference store is named by appid. The previous screen sets only the phone on this
		// User, so the other fields hold whatever it carried in. The password is saved as an empty
		// string, not the new one.
		SharePerfermanceString share=new SharePerfermanceString(getApplicationContext(), appid);
		share.put("userid", user.getUserid());
		share.put("tocken", user.getToken());
		share.put("userphone", user.getUserphone());
		share.put("username", user.getUsername());
		share.put("userpassword", "");
	}

}
