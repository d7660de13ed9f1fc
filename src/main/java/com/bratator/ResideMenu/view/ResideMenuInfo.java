/*
 * A side-menu header view that inflates residemenu_info and shows an avatar, a name, a daily
 * sign-in button, a selected-car label and a certification badge. Plain setters change views
 * directly. ischeck, the sign-in touch, setYoupin and setappid each start a worker thread that
 * calls the server with the userid and appid fields and posts a numeric result code to handler.
 * Only handler changes views for those results. A gas app id swaps the sign-in area for gas_layout
 * and is the only case that starts the certification check.
 */
package com.bratator.ResideMenu.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratator.R;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.AsyncImageLoader;
import com.bratator.utils.ImageUtil;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.CustomToast;
import com.bratator.weights.Dialogs;

import org.json.JSONObject;

public class ResideMenuInfo extends LinearLayout {
	private TextView tv_username;
	private ImageView iv_icon;
	private TextView youpin_txt;
	private LinearLayout signin_layout;
	private TextView tv_signin,tv_userauth;
	private ImageView signin_imgview;
	Activity activity;
	LinearLayout gas_layout;
	String userid,appid;
	private AsyncImageLoader good_imageAsy = new AsyncImageLoader();
	/**
	 * Holds the latest avatar drawable converted to a bitmap; both setIcon(String) paths overwrite
	 * it before cropping.
	 */
	Bitmap bitmap;
	public ImageView changecity_img;
	/**
	 * Radius passed to getCroppedRoundBitmap for both the immediate avatar and the one delivered
	 * by the callback.
	 */
	private int radiues = 110;
	Context mcontext;
	/**
	 * Inflates the layout only, so gas_layout and signin_layout keep whatever visibility the
	 * layout file gives them until a caller changes it.
	 */
	public ResideMenuInfo(Context context,Activity activity) {
		super(context);
		this.mcontext=context;
		this.activity=activity;
		initViews(context);
	}


	/**
	 * The appid argument only picks which layout is shown and is not stored in the field. The
	 * threads send the appid and userid fields as they are when they run, so the certification
	 * check starts from setappid, which callers make after setuserid.
	 */
	public ResideMenuInfo(Context context,Activity activity,int icon,String title,String appid) {
		super(context);
		this.mcontext=context;
		this.activity=activity;
		initViews(context);
			iv_icon.setImageResource(icon);
			tv_username.setText(title);
			// The gas app id shows gas_layout and hides the sign-in area; any other id does the
			// reverse and uses a different name colour.
			if(appid.equals(SystemConstant.GASAPPID)){
				tv_username.setTextColor(getResources().getColor(R.color.gastxt_background));
				gas_layout.setVisibility(View.VISIBLE);
				signin_layout.setVisibility(View.GONE);
			  }else{
				gas_layout.setVisibility(View.GONE);
				signin_layout.setVisibility(View.VISIBLE);
				 tv_username.setTextColor(getResources().getColor(R.color.write));
			 }
	}
	
	/**
	 * The status arrives in handler as 1 or 3, or as 4 when offline.
	 */
	public void ischeck(){
		  childthread signc=new childthread("issign");
		  signc.start();
	}
	
	public void setuserid(String userid) {
		this.userid=userid;
	}

	public void setappid(String appid) {
		this.appid=appid;
		// Only the gas app id starts the certification thread; for other ids tv_userauth stays as
		// inflated and nothing is persisted.
		if(appid.equals(SystemConstant.GASAPPID)){
			isauth au=new isauth();
			au.start();
		}
	}
	
