/*
 * Logs the user out once they confirm: tapping the confirm button blanks the stored profile and
 * password fields and sets the login flag to false in the preference store named by the appid
 * extra. It then opens the login screen with the gas app id and finishes. LoginService launches
 * this screen when the server reports a different token.
 */
package com.bratator.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bratator.R;
import com.bratator.activity.useractivities.UserLoginActivity;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.SharePerfermanceString;

/* 退出时提示dialog
 * 确定退出
 * 
 * */

public class LineoutActivity extends Activity {

	private Button lineoutsure_btn;

	private String appid;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lineout);
		// appid is null if the caller left out the extra.
		appid = getIntent().getStringExtra(SystemConstant.APPIDNAMEExtra);

		initweigt();

	}

	public void initweigt() {

		lineoutsure_btn = (Button) findViewById(R.id.lineoutsure_btn);
		// The listener clears the store before it navigates, so the login screen never reads the
		// old user id. finish() keeps back navigation from returning to this prompt.
		lineoutsure_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clearSharedPreferences();
				Intent intent = new Intent(LineoutActivity.this,
						UserLoginActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra,
						SystemConstant.GASAPPID);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * 清空SharedPreferences中的内容
	 */
	private void clearSharedPreferences() {
		// Each value is overwritten with an empty string rather than removed, so code that tests
		// for an empty string, as the polling service does for the user id, sees no user.
		SharePerfermanceString share = new SharePerfermanceString(
				getApplicationContext(), appid);
		share.put(SystemConstant.USERIDNAMEExtra, "");// 用户ID
		share.put(SystemConstant.ADDRESSNAMEExtra, "");// 用户地址
		share.put(SystemConstant.USERBIRTHNAMEExtra, "");// 用户生日
		share.put(SystemConstant.NICKNAMENAMEExtra, "");// 用户昵称
		share.put(SystemConstant.USERPHONENAMEExtra, "");// 用户电话
		share.put(SystemConstant.USERSEXNAMEExtra, "");// 用户性别
		share.put(SystemConstant.USERNAMENAMEExtra, "");// 用户姓名
		share.put("user_UserPassword", "");
		share.put(SystemConstant.PASSWORDNAMEExtra, "");// 用户密码
		share.putBoolean(SystemConstant.USER_LOGIN_STATE_Extra, false);// 用户登录状态
	}

}
