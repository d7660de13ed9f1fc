/*
 * Fills a pull-to-refresh list with the coupons that the user has used or that have run out.
 * onActivityCreated reads appid, userid and phone, reduces phone to a short form and binds the
 * views. It then starts childThread, which runs connnet to fill data1 and posts a message code;
 * handler either attaches a CouponsAdapter or swaps the list for the no-data layout. Pulling the
 * list at either end only waits two seconds and re-notifies the adapter over the same data1, so it
 * never asks the service again.
 */
package com.bratator.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratator.R;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Coupons;
import com.bratator.entity.CouponsAdapter;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.PullRefreshListview;
import com.bratator.utils.SharePerfermanceString;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists coupons that are already used or expired. They are fetched once on childThread and shown
 * through handler.
 */
public class CouponsUsedActivity extends Fragment{
	/**
	 * The inner ListView of couponsuse_list, taken in initweight; handler attaches the adapter to
	 * it.
	 */
	private ListView lvShow = null;
	/**
	 * Size of data1 at the moment a bottom pull starts; GetBottomDataTask later selects this
	 * position.
	 */
	private int y = 0;
	/**
	 * Written by connnet on the worker thread and read on the main thread only after handler
	 * receives its message; nothing in this class clears it.
	 */
	private List<Coupons> data1 = new ArrayList<Coupons>();
	/**
	 * Stays null until handler receives code 4369, which is why both refresh tasks check it before
	 * notifying.
	 */
	CouponsAdapter cAdapter;
	private PullToRefreshListView couponsuse_list;
	private RelativeLayout rly;
	/**
	 * After onActivityCreated, phone holds either the last four characters or the fixed
	 * placeholder text; handler passes it to CouponsAdapter.
	 */
	String phone,userid, appid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's view is added to the container by the
		// fragment machinery, not here.
		return inflater.inflate(R.layout.coupons_used, container,false);
	}
	/**
	 * Reads appid from the host CouponsActivity, so this fragment only works inside that activity.
	 * userid and phone come from the stored preferences.
	 */
	public void getinfo(){
		appid=((CouponsActivity)getActivity()).getAppid();
		System.out.println("appid:"+appid);
		SharePerfermanceString share = new SharePerfermanceString(getActivity(),appid);
    	userid=share.getString(SystemConstant.USERIDNAMEExtra);
       	System.out.println("userid:"+userid);
       	phone=share.getString(SystemConstant.USERPHONENAMEExtra);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		// getinfo must come first, because the phone check below reads the value it loads.
		getinfo();
		// Only an 11-character value is shortened, for example "12345678901" becomes "8901"; any
		// other length is replaced by the fixed placeholder.
		if(phone.length()!=11)
			phone="暂无信息";
		else{
			phone=phone.substring(phone.length()-4,phone.length());
		}
		// initweight calls getView(), which only works once onCreateView has returned its view, so
		// this cannot run earlier in the lifecycle.
		initweight();
		new childThread().start();
	}
	/**
	 * Calls favoList on the park service and, only when flag and res are both "1", turns each
	 * entry of data into a Coupons item if it is used or past its expiry. A "f" result, another
	 * flag, or a JSONException leaves data1 unchanged, apart from items added before the
	 * exception.
	 */
	private void connnet(){
		Operaton operaton = new Operaton();
		String success[] = new String[2];
		success[0] = "userId";
		success[1] = "appId";
		String content[] = new String[2];
		content[0] = userid;
		content[1] = appid;
		// Parameter names and values are matched by index, so success[i] goes with content[i].
		String jsonResult_success = operaton.getDatafromService("favoList", "park", success, content);
		JSONArray jsonArr;
		try {
			if("f"==jsonResult_success){
				
			}else{
				JSONObject jsonObj_success = new JSONObject(jsonResult_success);
				String flag_success =jsonObj_success.getString("flag");
				String res_success =jsonObj_success.getString("res");
				// When this check fails nothing is added, so childThread sees an empty list and
				// sends code 4368.
				if("1".equals(res_success) && "1".equals(flag_success)){
					jsonArr = jsonObj_success.getJSONArray("data");
					for(int i=0;i<jsonArr.length();i++){
						
						JSONObject obj=jsonArr.getJSONObject(i);
		                String is_used=obj.getString("is_used");// 使用状态
	                    String available_time=obj.getString("available_time");// 有效期
		                String get_time=obj.getString("get_time");// 没有到期日期取当前获取时间
		                // The server sends the text "null" when there is no expiry, so the time
		                // the coupon was obtained is used in its place.
		                if(available_time.equals("null")){
		                	available_time=get_time;
		                }
			     		// available_time is read as epoch milliseconds. Both it and now are
			     		// formatted and parsed back, which drops fractions of a second, so diff =
			     		// now - expiry in whole seconds times 1000. An expiry two seconds ago
			     		// gives 2000, which means expired.
			     		SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						// 获取当前时间
						Date curDate = new Date(System.currentTimeMillis());
						String str = formatter.format(curDate);
						long diff;
						try {
							  // A value that is not a number throws NumberFormatException here,
							  // and the catch below handles it.
							  Date d1= new Date(Long.parseLong(available_time));
							  Date expiry=formatter.parse(formatter.format(d1));
							  diff=formatter.parse(str).getTime()-expiry.getTime();
						} catch (Exception e) {
							  // Any parse failure sets diff to 1, so the coupon counts as expired
							  // and is still listed.
							  diff=1;
							e.printStackTrace();
						}
						// A coupon is kept when is_used is "1" or when its expiry is at or before
						// the current second (diff >= 0); unused coupons that expire later are
						// skipped.
						if(is_used.equals("1")||diff>=0){
		                // Each getString throws JSONException if the key is missing, which ends
		                // the whole loop in the outer catch.
		                String id=obj.getString("id");
		                String promotion_id=obj.getString("promotion_id");
		                String promotion_type=obj.getString("promotion_type");
		                String coupon_type=obj.getString("coupon_type");
		                String coupon_money=obj.getString("coupon_money");
		                String coupon_time=obj.getString("coupon_time");
		                String use_way=obj.getString("use_way");
		                String seckill_id=obj.getString("seckill_id");
		                Coupons order=new Coupons();
		                if(is_used.equals("1")){// 0未使用
		                	//已使用
			                order.setUsedeadline("0");

		                }else {//已过期
			                // This branch is reached only with diff >= 0 and is_used not "1", so
			                // the coupon is marked as expired.
			                order.setUsedeadline("1");
		                }
		                order.setAvailable_time(available_time);
		                order.setCoupon_money(coupon_money);
		                order.setCoupon_time(coupon_time);
		                order.setCoupon_type(coupon_type);
		                order.setId(id);
		                order.setIs_used(is_used);
		                order.setPromotion_id(promotion_id);
		                order.setPromotion_type(promotion_type);
		                order.setSeckill_id(seckill_id);
		                order.setUse_way(use_way);
		                data1.add(order);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Binds nodata2 and the list, keeps the list object returned by PullRefreshListview.init(),
	 * and picks a task by pull direction: header pulls run GetHeaderDataTask, footer pulls record
	 * y and run GetBottomDataTask.
	 */
	public void initweight(){
		rly=(RelativeLayout)getView().findViewById(R.id.nodata2);
		couponsuse_list = (PullToRefreshListView)getView().findViewById(R.id.couponsuse_list);
		couponsuse_list=new PullRefreshListview(couponsuse_list).init();
		couponsuse_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {  
			@Override  
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {  
				// Do work to refresh the list here.  
				if (refreshView.isHeaderShown()) {				
                    new GetHeaderDataTask().execute();  					
                } else {  
                    // y is taken before the task starts, so onPostExecute can go back to where the
                    // list ended, for example position 12 when 12 coupons were shown.
                    y=data1.size();
                    new GetBottomDataTask().execute();
                }  
			}  
		}); 
		lvShow = couponsuse_list.getRefreshableView();

	}
	/**
	 * Handles the codes from childThread: 4369 builds a new adapter over data1, 4368 shows nodata2
	 * and hides the list, and 4352, sent when there is no network, changes nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4369) { //刷新列表中的数据
				cAdapter = new CouponsAdapter(getActivity(), data1,"1",phone);
				lvShow.setAdapter(cAdapter);
			}else if(msg.what == 4368){
		    	rly.setVisibility(View.VISIBLE);
		    	couponsuse_list.setVisibility(View.GONE);
		    } else if (msg.what == 4352) {
			}
		}
	};
	
	/**
	 * Runs the network check and connnet off the main thread and always ends with one message,
	 * unless an exception is thrown, in which case the layout is left as inflated.
	 */
	public class childThread extends Thread {	
		public void run() {
			try {
				// This runs off the main thread, so all view changes go through handler.
				if (ConnNet.isNetworkAvailable(getActivity())) {
					connnet();
					// data1 is read only after connnet returns, so the size reflects everything
					// that was parsed.
					if (data1.size() > 0) {
						Message msg = new Message();
						msg.what = 4369;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 4368;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 4352;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	// 底部刷新
		private class GetBottomDataTask extends
				AsyncTask<Void, Void, String[]> {

			/**
			 * Only sleeps two seconds and returns null; it supplies no new data.
			 */
			@Override
			protected String[] doInBackground(Void... params) {
				// Simulates a background job.
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				return null;
			}
			@Override
			protected void onPostExecute(String[] result) {
				// 后台线程完成，我们通知适配器更新、
				if (cAdapter != null) {
					cAdapter.notifyDataSetChanged();
				}
				// PullToRefreshListView复位
				couponsuse_list.onRefreshComplete();
				// Selects item y, offset by the list's current vertical scroll, so the view
				// returns to the position recorded when the pull began.
				lvShow.setSelectionFromTop(y,couponsuse_list.getScrollY());
				super.onPostExecute(result);
			}
		}
		/**
		 * Works like GetBottomDataTask but does not reposition the list after the refresh
		 * completes.
		 */
		private class GetHeaderDataTask extends AsyncTask<Void, Void, String[]> {  
		 @Override  
		 protected String[] doInBackground(Void... params) {  
		 // 模拟耗时工作，对于刷新task  
		 try {  
		     Thread.sleep(2000);  
		 } catch (InterruptedException e) {  
		 }  
		 return null;  
		 }
		 @Override  
		     protected void onPostExecute(String[] result) {  
		        // 后台线程完成，我们通知适配器更新、
		 		if (cAdapter != null) {
		 			cAdapter.notifyDataSetChanged();
		 		}
		        // PullToRefreshListView复位
		        couponsuse_list.onRefreshComplete();
		        super.onPostExecute(result);
		    }  
		}
}