	private void initViews(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the views to this layout, so the findViewById calls
		// below can find them. Every view field is null until this runs, which is why both
		// constructors call it first.
		inflater.inflate(R.layout.residemenu_info, this);
		gas_layout=(LinearLayout)findViewById(R.id.gas_layout);
		iv_icon = (ImageView)findViewById(R.id.image_icon);
		tv_username = (TextView) findViewById(R.id.tv_username);
		this.youpin_txt=(TextView)findViewById(R.id.youpin_txt);
		tv_signin=(TextView)findViewById(R.id.tv_signin);
		tv_userauth=(TextView)findViewById(R.id.tv_userauth);
		signin_imgview=(ImageView)findViewById(R.id.signin_imgview);
		signin_layout=(LinearLayout)findViewById(R.id.signin_layout);
	    changecity_img=(ImageView)findViewById(R.id.changecity_img);
		//签到点击事件，未登录时提示先登录
	    signin_layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A null or empty userid counts as not logged in, and no request is made.
				// Returning true consumes the touch; only its release acts.
				if(event.getAction()!=MotionEvent.ACTION_UP) return true;
				if(userid==null||userid.equals("")){
					// Shows a login prompt for 1000 ms instead of starting a request.
					CustomToast.showToast(context, "请先登录~", 1000);
				}else{
					   // A release while logged in starts a "sign" request; codes 2 and 3 in
					   // handler then disable signin_layout through setSignin.
					   childthread signc=new childthread("sign");
					   signc.start();
				}
				return true;
			}
		});
	}
	
	public void setIcon(int resId){
		iv_icon.setImageResource(resId);
	}

	public void setIcon(Bitmap bp){
		iv_icon.setImageBitmap(bp);
	}

	//加载头像并裁成圆形，未缓存时先显示默认头像
	public void setIcon(String iconurl){
		// The avatar URL gets "/460" appended before loading. A non-null return is drawn straight
		// away; a null return leaves the default user_land image until the callback supplies a
		// drawable.
		Drawable contentImage = good_imageAsy.loadDrawable(mcontext,iconurl+"/460", iv_icon,
		new AsyncImageLoader.ImageCallback() {					
			@Override
			public void imageLoaded(Drawable imageDrawable,
					ImageView imageView, String imageUrl) {			
				if (imageDrawable != null) {
					// Like the immediate path, the callback converts the drawable to a bitmap and
					// crops it round with radiues (110) before showing it.
					bitmap = ImageUtil.drawableToBitmap(imageDrawable);
					Bitmap bit=ImageUtil.getCroppedRoundBitmap(bitmap, radiues);
					imageView.setImageBitmap(bit);
				}				
			}
		});
		if (contentImage != null) {
			 bitmap = ImageUtil.drawableToBitmap(contentImage);
			 Bitmap bm= ImageUtil.getCroppedRoundBitmap(bitmap, radiues);
			 iv_icon.setImageBitmap(bm);
			
		}else{
			iv_icon.setImageResource(R.drawable.user_land);
		}
	}
	
	public void setAuth(){
		tv_userauth.setVisibility(View.VISIBLE);
	}
	
	public void setTitle(String title){
		tv_username.setText(title);
	}
	
	public void setYoupin(String title){
		// Both branches hide youpin_txt. The argument is only tested for emptiness; the text shown
		// later comes from the server through code 11.
		if(title.equals("")){
			youpin_txt.setVisibility(View.GONE);
		}else{
			youpin_txt.setVisibility(View.GONE);
			getyoupin gp=new getyoupin();
			gp.start();
		}
	}
	
	/**
	 * Puts the button in its unsigned look: the given label, the write colour, the sign-in icon
	 * visible and the red background. handler uses it for codes 1, 4 and 5.
	 */
	public void setnoSignin(String dengji) {
		tv_signin.setText(dengji);
		Resources resources = mcontext.getResources();
		int mycolor=resources.getColor(R.color.write);
		tv_signin.setTextColor(mycolor);
		signin_imgview.setVisibility(View.VISIBLE);
		signin_layout.setBackgroundResource(R.drawable.signinbackred);
	}
	
	public void setSignin(String dengji) {
		tv_signin.setText(dengji);
		Resources resources = mcontext.getResources();
		int mycolor=resources.getColor(R.color.small_red);
		tv_signin.setTextColor(mycolor);
		signin_layout.setBackgroundResource(R.drawable.signinbackgray);
		// Disabling signin_layout stops Android from calling its touch listener, so this view
		// starts no further sign request.
		signin_layout.setEnabled(false);
	}
	
	/**
	 * A type of "sign" sends a sign-in request; any other type only checks the status. Results for
	 * handler: 2 signed now with points in obj, 3 already signed, 5 any other flag, 1 not yet
	 * signed, 4 offline.
	 */
	class childthread extends Thread{
		 String type;
		 
		public childthread(String type){
			this.type=type;
		}
		
		@Override
		public void run() {
			try{
				Message msg=new Message();
			if(ConnNet.isNetworkAvailable(activity)){
				// Both request kinds send the same userId and appId pair, read from the fields at
				// this moment.
				Operaton operation=new Operaton();	
				  String[] param = { "userId", "appId" };
				  String[] value = { userid, appid };
				if(type.equals("sign")){
					  String jsonResult_success = operation.getDatafromService("sign", "park", param, value);
					  if("f"!=jsonResult_success){
						   // The sign reply is JSON whose flag picks the code; for flag 1 the
						   // jifen value is passed on as a string for the dialog.
						   JSONObject jsonObj_success = new JSONObject(jsonResult_success);  
		                   String flag_success=jsonObj_success.getString("flag");
		                   if(flag_success.equals("1")){
		                	   msg.what=2;
		                	   msg.obj=jsonObj_success.getString("jifen");
		                   }else if(flag_success.equals("2")){
		                	   msg.what=3;
		                   }else{
		                	   msg.what=5;
		                   }
					  }
				}else{
					  String jsonResult_success = operation.getDatafromService("isSign", "park", param, value);
					  if("f"!=jsonResult_success){
						  // The isSign reply is read as plain text rather than JSON: exactly "0"
						  // gives code 1 and any other reply gives 3.
						  if(jsonResult_success.equals("0")){
							  msg.what=1;
						   }else{
							   msg.what=3;
						   }
					  }
				}				   
			}else{
				msg.what=4;
			}
			// This sends even when no branch set what, leaving it 0, which handler ignores. A
			// parse error throws before this line, so nothing is posted.
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}  
	}
	
	/**
	 * Fetches the user's selected car from the user service. Code 11 carries data.product_name
	 * only when both flag and res are "1". Every other reply and the offline case give 12, which
	 * handler ignores, so youpin_txt stays hidden. A reply missing any key throws, and nothing is
	 * posted.
	 */
	class getyoupin extends Thread{
		@Override
		public void run() {
			try {
				Message msg = new Message();
				if (ConnNet.isNetworkAvailable(activity)) {
					Operaton operaton = new Operaton();
					String[] param = { "userId", "appId" };
					String[] value = { userid, appid };
					String jsonResult_success = operaton.getDatafromService("getSelectedCar.do", "user", param,value);
					JSONObject jsonObj_success = new JSONObject(jsonResult_success);
					String flag_success = jsonObj_success.getString("flag");
					String res_success = jsonObj_success.getString("res");
					if ("1".equals(flag_success) && "1".equals(res_success)) {
						JSONObject o=jsonObj_success.getJSONObject("data");
						String product_name=o.getString("product_name");
						msg.what=11;
						msg.obj=product_name;
					} else {
						msg.what = 12;	
					}
				} else {
					msg.what = 12;
				}
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Result codes: 6 authorised, 7 not authorised, 8 request refused, 9 offline. handler acts
	 * only on 6.
	 */
	class isauth extends Thread{
		@Override
		public void run() {
			try {
				Message msg = new Message();
				if (ConnNet.isNetworkAvailable(activity)) {
					Operaton operaton = new Operaton();
					  String[] param = { "userId", "appId" };
					  String[] value = { userid, appid };
					  // This request uses the five-argument getDatafromService, with "web" first
					  // and the gas service last.
					  String jsonResult_success = operaton.getDatafromService("web", "getAuthStatus.do", "gas", param, value);
					  JSONObject jsonObj_success = new JSONObject(jsonResult_success);  
		              String flag_success=jsonObj_success.getString("flag");
		              String res_success = jsonObj_success.getString("res");
					if ("1".equals(flag_success) && "1".equals(res_success)) {
						// authStatu must be exactly "1" for code 6; any other value gives 7.
						if(jsonObj_success.getString("authStatu").equals("1")){
							msg.what = 6;
						}else{
							msg.what = 7;
						}
					} else {
						msg.what = 8;
					}
				} else {
					msg.what = 9;
				}
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view, so the
	 * worker threads' results are applied to views on that thread. Codes 7, 8, 9 and 12 fall
	 * through with no change.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11) {
				youpin_txt.setVisibility(View.VISIBLE);
				// The product name is shown with "#" appended, so a name of ABC reads ABC#.
				youpin_txt.setText((String)msg.obj+"#");
			}else if (msg.what == 12) {
			}else if (msg.what == 1) {
				setnoSignin("签到");
			}else if (msg.what == 2) {
				 setSignin("已签到");
				// Code 2 also opens a dialog with the points from msg.obj; code 3 only updates the
				// button.
				Dialogs.dialog(activity,"提示","签到成功，获得"+msg.obj+"积分");
			}else if (msg.what == 3) {
				setSignin("已签到");
			}else if (msg.what == 5) {
				setnoSignin("签到");
			}else if (msg.what == 4) {
				setnoSignin("签到");
			}else if (msg.what == 6) {
				setAuth();
				//持久化保存下
				SharePerfermanceString share=new SharePerfermanceString(mcontext, appid);
				share.put(SystemConstant.USERAUTHExtra, "1");
			}
		}
	};
	
}
