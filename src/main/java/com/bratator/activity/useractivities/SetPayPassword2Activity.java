/*
 * Lets the user change an existing six-digit payment password. Setup matches
 * SetPayPassword1Activity: the user id and appid come from the intent, and the token and phone
 * come from the appid-keyed preference store. setPassword checks the three entries, shows a fresh
 * progress dialog and starts a setPassword2 thread. That thread hashes the phone plus the old and
 * new passwords, calls UserConn.changePayPass and posts a result code to mHandler. mHandler swaps
 * pDialog for a success or error dialog, or shows a toast, and confirming success closes the
 * screen. No local flag is written here.
 */
package com.bratator.activity.useractivities;

import android.app.Activity;
import android.content.Intent;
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

public class SetPayPassword2Activity extends Activity implements OnClickListener{
	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;
	private ClearEditText modifyoldpassword_edit;
	private ClearEditText modifynewpassword_edit;
	private ClearEditText modifynewpasswordagain_edit;
	private Button modifypassword_btn;
	private String token;
	private String appid;
	String userid;
	/**
	 * Holds whichever dialog is current: the progress dialog during a request, then the result
	 * dialog that mHandler puts in its place.
	 */
	SweetAlertDialog pDialog=null ;
	String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setpaypassword2);
		Intent intent = getIntent();
		if (intent != null) {
			userid = intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
			// Read before getinfo, which names the preference store after appid.
			appid= intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
		}
		getinfo();
		initweight();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.modifypassword_btn){
			setPassword();
		}else if (v.getId() == R.id.topleft_imgbtn) {
			finish();
		}	
	}
	
	public void initweight(){
		pDialog= new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
		topleft_imgbtn=(ImageButton)findViewById(R.id.topleft_imgbtn);
		topcenter_txt=(TextView)findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("修改支付密码");
		modifyoldpassword_edit=(ClearEditText)findViewById(R.id.modifyoldpassword_edit);
		modifyoldpassword_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		modifynewpassword_edit=(ClearEditText)findViewById(R.id.modifynewpassword_edit);
		modifynewpassword_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		modifynewpasswordagain_edit=(ClearEditText)findViewById(R.id.modifynewpasswordagain_edit);
		modifynewpasswordagain_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		modifypassword_btn=(Button)findViewById(R.id.modifypassword_btn);
		topleft_imgbtn.setOnClickListener(this);
		modifypassword_btn.setOnClickListener(this);
	}
	/**
	 * Only the new password's length is checked. The order is length, then a match with the
	 * repeat, then a difference from the old password. For example, old 111111 with new and repeat
	 * 222222 passes, while new 111111 with a matching repeat gets the same-as-old dialog.
	 */
	public void setPassword(){
		String oldPassword=modifyoldpassword_edit.getText().toString();
		String newPassword=modifynewpassword_edit.getText().toString();
		String againNewPassword=modifynewpasswordagain_edit.getText().toString();
		
		if(newPassword.length()!=6){
			Dialogs.dialog(this, "提示", "请输入6位密码长度");
		}else {
			if(!(newPassword.equals(againNewPassword))){
				Toast.makeText(this.getApplicationContext(), "新密码两次输入不同", Toast.LENGTH_SHORT).show();
			}else if(newPassword.equals(oldPassword)){
				Dialogs.dialog(this, "提示", "新密码不能同旧密码相同");
			}else{
				// 请求网络
				pDialog= new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
				// A new progress dialog is built just above because mHandler reassigns pDialog to
				// the result dialog. Reusing the field as it stands would show that old result
				// dialog again.
				pDialog.setTitleText("请稍候");
				pDialog.show();
				// The network work runs on its own thread, and the outcome comes back through
				// mHandler.
				new setPassword2().start();
			}
		}
	}
	//网络访问返回数据后的处理
		final Handler mHandler = new Handler() {
			// The Handler is built on the main thread while the activity is constructed, so this
			// runs there. Codes 1, 2 and 4 mean success, a refusal from the call, and no network
			// or an exception.
			public void handleMessage(Message msg) {
				// 结果到达前已离开本页：不再操作它的对话框
				if (isFinishing()) return;
				// 关闭对话框
				pDialog.dismiss();
				// The progress dialog was dismissed just before this point, while pDialog still
				// referred to it; the branches below then overwrite the field.
				if (msg.what == 1) {
					pDialog = new SweetAlertDialog(SetPayPassword2Activity.this);
						pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
						pDialog.setTitleText("支付密码修改成功");
						pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								pDialog.dismiss();
								finish();
							}
						});
						pDialog.show();
				} else if (msg.what == 2)  {
					pDialog = new SweetAlertDialog(SetPayPassword2Activity.this);
					pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
					pDialog.setTitleText("支付密码修改失败");
					pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							pDialog.dismiss();
						}
					});
					pDialog.show();
				} else if (msg.what == 4) {
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getString(
									R.string.UnConn_tips),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		/**
		 * 这是一个多线程的方法
		 */
		class setPassword2 extends Thread{
			public void run(){
				Message msg=new Message();
				try {
					if (ConnNet.isNetworkAvailable(SetPayPassword2Activity.this)) {
						String oldPassword=modifyoldpassword_edit.getText().toString();
						String newPassword=modifynewpassword_edit.getText().toString();
						// Both passwords are combined with the phone in the same way
						// SetPayPassword1Activity does. With phone P and old entry 111111, the
						// string hashed is P followed by "111111".
						String jiamiold=phone+oldPassword;
						String jiaminew=phone+newPassword;
						String old_password_md5=MD5.hexdigest(jiamiold);
						String new_password_md5=MD5.hexdigest(jiaminew);
						// The new hash comes before the old hash in the array handed to
						// changePayPass.
						String [] values={token,appid,userid,new_password_md5,old_password_md5};
						// 请求接口
						boolean success=UserConn.changePayPass(values);
						if (success) {
							msg.what = 1;
						}else {
							msg.what=2;
						}
					}else{
						msg.what = 4;
					}
				} catch (Exception e) {
					// Exceptions are reported with the same no-connection toast as a missing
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
			// The back key closes the screen and consumes the event; other keys go to the default
			// handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		// 从缓存中获取
		public void getinfo() {
			// The token and phone come from the store named by appid, so appid must already be set
			// when onCreate calls this.
			SharePerfermanceString share = new SharePerfermanceString(
					getApplicationContext(), appid);
			token = share.getString(SystemConstant.TOCKENNAMEExtra);
			phone=share.getString(SystemConstant.USERPHONENAMEExtra);
		}
}
