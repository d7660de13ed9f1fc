/*
 * Fragment listing the user's coupons that are unused and still valid, inside a pull-to-refresh
 * list. On creation it takes the app id from its host activity and reads the user id and phone
 * through a preferences helper. A worker thread then queries the server, filters the returned
 * coupons into data and posts a message code to handler, which either attaches an adapter or shows
 * the empty view. A pull in either direction runs a task that waits two seconds and then redraws
 * the adapter from the same data, with no new request.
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

public class CouponsNoUsedActivity extends Fragment {
	private PullToRefreshListView couponsnouse_list;
	private ListView lvShow = null;
	// 作为刷新列表定位用
	private int y = 0;
	private RelativeLayout rly;

	/**
	 * Created only in handler when data is non-empty, so it stays null until then, which is why
	 * both refresh tasks check it.
	 */
	CouponsAdapter oAdapter;

	String appid;
	String userid;
	String phone;
	// 数据源
	private List<Coupons> data = new ArrayList<Coupons>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.coupons_nouse,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getinfo();//初始化参数
		// An 11-character phone is cut to its last four characters, e.g. "12345678901" becomes
		// "8901"; any other length is replaced with a placeholder, and the result is later passed
		// to the adapter.
		if (phone.length() != 11)// 检测是否是电话号码
		{
			phone = "暂无信息";
		} else {
			phone = phone.substring(phone.length() - 4, phone.length());// 将号码转变为个人信息中显示的号码
		}
		initweight();//初始化控件
		// The worker starts only after initweight, because handler uses lvShow, rly and
		// couponsnouse_list when the reply arrives.
		new childThread().start();//开启线程，从服务器查询数据
	}

	public void getinfo() {
		// The cast requires the host activity to be a CouponsActivity; the app id it returns is
		// also passed to the preferences helper below.
		appid = ((CouponsActivity) getActivity()).getAppid();
		System.out.println("no appid:" + appid);
		SharePerfermanceString share = new SharePerfermanceString(getActivity(),
				appid);
		userid = share.getString(SystemConstant.USERIDNAMEExtra);
		System.out.println("no userid:" + userid);
		phone = share.getString(SystemConstant.USERPHONENAMEExtra);
	}
	public void initweight() {
		rly = (RelativeLayout) getView().findViewById(R.id.nodata1);
		couponsnouse_list = (PullToRefreshListView) getView().findViewById(
				R.id.couponsnouse_list);//获取ptlv

		// 抽取出来的设置监听的方法
		couponsnouse_list = new PullRefreshListview(couponsnouse_list).init();

		couponsnouse_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (refreshView.isHeaderShown()) {
							new GetHeaderDataTask().execute();
						} else {
							// Before a bottom pull the current item count is saved, so the bottom
							// task can scroll to that index afterwards.
							y = data.size();
							new GetBottomDataTask().execute();
						}
					}
				});

		lvShow = couponsnouse_list.getRefreshableView();
	}

	private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Both tasks only wait two seconds and return null; nothing is fetched, so the
				// refresh just redraws the existing list.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (oAdapter != null) {
			oAdapter.notifyDataSetChanged();
			}

			couponsnouse_list.onRefreshComplete();
			// Selects the item at index y, the count saved before the pull, offset by the list's
			// current vertical scroll; with 5 coupons, y is 5.
			lvShow.setSelectionFromTop(y, couponsnouse_list.getScrollY());
			super.onPostExecute(result);
		}
	}


	private class GetHeaderDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (oAdapter != null) {
			oAdapter.notifyDataSetChanged();
			}
			couponsnouse_list.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * 根据用户id，网络请求优惠券数据
	 */
	private void connnet() {
		Operaton operaton = new Operaton();

		String[] params = { "userId", "appId" };// 参数名
		String[] values = { userid, appid };// 参数值
		String jsonResult_success = operaton.getDatafromService("favoList",
				"park", params, values);// 向服务器发送请求
		JSONObject jsonObj_success = null;

		try {
			if ("f" != jsonResult_success) {
				jsonObj_success = new JSONObject(jsonResult_success);// 构造json数据结构
				// flag and res are read as strings and both must equal "1"; otherwise nothing is
				// added and data keeps whatever it already held.
				String flag_success = jsonObj_success.getString("flag");// 获取返回标记符
				String res_success = jsonObj_success.getString("res");
				if ("1".equals(res_success) && "1".equals(flag_success)) {
					JSONArray jsonArr = jsonObj_success.getJSONArray("data");// 获取返回的数组
					for (int i = 0; i < jsonArr.length(); i++) // 利用循环取出数组中的每一项
					{
						JSONObject obj = jsonArr.getJSONObject(i);// 将每一项取出
						
						/**
						 *优惠券是否使用,是否使用(1:使用0:不使用)
						 */
						String is_used = obj.getString("is_used");
						
						/**
						 * 有效时间，为空时取领取时间
						 */
						String available_time = obj.getString("available_time");
						String get_time = obj.getString("get_time");
						// The text "null", which is what a JSON null yields through getString,
						// makes the receive time serve as the expiry reference instead.
						if (available_time.equals("null")) {
							available_time = get_time;
						}

						// 设置日期格式
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
						String str = formatter.format(curDate);
						long s = 0;
						try {
							// available_time is read as epoch milliseconds; formatting and
							// re-parsing drops the milliseconds of both times, and s is now minus
							// that time, e.g. a time two hours ahead gives s = -7200000.
							Date d1 = new Date(
									Long.parseLong(available_time));
							String t1 = formatter.format(d1);
							Date d11 = formatter.parse(t1);
							Date d2 = formatter.parse(str);
							s = d2.getTime() - d11.getTime();

						} catch (Exception e) {
							// If available_time is not a number, s stays 0 and the coupon fails
							// the s < 0 test below, so it is dropped.
							e.printStackTrace();
						}
						// 判断优惠券是否可用：可用即是指优惠券在有效期内(s<0)且未被使用
						if (is_used.equals("0") && s < 0) {
							String use_way = obj.getString("use_way");
							String id = obj.getString("id");
							/**
							 * 附带的活动ID
							 */
							String promotion_id = obj.getString("promotion_id");
							/**
							 * 附带的活动类型
							 */
							String promotion_type = obj
									.getString("promotion_type");

							/**
							 * 优惠券类型：1：满减券 2：月租停车券
							 */
							String coupon_type = obj.getString("coupon_type");

							/**
							 * 满减使用 优惠券金额
							 */
							String coupon_money = obj.getString("coupon_money");
							/**
							 * 月租停车券使用时长,单位天，精确到小数3位
							 */
							String coupon_time = obj.getString("coupon_time");

							String seckill_id = obj.getString("seckill_id");

							Coupons order = new Coupons();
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

							// Only coupons that pass both tests are appended; an item missing a
							// key throws JSONException, which ends the whole loop and keeps the
							// coupons already added.
							data.add(order);
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开启子线程，处理网络请求
	 *
	 */
	public class childThread extends Thread {

		@Override
		public void run() {
			try {
				// An exception from the network check, the request or the messaging is printed and
				// no message is sent, so the screen stays as it was.
				if (ConnNet.isNetworkAvailable(getActivity())) {
					connnet();
					System.out.println(data.size());
					// 0x1111 shows the list and 0x1110 shows the empty view. handler has no
					// branch for 0x1100, so when the network is down the screen does not change.
					if (data.size() > 0) {
						// 得到数据显示到ListView中
						Message msg = new Message();
						msg.what = 0x1111;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 0x1110;
						handler.sendMessage(msg);
					}
				} else {// 网络不可用的情况
					Message msg = handler.obtainMessage();
					msg.what = 0x1100;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 更新界面
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x1111) {// 用适配器将数据显示到界面上
				// The adapter gets the whole data list, the fixed argument "0" and the shortened
				// phone, and setAdapter makes the list draw it.
				oAdapter = new CouponsAdapter(getActivity(), data, "0",phone);
				lvShow.setAdapter(oAdapter);
			} else if (msg.what == 0x1110) {
				// The empty view replaces the list entirely; with the list set to GONE,
				// pull-to-refresh can no longer be reached.
				rly.setVisibility(View.VISIBLE);
				couponsnouse_list.setVisibility(View.GONE);
			}

		}
	};

}
