/*
 * Lets the user set a six-digit payment password. onCreate reads the user id and appid from the
 * intent, loads the token and phone from the appid-keyed preference store, then wires the fields
 * and buttons. On save, setPassword checks both entries and starts a setPassword1 thread. That
 * thread hashes the phone plus the password, calls UserConn.user_setPayPassword and posts a result
 * code to mHandler. On the main thread, mHandler replaces the progress dialog with a success or
 * error dialog, or shows a toast. The flag is stored and the screen closed only after the user
 * confirms the success dialog.
 */
package com.bratator.activity.useractivities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.R;
import com.bratator.entity.ConnNet;
import com.bratator.entity.SystemConstant;
import com.bratator.entity.UserConn;
import com.bratator.utils.MD5;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.ClearEditText;
import com.bratator.weights.Dialogs;

public class SetPayPassword1Activity extends Activity implements OnClickListener{
	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;
	private ClearEditText setpassword_edit;
	private ClearEditText setagainpassword_edit;
	private Button savenewpassword_btn;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String token;
	private String appid;
	private String user_id;
	String userid;
	/**
	 * Progress dialog built once in initweight, shown by setPassword and dismissed by mHandler;
	 * the same instance serves every attempt.
	 */
	SweetAlertDialog pDialog=null ;
	String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setpaypassword1);
		Intent intent = getIntent();
		if (intent != null) {
			// appid must be set before getinfo runs, because getinfo opens the preference store
			// under that name.
			userid = intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
			appid= intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
		}
		// Order matters: getinfo needs appid from the intent, and initweight must finish before
		// any click can reach setPassword.
		getinfo();
		initweight();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topleft_imgbtn) {
			finish();
		}else if (v.getId()==R.id.savenewpassword_btn) {
			setPassword();
		}	
	}
	//网络访问返回数据后的处理
	final Handler mHandler = new Handler() {
		// The Handler is created on the main thread while the activity is constructed, so messages
		// are handled there. Codes are 1 for success, 2 for a refusal from the call, and 4 for no
		// network or an exception; any other code only dismisses the dialog.
		public void handleMessage(Message msg) {
			// 结果到达前已离开本页：不再操作它的对话框
			if (isFinishing()) return;
			// 关闭对话框
			pDialog.dismiss();
			if (msg.what == 1) {
				final SweetAlertDialog sw=new SweetAlertDialog(SetPayPassword1Activity.this);
				sw.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
				
				sw.setTitleText("支付密码设置成功");
				sw.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sw.dismiss();
							// The flag is written only when the success dialog's confirm button is
							// tapped, just before the screen closes.
							saveinfo();
							finish();
						}
					});
					sw.show();
			} else if (msg.what == 2)  {
				final SweetAlertDialog sw=new SweetAlertDialog(SetPayPassword1Activity.this);
				sw.changeAlertType(SweetAlertDialog.ERROR_TYPE);
				sw.setTitleText("支付密码设置失败");
				sw.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sw.dismiss();
					}
				});
				sw.show();
			} else if (msg.what == 4) {
				Toast.makeText(
						getApplicationContext(),
						getApplicationContext().getString(
								R.string.UnConn_tips),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	public void initweight(){
		pDialog= new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
		topleft_imgbtn=(ImageButton)findViewById(R.id.topleft_imgbtn);
		topcenter_txt=(TextView)findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("设置支付密码");
		setpassword_edit=(ClearEditText)findViewById(R.id.setpassword_edit);
		// The numeric input type brings up a digit keypad but does not cap the length, which
		// setPassword checks.
		setpassword_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		setagainpassword_edit=(ClearEditText)findViewById(R.id.setagainpassword_edit);
		setagainpassword_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		savenewpassword_btn=(Button)findViewById(R.id.savenewpassword_btn);
		topleft_imgbtn.setOnClickListener(this);
		savenewpassword_btn.setOnClickListener(this);
	}
	/**
	 * Checks run in order: the first entry must be exactly 6 characters, then the second must
	 * equal it. For example, "12345" shows the length dialog, and "123456" against "123457" shows
	 * the mismatch toast. Only two equal six-character entries start the request.
	 */
	public void setPassword(){
		String againPassword=setagainpassword_edit.getText().toString();
		String password=setpassword_edit.getText().toString();
		if(password.length()!=6){
			Dialogs.dialog(this, "提示", "请输入6位密码长度");
		}else {
			if(!(againPassword.equals(password))){
				Toast.makeText(this.getApplicationContext(), "两次密码输入的不同", Toast.LENGTH_SHORT).show();
			}else{
				// 请求网络
				pDialog.setTitleText("请稍候");
				pDialog.show();
				// The request runs on a new thread to keep the network call off the main thread;
				// its result comes back through mHandler.
				new setPassword1().start();
			}
		}
	}
	/**
	 * 这是一个多线程的方法
	 */
	class setPassword1 extends Thread{
		public void run(){
			Message msg=new Message();
			try {
				if (ConnNet.isNetworkAvailable(SetPayPassword1Activity.this)) {
					// Uses the confirmation field, which setPassword already required to equal the
					// first field.
					String passwordtemp=setagainpassword_edit.getText().toString().trim();
					// The digest covers the phone followed by the password. With phone P and entry
					// 123456, the string hashed is P followed by "123456", and only the hex digest
					// is sent.
					String jiami=phone+passwordtemp;
					String password_md5=MD5.hexdigest(jiami);
					String [] values={token,appid,userid,password_md5};
					// 请求接口
					boolean success=UserConn.user_setPayPassword(values);
					if (success) {
						msg.what = 1;
					}else {
						msg.what=2;
					}
				}else{
					msg.what = 4;
				}
			} catch (Exception e) {
				// Any exception reaches the user as the same no-connection toast as a missing
				// network.
				msg.what = 4;
				e.printStackTrace();
			}
			mHandler.sendMessage(msg);// 发送消息
		}
	}
	/**
	 * 重写物理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen directly and consumes the event; other keys keep the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	// 从缓存中获取
		public void getinfo() {
			SharePerfermanceString share = new SharePerfermanceString(
					getApplicationContext(), appid);
			token = share.getString(SystemConstant.TOCKENNAMEExtra);
			phone=share.getString(SystemConstant.USERPHONENAMEExtra);
		}
		public void saveinfo() {
			SharePerfermanceString share = new SharePerfermanceString(
					getApplicationContext(),appid);
			// Writes "1" under USERPAYPASSExtra in the same appid-keyed store that getinfo reads.
			share.put(SystemConstant.USERPAYPASSExtra,"1");
		}
}
