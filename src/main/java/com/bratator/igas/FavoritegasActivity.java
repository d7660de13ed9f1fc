/*
 * On creation it reads the user and app ids from the launching intent, binds the title bar, the
 * list and the empty view, and shows a progress dialog. Each onResume shows the dialog again and
 * starts a new getfavoriteparksLine, which checks the network, lets connnet fill the thread's own
 * list from the server reply, and posts one of three what codes. handler dismisses the dialog,
 * then installs a new FavoritegasAdapter over the received list, shows the empty view, or toasts
 * that there is no network. The static fp is set to the most recently created instance.
 */
package com.bratator.igas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.mapapi.SDKInitializer;
import com.bratator.entity.ConnNet;
import com.bratator.entity.GasStation;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.weights.CustomToast;
import com.mibetra.igas.adapter.FavoritegasAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's favorite gas stations. They load on a worker thread and reach the UI only
 * through handler.
 */
public class FavoritegasActivity extends Activity implements View.OnClickListener{
	
	/**
	 * List behind the adapter; handler replaces it with the list a load thread built, and each new
	 * thread starts from a copy of it.
	 */
	private  List<GasStation> data=new ArrayList<GasStation>();
	private FavoritegasAdapter fdapter;
	private ListView favoriteparks_list;
	private SweetAlertDialog sd=null;
	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;
	private RelativeLayout rly;
	/**
	 * Both come from intent extras in onCreate and stay null when the intent is null or lacks
	 * them; they feed the server query and the adapter.
	 */
	String userid,appid;
	
