/*
 * Adds a car for the user: a plate number typed in and an oil grade picked from a dialog. Save
 * checks both fields, shows a progress dialog and, on a worker thread, sends userId, plate, grade
 * and appId to the service call addCar of park. The thread turns the reply into a code from 1 to
 * 3, which handler reads on the main thread to dismiss the dialog and report the outcome. On
 * success, when the start intent carried num, MycarActivity opens before this screen closes.
 */
package com.bratator.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.weights.ClearEditText;
import com.bratator.weights.CustomToast;

import org.json.JSONObject;

/* 添加爱车：车牌号 + 油品号 */
public class AddMycarActivity extends Activity implements View.OnClickListener {

	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;
	private ClearEditText addcarno_edit, addcaroil_edit;
	private Button addcarsave_btn;
	/**
	 * Both come from the start intent; appid falls back to the gas app's id when absent.
	 */
	private String userid, appid;
	/**
	 * Made just before the worker starts, so handler always has a dialog to dismiss.
	 */
	SweetAlertDialog sd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addmycar);
		userid = getIntent().getStringExtra(SystemConstant.USERIDNAMEExtra);
		appid = getIntent().getStringExtra(SystemConstant.APPIDNAMEExtra);
		if (appid == null) {
			appid = SystemConstant.GASAPPID;
		}
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("添加爱车");
		addcarno_edit = (ClearEditText) findViewById(R.id.addcarno_edit);
		addcaroil_edit = (ClearEditText) findViewById(R.id.addcaroil_edit);
		addcarsave_btn = (Button) findViewById(R.id.addcarsave_btn);
		topleft_imgbtn.setOnClickListener(this);
		// A click on the oil field opens the grade chooser.
		addcaroil_edit.setOnClickListener(this);
		addcarsave_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.addcaroil_edit) {
			final String[] arr = { "0", "90", "92", "93", "97" };
			new AlertDialog.Builder(this).setTitle("请选择油品")
					.setItems(arr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Writes the chosen grade, e.g. which 2 gives 92.
							addcaroil_edit.setText(arr[which]);
						}
					}).show();
		} else if (v.getId() == R.id.addcarsave_btn) {
			if (addcarno_edit.getText().toString().trim().length() == 0) {
				CustomToast.showToast(this, "请输入车牌号", 1000);
			} else if (addcaroil_edit.getText().toString().trim().length() == 0) {
				CustomToast.showToast(this, "请选择油品", 1000);
			} else {
				sd = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
				sd.setTitleText("正在保存数据");
				sd.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						String[] param = { "userId", "carNub", "productName", "appId" };
						String[] value = { userid, addcarno_edit.getText().toString().trim(),
								addcaroil_edit.getText().toString().trim(), appid };
						String result = new Operaton().getDatafromService("addCar", "park",
								param, value);
						Message msg = new Message();
						try {
							JSONObject obj = new JSONObject(result);
							// The code is 1 only when res and flag are both "1"; any other parsed
							// reply is 2, which the handler reports as an existing plate.
							msg.what = "1".equals(obj.getString("res"))
									&& "1".equals(obj.getString("flag")) ? 1 : 2;
						} catch (Exception e) {
							// A reply that can't be parsed, or that lacks res or flag, becomes 3
							// and the server-tips toast.
							msg.what = 3;
						}
						handler.sendMessage(msg);
					}
				}).start();
			}
		} else if (v.getId() == R.id.topleft_imgbtn) {
			finish();
		}
	}

	/**
	 * Created with the activity on the main thread, so its messages are handled there, where views
	 * may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			sd.dismiss();
			if (msg.what == 1) {
				CustomToast.showToast(getApplicationContext(), "添加成功", 1000);
				// num only marks that the car list should be reopened; its value is never read.
				if (getIntent().hasExtra("num")) {
					Intent intent = new Intent(AddMycarActivity.this, MycarActivity.class);
					intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				}
				finish();
			} else if (msg.what == 2) {
				CustomToast.showToast(AddMycarActivity.this, "添加失败，该车牌号已存在", 1000);
			} else {
				CustomToast.showToast(AddMycarActivity.this, getString(R.string.server_tips), 1000);
			}
		}
	};
}
