/*
 * One screen edits a single profile field (user name, nickname, sex or birthday), picked by the
 * "changUserInfo" extra. onCreate inflates the matching layout, reads appid and userId from the
 * intent and the token from the appid-keyed SharePerfermanceString store, and for sex and birthday
 * keeps listeners that fill sexName_Str or birthdayName_Str. The matching save method shows a
 * progress dialog and sends a GET request through JsonUtils_lib on a new thread. Only a reply with
 * flag and res both 1 stores the new value, returns RESULT_OK with a tag naming the change, and
 * finishes. A save method therefore relies on onCreate having taken the case for its own layout,
 * since only that case sets the views and fields it reads.
 */
package com.bratator.activity.useractivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.R;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.JsonUtils_lib;
import com.bratator.utils.SharePerfermanceString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ChangeUserInfo extends Activity {
	SweetAlertDialog sd;
	private HttpClient httpClient;
	private RadioGroup sexrg;
	private EditText userName,nickName;
	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;
	Intent lastintent;
	private String Deviceid,newPhoneNum,phoneNum;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String appid,userId,token;
	SharePerfermanceString share;
	/**
	 * Holds "1" for the male radio button or "2" for the female one, and is sent as is by
	 * saveSexName.
	 */
	private String sexName_Str="1";
	/**
	 * Set only in the birthday case of onCreate, in the unpadded year-month-day form.
	 */
	private String birthdayName_Str;
	private EditText phonename, addressName;
	/**
	 * Used as a LengthFilter on both name fields, so typing stops at six characters.
	 */
	private int maxLen=6;
	private CalendarView birthdayName;
	public ChangeUserInfo() {
		this.httpClient = new DefaultHttpClient();
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Kept because each save method puts its result tag into this same intent and hands it
		// back through setResult.
		lastintent = getIntent();
		TelephonyManager TelephonyMgr = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE); 
        Deviceid =  TelephonyMgr.getDeviceId(); 
        appid = lastintent.getStringExtra(SystemConstant.APPIDNAMEExtra);
        userId =lastintent.getStringExtra(SystemConstant.USERIDNAMEExtra);
		// The store is keyed by appid, so the token and the current values shown below come from
		// that app's entries.
		share = new SharePerfermanceString(
				getApplicationContext(), appid);
		token=share.getString(SystemConstant.TOCKENNAMEExtra);
		phoneNum=share.getString(SystemConstant.USERPHONENAMEExtra);
		String changUserInfo = lastintent.getStringExtra("changUserInfo");
		// Each case calls setBar after setContentView, because setBar looks its views up in the
		// layout just set. The case then replaces the default title that setBar writes.
		switch(changUserInfo){
		case "changeUserName":
			setContentView(R.layout.change_username);
			userName=(EditText)findViewById(R.id.userName);
			String name = share.getString(SystemConstant.USERNAMENAMEExtra);
			userName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)}); 
			// A stored "null" string counts as unset, like an empty one. The current name goes in
			// as a hint and not as text, so the field opens empty.
			if(name.equals("null")||name.equals("")){
				userName.setHint("请输入用户名"); 
			}else{
				userName.setHint(name); 
			}
			setBar();
			topcenter_txt.setText("修改用户名");
			break;
		case "nickName":
			setContentView(R.layout.change_nikename);
			nickName=(EditText)findViewById(R.id.nickName);
			String nick = share.getString(SystemConstant.NICKNAMENAMEExtra);
			if(nick.equals("null")||nick.equals("")){
				nickName.setHint("请输入昵称"); 
			}else{
				nickName.setHint(nick); 
			}
			nickName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
			setBar();
			topcenter_txt.setText("修改昵称");
			break;
		case "changeSexName":
			setContentView(R.layout.change_sexname);
			sexrg=(RadioGroup)findViewById(R.id.rg); 
			String sex = share.getString(SystemConstant.USERSEXNAMEExtra);
			// Any stored value other than "1", an empty one included, selects female and "2".
			if(sex.equals("1")){
				RadioButton manbutton = (RadioButton)findViewById(R.id.male);
				this.sexName_Str="1";
				manbutton.setChecked(true);
			}else{
				RadioButton fmanbutton = (RadioButton)findViewById(R.id.fmale);
				this.sexName_Str="2";
				fmanbutton.setChecked(true);
			}
			
			//注册RadioGroup的状态改变事件
		    sexrg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { 
		         @Override 
		         public void onCheckedChanged(RadioGroup group, int checkedId)
		         { 
		             // Only the male and fmale ids change sexName_Str; any other id leaves the
		             // last choice in place for saveSexName.
		             sexrg=(RadioGroup)findViewById(R.id.rg); 
		             if(checkedId==R.id.male){ 
		            	 sexrg=(RadioGroup)findViewById(R.id.rg);
		            	 sexName_Str="1";
		             }              
		             if(checkedId==R.id.fmale){ 
		                 sexrg=(RadioGroup)findViewById(R.id.rg);
		                 sexName_Str="2";
		             }                           
		         }
		    });
			setBar();
			topcenter_txt.setText("修改性别");
			break;
		case "changeBirthdayName":
			setContentView(R.layout.change_brithdayname);
			birthdayName = (CalendarView)findViewById(R.id.birthdayName);
			// The day the calendar opens on is saved when the user picks none.
			birthdayName_Str = new SimpleDateFormat("yyyy-M-d").format(new Date(birthdayName.getDate()));
			birthdayName.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
		         @Override
		          public void onSelectedDayChange(CalendarView view, int year,
		        		  int month, int dayOfMonth) 
		          {
		    	  	  // CalendarView gives the month as 0–11, and the parts are joined unpadded, so
		    	  	  // 5 January 2000 becomes "2000-1-5".
		    	  	  birthdayName_Str = String.valueOf(year)+"-"+String.valueOf(month+1)+"-"+String.valueOf(dayOfMonth);
		    	  }
	        });
			setBar();
			topcenter_txt.setText("修改生日");
			break;
		}
		
	}

	//修改昵称
	public void saveNickName(View v){
		// The dialog is shown on the calling thread before the request and dismissed after it
		// whatever the reply, so it never stays up once the request returns.
		sd = new SweetAlertDialog(ChangeUserInfo.this,SweetAlertDialog.PROGRESS_TYPE);
		sd.setTitleText("正在保存数据");
		sd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only the user's text is URL-encoded as UTF-8, so a space becomes "+" and Chinese
				// characters become %-escapes. token, userId and appid go into the query as they
				// are.
				String nickName_Str1 = nickName.getText().toString();
				String nickName_Str = null;
				try {
					nickName_Str = URLEncoder.encode(nickName_Str1, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				String httpUrl_load_first = "https://www.parking-app.example/Park/m/user/changeNikename.do?tocken="+token+"&nikename="+ nickName_Str +"&userId="+ userId +"&appId="+ appid +"";
				String jsonResult = JsonUtils_lib.request(httpUrl_load_first);
				sd.dismiss();
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(jsonResult);
					// getInt throws when a key is missing, and new JSONObject throws on a null
					// reply. Both land in the catch below, so the screen stays open.
					int res = jsonObj.getInt("res");
					int flag = jsonObj.getInt("flag");
					// Both flag and res must be 1. Any other reply, or none (a failed request gives
					// null), leaves the screen open and stores nothing.
					if(flag==1&&res==1){
						// The text is stored unencoded, so later hints show it readable.
						share.put(SystemConstant.NICKNAMENAMEExtra,nickName_Str1);
						System.out.println("changenickName");
						// The result tag "changenickName" is not the "nickName" value that opened
						// this screen; it overwrites the extra in lastintent.
						lastintent.putExtra("changUserInfo", "changenickName");		
						setResult(RESULT_OK, lastintent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}).start();
	}
	//修改用户名
	public void saveUserName(View v){
		sd = new SweetAlertDialog(ChangeUserInfo.this,SweetAlertDialog.PROGRESS_TYPE);
		sd.setTitleText("正在保存数据");
		sd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Follows the same path as saveNickName, with the user-name parameter and the
				// USERNAMENAMEExtra key.
				String userName_Str1 = userName.getText().toString();
				String userName_Str = null;
				try {
					userName_Str = URLEncoder.encode(userName_Str1, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				String httpUrl_load_first = "https://www.parking-app.example/Park/m/user/changeUsername.do?tocken="+token+"&username="+ userName_Str +"&userId="+ userId +"&appId="+ appid +"";
				String jsonResult = JsonUtils_lib.request(httpUrl_load_first);
				sd.dismiss();
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(jsonResult);
					int res = jsonObj.getInt("res");
					int flag = jsonObj.getInt("flag");
					if(flag==1&&res==1){
						share.put(SystemConstant.USERNAMENAMEExtra,userName_Str1);
						lastintent.putExtra("changUserInfo", "changeUserName");		
						setResult(RESULT_OK, lastintent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}).start();
	}
	//修改性别
	public void saveSexName(View v){
		sd = new SweetAlertDialog(ChangeUserInfo.this,SweetAlertDialog.PROGRESS_TYPE);
		sd.setTitleText("正在保存数据");
		sd.show();
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				// sexName_Str is only ever "1" or "2", so it is sent without encoding.
				String httpUrl_load_first = "https://www.parking-app.example/Park/m/user/changeSex.do?tocken="+token+"&sex="+ sexName_Str +"&appId="+ appid +"&userId="+ userId +"";
				String jsonResult = JsonUtils_lib.request(httpUrl_load_first);
				sd.dismiss();
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(jsonResult);
					int res = jsonObj.getInt("res");
					int flag = jsonObj.getInt("flag");
					if(flag==1&&res==1){
						share.put(SystemConstant.USERSEXNAMEExtra,sexName_Str);
						lastintent.putExtra("changUserInfo", "changeSexName");		
						setResult(RESULT_OK, lastintent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}).start();
	}

	public void savebirthdayName(View v) {
		sd = new SweetAlertDialog(ChangeUserInfo.this,SweetAlertDialog.PROGRESS_TYPE);
		sd.setTitleText("正在保存数据");
		sd.show();
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A date such as "2000-1-5" has only digits and hyphens, so it needs no encoding.
				String httpUrl_load_first = "https://www.parking-app.example/Park/m/user/changeBirthday.do?tocken="+token+"&birthday="+ birthdayName_Str+"&userId="+ userId +"&appId="+ appid +"";
				String jsonResult = JsonUtils_lib.request(httpUrl_load_first);
				sd.dismiss();
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(jsonResult);
					int res = jsonObj.getInt("res");
					int flag = jsonObj.getInt("flag");
					if(flag==1&&res==1){
						// Stored in the same unpadded form that was sent.
						share.put(SystemConstant.USERBIRTHNAMEExtra,birthdayName_Str);
						lastintent.putExtra("changUserInfo", "changeBirthdayName");		
						setResult(RESULT_OK, lastintent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}).start();
	}

	/**
	 * Must run after setContentView. The back arrow finishes without setResult, so the caller gets
	 * RESULT_CANCELED and nothing is stored.
	 */
	public void setBar() {
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("个人中心");
		topleft_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	        // The back key also finishes without a result; any other key gets the default
	        // handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK)
	        {
			finish();
	            return true;
	        }
	        else
	        {
	            return super.onKeyDown(keyCode, event);
	        }
	}
}
