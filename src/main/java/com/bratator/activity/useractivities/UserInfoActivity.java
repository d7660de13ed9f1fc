/*
 * Shows the signed-in user's profile, read from per-app preferences, and lets each row open an
 * editor screen, pick a birthday, upload a new avatar or log out. onCreate builds share from the
 * appid extra, fills user through getinfo, binds the views in initweight, then starts
 * getAuthstatus, whose result handler1 turns into a certification label. The background threads
 * and upload callbacks do not change views themselves; they post codes to handler1 or handler,
 * which do the UI work. Editor screens report back through onActivityResult, which rereads the
 * changed preference and refreshes its text view.
 */
package com.bratator.activity.useractivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.R;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.entity.User;
import com.bratator.utils.AsyncImageLoader;
import com.bratator.utils.ImageUtil;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.utils.UpdateConstant;
import com.bratator.utils.UploadUtil;
import com.bratator.weights.CustomToast;
import com.bratator.weights.Dialogs;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoActivity extends Activity  implements View.OnClickListener,UploadUtil.OnUploadProcessListener{
		
	/**
	 * Request code for every ChangeUserInfo launch; onActivityResult matches on it to know a
	 * profile field may have changed.
	 */
	private  static int CHANGINFO=10;
	/**
	 * Full-size avatar before the round crop, set after a network load or a successful upload; the
	 * round version only goes to the ImageView.
	 */
	Bitmap bitmap;
    private TextView topcenter_txt,userinfoname_txt,userinfonickname_txt,iscettified_txt;
    private TextView userinfosex_txt,userinfobirth_txt,userinfophone_txt,userinfoaddress_txt;
    private LinearLayout userinfo_layout1,userinfo_layout2,userinfo_layout3,userinfo_layout4,userinfo_layout5,
    userinfo_layout6,userinfo_layout7,userinfo_layout9,userinfo_layout10;
    private ImageView userhead_img;//用户头像
    private ImageButton topleft_imgbtn;
    private ImageView headIV;
    private Button outacount_btn;
    String isauth;
    //保存用户信息
    SharePerfermanceString share;
    private User user;
	private ProgressDialog progressDialog;
	private String picPath = null;//图片的路径
    private String appid="",userid="";
    private AsyncImageLoader good_imageAsy = new AsyncImageLoader();
    SweetAlertDialog pDialog=null;
    private int radiues=100;//半径
    
    /**
     * Default "3" matches neither branch in handler1, so the certification label stays hidden
     * until the server returns "1" or "0".
     */
    String authstatus="3";
    
    /** 创建日期格式化对象 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/** 获取日期 */
	private Calendar calendar = Calendar.getInstance();
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userinfo);
		Intent intent = getIntent();
		if (intent != null){
			appid = intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
			userid=intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
		}
		
		// share must exist before getinfo, because every user field and isauth is read from it.
		share=new SharePerfermanceString(getApplicationContext(), appid);
		
		//获取用户信息
		getinfo();
		//初始化控件
		initweight();
		// pDialog is created inside initweight, so it can only be shown after that call; handler1
		// dismisses it when the status result arrives.
		pDialog.show();
		new getAuthstatus().start();
			
	}
    
    //子线程：检查网络后延时发送退出结果
  	class childthread extends Thread {
  		@Override
  		public void run() {
  			try {
  				// Holds code 1 (network present, log out) or 4 (no network, only a toast), which
  				// handler1 acts on after dismissing pDialog.
  				Message msg = new Message();
  				if (ConnNet.isNetworkAvailable(UserInfoActivity.this)) {
  					msg.what = 1;
  					try {
  						// Keeps the "please wait" dialog up for two seconds before handler1 clears
  						// the preferences and opens the login screen.
  						Thread.sleep(2000);
  					} catch (Exception ez) {
  						ez.getStackTrace();
  					}

  				} else {
  					msg.what = 4;
  				}
  				// On code 4 handler1 only shows the no-connection toast, so the account stays
  				// signed in.
  				handler1.sendMessage(msg);
  				
  			} catch (Exception e) {
  				 e.printStackTrace();
  			}
  		}
  	}
  	
	/**
	 * Asks the server for the certification status off the main thread and reports it through
	 * handler1 with code 2, 4 or 5 (also for a reply that doesn't parse).
	 */
	class getAuthstatus extends Thread{
		@Override
		public void run() {
    		// Any exception, including a JSON parse error or a missing key, skips the normal send
    		// and goes to the catch, which reports code 5.
    		try {
    			Message msg =new Message();
	    		if(ConnNet.isNetworkAvailable(UserInfoActivity.this)){//判断手机有无网络
	        			// Code 2 is sent even when res or flag is not "1"; authstatus then keeps
	        			// its earlier value and handler1 changes nothing.
	        			msg.what=2;
	        			Operaton operaton=new Operaton();
	        			String act="getAuthStatus.do";//方法名称
	        			String[] params={"userId","appId"};
	        			String[] values={userid,appid};
	        			String jsonResult_success=operaton.getDatafromService("web", act, "gas", params, values);
	        			// The literal reply "f" marks a failed request and is turned into code 5
	        			// instead of being parsed.
	        			if(!jsonResult_success.equals("f")){//如果成功
	        				JSONObject obj=new JSONObject(jsonResult_success);
	    					String res=obj.getString("res");
	    					String flag=obj.getString("flag");
	    					// authstatus is written on this worker thread and read by handler1
	    					// after the message is delivered, so the update comes before the send.
	    					if(res.equals("1")&&flag.equals("1")){
	    						authstatus=obj.getString("authStatu");
	    					}
	        			}
	        			else{
	        				msg.what=5;
	        			}	
        			
	        	}
	    		else{
					msg.what=4;
				}
	    		handler1.sendMessage(msg);
    			}catch(Exception e){
    				e.printStackTrace();
    				// Sent without a prior send from the try block only if the exception hit
    				// before it, so the user sees the server-error toast.
    				handler1.sendEmptyMessage(5);
    			}
    	}
	}
		
	@Override
  	public void onClick(View v) {
  		 if(v.getId()==R.id.outacount_btn){//退出当前账户
  			 
  			 AlertDialog.Builder builder=new AlertDialog.Builder(this);  
                 builder.setTitle("提示");  
                 builder.setMessage("是否需要退出当前账号？");  
                 builder.setPositiveButton("是",new DialogInterface.OnClickListener(){  
                     @Override  
                     public void onClick(DialogInterface dialog, int which) {  
                    	   dialog.dismiss();
                    	   pDialog.setTitleText("请稍候");
                    	   pDialog.show();
                    	   new childthread().start();
                     }  
                     });  
               builder.setNegativeButton("否", new DialogInterface.OnClickListener(){  
                     @Override  
                     public void onClick(DialogInterface dialog, int which) {  
                         dialog.dismiss();  
                     }  
              });  
               builder.create().show();  
  			
  		 }
  		 else if(v.getId()==R.id.userinfo_layout1){//修改用户姓名
  			 
  			Intent intent = new Intent(this, ChangeUserInfo.class);
  			intent.putExtra(SystemConstant.APPIDNAMEExtra,appid);
  			intent.putExtra(SystemConstant.USERIDNAMEExtra,userid);
  			intent.putExtra("changUserInfo","changeUserName");
  			startActivityForResult(intent,CHANGINFO);
  			 
  		 }
  		 else if(v.getId()==R.id.userinfo_layout2){//修改用户性别
  			 
  			 Intent intent = new Intent(this, ChangeUserInfo.class);
  			 intent.putExtra(SystemConstant.APPIDNAMEExtra,appid);
  			 intent.putExtra(SystemConstant.USERIDNAMEExtra,userid);
  			 intent.putExtra("changUserInfo","changeSexName");
  			 startActivityForResult(intent,CHANGINFO);
  		 }
  		 else if(v.getId()==R.id.userinfo_layout3){//修改生日
  			showDatePickerDialog();
  		 }
  		else if(v.getId()==R.id.userinfo_layout10){//修改用户昵称
 			 
 			Intent intent = new Intent(this, ChangeUserInfo.class);
 			intent.putExtra(SystemConstant.APPIDNAMEExtra,appid);
 			intent.putExtra(SystemConstant.USERIDNAMEExtra,userid);
 			intent.putExtra("changUserInfo","nickName");
 			startActivityForResult(intent,CHANGINFO);
 			 
 		 }
  		 else if(v.getId()==R.id.userinfo_layout4){//修改常驻地址
  			 
  			 Intent intent = new Intent(this, MyHomeAddressActivity.class);
  			intent.putExtra(SystemConstant.APPIDNAMEExtra,appid);
  			intent.putExtra(SystemConstant.USERIDNAMEExtra,userid);
   			startActivity(intent);
   			
  		 }
  		 else if(v.getId()==R.id.userinfo_layout5){//修改手机号码
  			 Intent intent = new Intent(this, UserModifyPhone1Activity.class);
  			 intent.putExtra(SystemConstant.APPIDNAMEExtra,appid);
  			 startActivity(intent);
  		 }
  		 else if(v.getId()==R.id.userinfo_layout6){//修改登录密码
  			 Intent intent = new Intent(this, UserModifyLoginpasswordActivity.class);
  			 intent.putExtra(SystemConstant.APPIDNAMEExtra,appid);
  			 intent.putExtra(SystemConstant.USERIDNAMEExtra,userid);
  			 startActivity(intent);
  		 }
  		 else if(v.getId()==R.id.userinfo_layout7){//修改支付密码
  			 // Any value other than exactly "1", the text "null" included, opens the first
  			 // pay-password setup screen; "1" opens the second one.
  			 if(user.getUserpaypass().equals("null")||!user.getUserpaypass().equals("1")){//设置密码
  				Intent intent = new Intent(this, SetPayPassword1Activity.class);
  				intent.putExtra(SystemConstant.APPIDNAMEExtra,appid);
  				intent.putExtra(SystemConstant.USERIDNAMEExtra,userid);
  				startActivity(intent);
  			 }
  			 else{
  				Intent intent = new Intent(this, SetPayPassword2Activity.class);
  				intent.putExtra(SystemConstant.APPIDNAMEExtra,appid);
  				intent.putExtra(SystemConstant.USERIDNAMEExtra,userid);
  				startActivity(intent);
  			 }
  			
  		 } 
  		 else if(v.getId()==R.id.userhead_img){
  			 Intent intent = new Intent(this,SelectPicActivity.class);
  			 // Request code 3 is matched in onActivityResult, which reads the picked file path and
  			 // starts the upload.
  			 startActivityForResult(intent, 3);
  		 }
  		 else if(v.getId()==R.id.userinfo_layout9){//认证
  			 Intent intent = new Intent(this, CertificationActivity.class);
  			 intent.putExtra(SystemConstant.APPIDNAMEExtra,appid);
  			 intent.putExtra(SystemConstant.USERIDNAMEExtra,userid);
 			 // Passes the latest status from getAuthstatus, or the default "3" if that thread has
 			 // not finished yet.
 			 intent.putExtra("status", authstatus);
  			 startActivity(intent);
  		 }
  		 else if(v.getId()==R.id.userhead_img){
  			//头像
  			 if(bitmap!=null){
  				 Intent intent=new Intent(this,ImageShower.class);
  				 ByteArrayOutputStream baos = new ByteArrayOutputStream();
  				 ImageUtil.scaledForViewer(bitmap).compress(Bitmap.CompressFormat.JPEG, 80, baos);
  				 byte[] bitmapByte =  baos.toByteArray();   
  				 intent.putExtra("bitmap", bitmapByte);
  				 startActivity(intent);
  			 }
  		}
  		 else if(v.getId()==R.id.topleft_imgbtn){
  			 finish();
  		 }
  	}


    private void showDatePickerDialog() {
   		/** 获取当前的年、月、日 */
   		int year = calendar.get(Calendar.YEAR);
   		// Calendar.MONTH is zero-based, the same as the DatePickerDialog month argument, so the
   		// value passes through without adding one.
   		int monthOfYear = calendar.get(Calendar.MONTH);
   		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
   		/** 创建一个DatePickerDialog对话框实例,并将它显示出来 */
   		DatePickerDialog datePickerDialog = new DatePickerDialog(this ,new DatePickerDialog.OnDateSetListener() {
   			/** 
   			 * @param dataPicker
   			 *            为DatePickerDialog组件
   			 * @param year
   			 *            为DatePickerDialog组件的年份变量
   			 * @param monthOfYear
   			 *            为DatePickerDialog组件月的变量
   			 * @param dayOfMonth
   			 *            为DatePickerDialog组件日期变量
   			 * */
           @Override
           public void onDateSet(DatePicker dataPicker, int year,int monthOfYear, int dayOfMonth) {
   				/* 使用当前的年月日生成新的Calendar实例 */
   				calendar.set(year, monthOfYear, dayOfMonth);
   				/*通过SimpleDateFormat类创建格式对象,并使用format方法对日期变量进行格式化*/ 
   				String fomatStr = sdf.format(calendar.getTime());   				
   				userinfobirth_txt.setText(fomatStr); 
   			}
   		}, year, monthOfYear, dayOfMonth);
   		// The dialog opens at the calendar field's date, which onDateSet overwrites, so reopening
   		// starts from the last picked day; only the text view is updated here.
   		datePickerDialog.show();
   	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK (for example the user backing out) leave the screen as it
		// was.
		if (resultCode == RESULT_OK) {
			if (requestCode == 3){//上传头像选择图片
				// The picker screen returns the chosen file's path in "photo_path"; it is kept in
				// picPath for toUploadFile and for decoding after success.
				picPath = data.getStringExtra("photo_path");
				if(picPath!=null){
					// Code 1 makes handler call toUploadFile, which shows the progress dialog and
					// starts the upload.
					handler.sendEmptyMessage(1);
				}
				else{
					Toast.makeText(this, "上传的文件路径出错", Toast.LENGTH_LONG).show();
				}			
			}
			//修改个人中心地动态更新个人信息
			else if(requestCode==CHANGINFO){
				//修改的信息：姓名，昵称，性别，生日，
				String changetype=data.getStringExtra("changUserInfo");
				//修改完用户名字
				if(changetype.equals("changeUserName")){
					// The editor screen has already saved the new value in share, so the text is
					// reread from there; the stored text "null" is shown as an empty field.
					String userName=share.getString(SystemConstant.USERNAMENAMEExtra);
					if(userName.equals("null")){
						userinfoname_txt.setText("");
					}
					else{
						userinfoname_txt.setText(userName);
					}
				}
				//修改完昵称
				else if(changetype.equals("changenickName")){
					String  nickName=share.getString(SystemConstant.NICKNAMENAMEExtra);
					if(nickName.equals("null")){
						userinfonickname_txt.setText("");
					}
					else{
						userinfonickname_txt.setText(nickName);
					}
				}
				//修改完性别
				else if(changetype.equals("changeSexName")){
					String sex=share.getString(SystemConstant.USERSEXNAMEExtra);
					// Sex is stored as a code: "1" shows male, "2" shows female, anything else
					// leaves the field blank.
					if(sex.equals("1")){
						userinfosex_txt.setText("男");
					}
					else  if(sex.equals("2")){
						userinfosex_txt.setText("女");
					}
					else{
						userinfosex_txt.setText("");
					}
				}
				//修改完生日
				else if(changetype.equals("changeBirthdayName")){
					String birth=share.getString(SystemConstant.USERBIRTHNAMEExtra);
					userinfobirth_txt.setText(birth);
				}
				
			}
			
		}
		// Called for every result, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Uploads picPath as form field "file" with userId and imgType "2" to
	 * UpdateConstant.requestURL; progress and completion come back through the three listener
	 * methods below.
	 */
	private void toUploadFile(){
		progressDialog.setMessage("正在上传头像...");
		progressDialog.show();
		String fileKey = "file";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		// Registering this activity is what makes onUploadDone, onUploadProcess and initUpload get
		// called for this upload.
		uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userid);
		params.put("imgType", "2");
		uploadUtil.uploadFile(picPath,fileKey, UpdateConstant.requestURL,params);
	}
	
	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		// Code 2 carries the response code in arg1 and the server reply text in obj; handler
		// treats arg1 equal to 1 as success.
		Message msg = Message.obtain();
		msg.what = 2;
		msg.arg1=responseCode;
		msg.obj=message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		// Code 5 reaches handler's default branch, so upload progress is not shown beyond the
		// progress dialog message.
		Message msg = Message.obtain();
		msg.what = 5;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
		
	}

	@Override
	public void initUpload(int fileSize) {
		// Code 4 also falls to handler's default branch, so the reported file size is not used.
		Message msg = Message.obtain();
		msg.what = 4;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
		
	}