	public static FavoritegasActivity fp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initializes the Baidu map SDK with the application context before the layout is
		// inflated.
		SDKInitializer.initialize(getApplicationContext());  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite_parks); 
		fp=this;
		Intent intent=getIntent();
		if(intent!=null){
			
			userid=intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
			appid=intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
		}
		initweight();
		// Only handler dismisses this dialog, so it stays up if the thread throws before sending
		// a message.
		sd=new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		sd.setTitleText("正在加载数据");
		sd.show();
	}


	/**
	 * Must run after setContentView, since every lookup searches the inflated favorite_parks
	 * layout.
	 */
	public void initweight(){
		// 标题栏：左侧返回，标题居中
		topleft_imgbtn=(ImageButton)findViewById(R.id.topleft_imgbtn);
		topleft_imgbtn.setOnClickListener(this);
		topcenter_txt=(TextView)findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("加油站收藏");
		favoriteparks_list=(ListView)findViewById(R.id.favoriteparks_list);
		rly=(RelativeLayout)findViewById(R.id.nodata);
	}
	
	public class getfavoriteparksLine extends Thread{
		// Copied on the main thread that starts the load; the shown list changes only in handler.
		private List<GasStation> rows=new ArrayList<GasStation>(data);
		@Override
		public void run() {
				try {
					// Offline, the server is not queried and rows keeps its copied items.
					if(ConnNet.isNetworkAvailable(FavoritegasActivity.this)){
						connnet(rows);
						// rows still holds the copied items when connnet did not replace them, for
						// example when the reply fails to parse or its flag is not "1", so the old
						// list is posted again.
						if(rows.size()>0){
						Message msg=new Message();
						msg.what=4369;
						msg.obj=rows;
						handler.sendMessage(msg);
						}else{
							Message msg=handler.obtainMessage();
							msg.what=4368;
							handler.sendMessage(msg);
						}
					}else{
						Message msg=handler.obtainMessage();
						msg.what=4352;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	
	/**
	 * Runs after onCreate and on every return to the foreground, so the list reloads each time;
	 * the dialog is shown before the thread starts so the dismiss in handler has something to
	 * close.
	 */
	@Override
	protected void onResume() {
		sd.show();
		new getfavoriteparksLine().start();
		super.onResume();
	}


    /**
     * The field initializer runs on the main thread, so the no-argument Handler binds to the main
     * looper and handleMessage may touch views.
     */
    @SuppressLint("HandlerLeak") Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			sd.dismiss();
			if(msg.what==4369){
				// The thread's list becomes the shown list; the thread does not touch it after
				// posting.
				data=(List<GasStation>)msg.obj;
				rly.setVisibility(View.GONE);
				favoriteparks_list.setVisibility(View.VISIBLE);
				fdapter=new FavoritegasAdapter(FavoritegasActivity.this, FavoritegasActivity.this, data,userid,appid,FavoritegasActivity.this);
				favoriteparks_list.setAdapter(fdapter);
			}else if(msg.what==4368){
			   rly.setVisibility(View.VISIBLE);
			   favoriteparks_list.setVisibility(View.GONE);
			}
			else if(msg.what==4352){
				// Only a toast; the list and the empty view keep whatever visibility they had.
				CustomToast.showToast(FavoritegasActivity.this, "当前无网络", 1000);
			}
			
			
		}
    };


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topleft_imgbtn:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * The parameter hides the data field, so this fills the caller's list, a thread's rows, and
	 * never the list on screen.
	 */
	private void connnet(List<GasStation> data){
   
       Operaton operaton = new Operaton();
       
		String jsonResult_success = operaton.getfavoriteparksData("getParksByUid", userid, appid);
			try {
				if("f"!=jsonResult_success){
				JSONObject jsonObj_success = new JSONObject(jsonResult_success);
				String flag_success=jsonObj_success.getString("flag");
				if("1".equals(flag_success)){
    			    JSONArray jsonArr = jsonObj_success.getJSONArray("data");
    			    // Cleared only after the reply parsed with flag "1", so failures before this
    			    // point leave the previous items.
    			    data.clear();
    			    for (int i = 0; i < jsonArr.length(); i++) {
    				JSONObject obj = jsonArr.getJSONObject(i);
    					// getString throws JSONException on a missing key, which ends the loop and
    					// keeps the stations read so far.
    					String gas_addr=obj.getString("gas_addr");
    					String gas_name=obj.getString("gas_name");
    					String corporation_name=obj.getString("corporation_name");
    					String id=obj.getString("id");
    					String gas_price=obj.getString("gas_price");
    					String lng=obj.getString("lng");
    					String lat=obj.getString("lat");
    					String add_time=obj.getString("add_time");
    					String comment_star=obj.getString("comment_star");//评论星级
    					String station_service=obj.getString("station_service");//服务
    					String station_quality=obj.getString("station_quality");//质量
    					String station_enviroment=obj.getString("station_enviroment");//环境
    					String img_s=obj.getString("img_s");
    					String img_l=obj.getString("img_l");
    					String tel=obj.getString("tel");
    					String has_market=obj.getString("has_market");
    					String has_wc=obj.getString("has_wc");
    					String how_busy=obj.getString("how_busy");
    					String gas_status=obj.getString("gas_status");
    					String has_oil_card=obj.getString("has_oil_card");
    					String has_union_pay=obj.getString("has_union_pay");
    					
    					GasStation f=new GasStation();
    					f.setGas_status(gas_status);
    					f.setHas_oil_card(has_oil_card);
    					f.setHas_union_pay(has_union_pay);
    					f.setStation_enviroment(station_enviroment);
    					f.setStation_quality(station_quality);
    					f.setStation_service(station_service);
    					f.setLat(lat);
    					f.setLng(lng);
    					f.setImg_l(img_l);
    					f.setImg_s(img_s);
    					f.setId(id);
    					f.setTel(tel);
    					f.setComment_star(comment_star);
    					f.setCorporation_name(corporation_name);
    					f.setGas_addr(gas_addr);
    					f.setGas_name(gas_name);
    					f.setHas_market(has_market);
    					f.setHas_wc(has_wc);
    					f.setHow_busy(how_busy);
    					f.setAddtime(add_time);
    					data.add(f);
    				}
			    }
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

}