/**
 * Created when the activity is built on the main thread, so its messages are handled there and can
 * update views.
 */
private Handler handler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			toUploadFile();
			break;
		case 2:
			// On success the local file is shown at once, before the reply is parsed, so the
			// avatar changes even if the path cannot be saved.
			if(msg.arg1==1){
				//上传成功
				CustomToast.showToast(getApplicationContext(), "上传成功",1000);
				// Kept in bitmap as well so the full image stays available after the round crop
				// below.
				bitmap=BitmapFactory.decodeFile(picPath);
				Bitmap bm=	ImageUtil.getCroppedRoundBitmap(bitmap, radiues);	    
				userhead_img.setImageBitmap(bm);
				
				//保存路径;
				try{
					JSONObject jsonObj_success=new JSONObject((String) msg.obj);
					String flag_success = jsonObj_success.getString("flag");
					String res_success = jsonObj_success.getString("res");
					if(flag_success.equals("1")&&res_success.equals("1")){
						String path=jsonObj_success.getString("path");
						// The server returns a relative path; the host prefix is added before
						// storing it under the small-avatar key read by getinfo.
						path="https://www.carport.example"+path;
						share.put(SystemConstant.USERIMGSMALLExtra, path);
					}
				}catch(Exception e){
					e.getStackTrace();
				}
				
			}
			else{
				//上传失败
				Dialogs.dialog(UserInfoActivity.this, "提示", "上传失败");
			}
			
			break;
		default:
			break;
		}
		// Passed on for every code, including the ones handled above.
		super.handleMessage(msg);
	}
};  	
	 /**
	  * Reads the user and isauth fields filled by getinfo, so it must run after it; it also
	  * creates progressDialog and pDialog, which later code shows.
	  */
	 public void initweight(){
		 userhead_img=(ImageView)findViewById(R.id.userhead_img);
		 userhead_img.setOnClickListener(this);
		 progressDialog = new ProgressDialog(this);
		 //认证
		 iscettified_txt=(TextView)findViewById(R.id.iscettified_txt);
		 // The label starts hidden. handler1 later shows it with the text for status "1" or "0".
		 iscettified_txt.setVisibility(View.GONE);
		 if(isauth.equals("1")){
			 iscettified_txt.setText("认证成功");
			 iscettified_txt.setTextColor(getResources().getColor(R.color.red));
		 }
		 
		 // Progress-style dialog shared by the auth-status check and logout; both paths end in
		 // handler1, which dismisses it.
		 pDialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
		 pDialog.setTitleText("");
		 topleft_imgbtn=(ImageButton)findViewById(R.id.topleft_imgbtn);
		 topleft_imgbtn.setOnClickListener(this);
		 //主页标题
		 topcenter_txt=(TextView)findViewById(R.id.topcenter_txt);
		 topcenter_txt.setText("个人信息");
		 //用户姓名
		 userinfoname_txt=(TextView)findViewById(R.id.userinfoname_txt);
		 userinfoname_txt.setText(user.getUsername());
		 //用户昵称
		 userinfonickname_txt=(TextView)findViewById(R.id.userinfonickname_txt);
		 userinfonickname_txt.setText(user.getNickname());
		 //用户性别
		 userinfosex_txt=(TextView)findViewById(R.id.userinfosex_txt);
		 userinfosex_txt.setText(user.getUsersex());
		 //用户生日
		 userinfobirth_txt=(TextView)findViewById(R.id.userinfobirth_txt);
		 userinfobirth_txt.setText(user.getUserbirth());
		 //用户手机号
		 userinfophone_txt=(TextView)findViewById(R.id.userinfophone_txt);
		 String phone=user.getUserphone();
		 // The first part is substring(0, 3), so the first three and the last digits from index 7
		 // stay: for example "12345678901" becomes "123" + "****" + "8901". A number shorter than
		 // seven characters throws StringIndexOutOfBoundsException.
		 userinfophone_txt.setText(phone.substring(0,phone.length()-phone.substring(3).length())+"****"+phone.substring(7));
		 //初始化各项布局
		 //姓名
		 userinfo_layout1=(LinearLayout)findViewById(R.id.userinfo_layout1);
		 //性别
		 userinfo_layout2=(LinearLayout)findViewById(R.id.userinfo_layout2);
		//生日
		 userinfo_layout3=(LinearLayout)findViewById(R.id.userinfo_layout3);
		//常驻地
		 userinfo_layout4=(LinearLayout)findViewById(R.id.userinfo_layout4);
		//手机号码
		 userinfo_layout5=(LinearLayout)findViewById(R.id.userinfo_layout5);
		//登录密码
		 userinfo_layout6=(LinearLayout)findViewById(R.id.userinfo_layout6);
		 //支付密码
		 userinfo_layout7=(LinearLayout)findViewById(R.id.userinfo_layout7);
		 userinfo_layout1.setOnClickListener(this);
		 userinfo_layout2.setOnClickListener(this);
		 userinfo_layout3.setOnClickListener(this);
		 userinfo_layout4.setOnClickListener(this);
		 userinfo_layout5.setOnClickListener(this);
		 userinfo_layout6.setOnClickListener(this);
		 userinfo_layout7.setOnClickListener(this);
		 //用户头像
		 headIV=(ImageView)findViewById(R.id.userhead_img);
		 // Same view id as userhead_img, so this sets the listener on the same view a second time.
		 headIV.setOnClickListener(this);
		 //用户认证
		 userinfo_layout9=(LinearLayout)findViewById(R.id.userinfo_layout9);
		 userinfo_layout9.setOnClickListener(this);
		 //用户昵称
		 userinfo_layout10=(LinearLayout)findViewById(R.id.userinfo_layout10);
		 userinfo_layout10.setOnClickListener(this);
		 //退出当前账户
		 outacount_btn=(Button)findViewById(R.id.outacount_btn);
		 outacount_btn.setOnClickListener(this);
			//获取网络图片
				if(!user.getUserimg_s().equals("null")){
					// Loads only when a real stored URL exists; the stored text "null" and the
					// empty string both leave the default image.
					if(!user.getUserimg_s().equals("")){//判断是否需要重新加载
			    		// The URL gets the "/460" suffix as it stands; the callback covers a
			    		// drawable that arrives later and crops it the same way as the direct
			    		// return below.
			    		Drawable contentImage = good_imageAsy.loadDrawable(getApplicationContext(), user.getUserimg_s()+"/460", userhead_img,new AsyncImageLoader.ImageCallback() {
				             @Override
				             public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
		            		  		if (imageDrawable != null) { 
		            		  			bitmap=ImageUtil.drawableToBitmap(imageDrawable);
		                        		Bitmap bit=	ImageUtil.getCroppedRoundBitmap(bitmap, radiues);	    
		            		  			imageView.setImageBitmap(bit);
		            		  		}
		            		  }
		            	  });
			    		// A drawable returned right away is kept in bitmap and shown round here,
			    		// without waiting for the callback.
			    		if(contentImage!=null){
			    			bitmap=ImageUtil.drawableToBitmap(contentImage);
			    			Bitmap bit=	ImageUtil.getCroppedRoundBitmap(bitmap, radiues);	    
	        				userhead_img.setImageBitmap(bit);
			    		}   		
					}		
				}		
	 }
	 			
	 /**
	  * Copies each stored profile value into a new User; keys that were never saved come back as
	  * whatever share.getString returns for them, which later code compares with the text "null".
	  */
	 public void getinfo(){
		 user=new User();
		 user.setUserbirth(share.getString(SystemConstant.USERBIRTHNAMEExtra));
   		 user.setHomeaddress(share.getString(SystemConstant.ADDRESSNAMEExtra));
	     user.setNickname(share.getString(SystemConstant.NICKNAMENAMEExtra));//昵称
		 user.setUserid(share.getString(SystemConstant.USERIDNAMEExtra));
         user.setUsername(share.getString(SystemConstant.USERNAMENAMEExtra));
     	 user.setUserphone(share.getString(SystemConstant.USERPHONENAMEExtra));
     	 user.setUsersex(share.getString(SystemConstant.USERSEXNAMEExtra));
     	 user.setToken(share.getString(SystemConstant.TOCKENNAMEExtra));
     	 user.setUserpaypass(share.getString(SystemConstant.USERPAYPASSExtra));
     	 user.setUserimg_l(share.getString(SystemConstant.USERIMGLARGEExtra));
     	 user.setUserimg_s(share.getString(SystemConstant.USERIMGSMALLExtra));
     	 // Stored separately from User and read once by initweight; the live label is driven by
     	 // authstatus from the server.
     	 isauth=share.getString(SystemConstant.USERAUTHExtra);
	 }
	
	 /**
	  * Receives codes 1 (logout), 2 (status ready), 4 (no network) and 5 (server error) from
	  * childthread and getAuthstatus, and runs on the main thread.
	  */
	 Handler handler1 = new Handler() {
             @Override
             public void handleMessage(Message msg) {
			    // Dismissed first for every code, so the waiting dialog closes whatever the
			    // outcome.
			    pDialog.dismiss();
	         	if(msg.what==1){//退出当前账户;
	         		CustomToast.showToast(getApplicationContext(), "退出成功",1000);
	 				
		 			// Preferences are blanked before the login screen starts, so it does not see
		 			// the old account's id or token.
		 			clearprefermance();	
		 			
		            Intent intent = new Intent(UserInfoActivity.this, UserLoginActivity.class);
		         	intent.putExtra(SystemConstant.APPIDNAMEExtra,appid);
		         	
		         	startActivity(intent);
		         	// Finishing removes this screen so Back from the login screen cannot return to
		         	// the logged-out profile.
		         	finish();

	         	}
	         	else if(msg.what==2){
	         		//获取认证状态
	    			if(authstatus.equals("1")){
	    				// "1" shows the certified text in red and "0" the in-review text in
	    				// yellow; any other status leaves the label hidden.
	    				iscettified_txt.setVisibility(View.VISIBLE);
	    				iscettified_txt.setText("已认证");
	    				iscettified_txt.setTextColor(getResources().getColor(R.color.red));
	    			}
	    			else if(authstatus.equals("0")){
	    				iscettified_txt.setVisibility(View.VISIBLE);
	    				iscettified_txt.setText("正在审核中");
	    				iscettified_txt.setTextColor(getResources().getColor(R.color.yellow_txt));	
	    			}
	    		}
	         
	         	else if (msg.what==5){
	        		CustomToast.showToast(getApplicationContext(), getApplicationContext().getString(R.string.server_tips),1000);
	        	}
				else if(msg.what==4){
					CustomToast.showToast(UserInfoActivity.this, getApplicationContext().getString(R.string.UnConn_tips),1000);
				}
	         	
	         	}
	 };
			

	 
	 /**
	  * Overwrites the id, token, phone, name, password, birth, address, sex and pay-password
	  * entries with empty strings; the other keys keep their values.
	  */
	 public void clearprefermance(){
		 share.put(SystemConstant.USERIDNAMEExtra, "");
		 share.put(SystemConstant.TOCKENNAMEExtra, "");
		 share.put(SystemConstant.USERPHONENAMEExtra, "");
		 share.put(SystemConstant.USERNAMENAMEExtra, "");
		 share.put(SystemConstant.PASSWORDNAMEExtra, "");
		 share.put(SystemConstant.USERBIRTHNAMEExtra, "");
		 share.put(SystemConstant.ADDRESSNAMEExtra, "");
		 share.put(SystemConstant.USERSEXNAMEExtra, "");
		 share.put(SystemConstant.USERPAYPASSExtra, "");
		 
	 }
}
