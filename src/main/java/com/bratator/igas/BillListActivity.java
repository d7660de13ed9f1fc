/*
 * Shows a paged list of bills for the user and app ids passed in the starting intent, in a
 * pull-to-refresh list. A pull at the top runs GetHeaderDataTask, which resets paging and replaces
 * data with page 1. A pull at the bottom runs GetBottomDataTask, which fetches the next page and
 * appends it. Both tasks fetch through connnet off the main thread and touch data, the adapter and
 * the empty view only in onPostExecute. The tasks share page and flashenable: a header refresh
 * turns load-more back on, and an empty bottom page turns it off.
 */
package com.bratator.igas;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.igas.entity.Bill;
import com.bratator.utils.PullRefreshListview;
import com.bratator.weights.CustomToast;
import com.mibetra.igas.adapter.BillsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillListActivity extends Activity implements View.OnClickListener {
	private PullToRefreshListView billlist;
	private ListView lvShow = null;
	private TextView topcenter_txt;
	private ImageButton topleft_imgbtn;
	private RelativeLayout nodata1;
	/**
	 * Row count taken just before a load-more, so it is the index of the first appended row;
	 * onPostExecute scrolls back to it.
	 */
	private int y=0;
	private List<Bill> data = new ArrayList<Bill>();
	BillsAdapter adapter;
	/**
	 * Last page index fetched. Pages count from 1, because the header task sets 0 and then sends
	 * ++page.
	 */
	int page = 0;
	int pagePer = 10;
	String userid, appid;
	/**
	 * Runs on the main thread. Code 1 rebuilds the adapter over data and switches between the list
	 * and the empty view; codes 2 and 3 show toasts. The tasks here send 3 when there is no
	 * network.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (data.size() > 0) {
					nodata1.setVisibility(View.GONE);
					billlist.setVisibility(View.VISIBLE);
					adapter = new BillsAdapter(getApplicationContext(), data);
					billlist.setAdapter(adapter);
				} else {
					nodata1.setVisibility(View.VISIBLE);
					billlist.setVisibility(View.GONE);
				}
			} else if (msg.what == 2) {
				CustomToast.showToast(getApplicationContext(), "服务器正在升级中",
						1000);
			} else if (msg.what == 3) {
				CustomToast.showToast(getApplicationContext(), "当前无网络，请检查网络连接", 1000);
			}
		}
	};
	/**
	 * Gates load-more. It is cleared when a bottom page comes back empty and set again by each
	 * header refresh that finds a network.
	 */
	boolean flashenable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bill_list);
		Intent intent = getIntent();
		// With no extras, userid stays null and the first load at the end of initweight is
		// skipped.
		if (intent != null) {
			userid = intent
					.getStringExtra(SystemConstant.USERIDNAMEExtra);
			appid = intent
					.getStringExtra(SystemConstant.APPIDNAMEExtra);
		}
		initweight();
	}

	private void initweight() {
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);

		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("报销日记");
		topleft_imgbtn.setOnClickListener(this);
		nodata1 = (RelativeLayout) findViewById(R.id.nodata1);
		billlist = (PullToRefreshListView) findViewById(R.id.billlist);
		// billlist is replaced by what init returns, so every later call goes to that object.
		billlist = new PullRefreshListview(billlist).init();
		billlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The pull direction picks the task: from the top, page 1 is reloaded; from the
				// bottom, the next page is appended.
				if (refreshView.isHeaderShown()) {
					new GetHeaderDataTask().execute();
				} else {
					// Set before the task starts. For example, with 20 rows shown y is 20, and
					// after the append row 20 is scrolled to the top.
					y = data.size();
					new GetBottomDataTask().execute();
				}
			}
		});
		lvShow = billlist.getRefreshableView();
		// The adapter wraps the same data list, so the tasks change that list in place and only
		// call notifyDataSetChanged.
		adapter = new BillsAdapter(getApplicationContext(), data);
		lvShow.setAdapter(adapter);
		if (userid != null && !userid.equals("")) {
			new GetHeaderDataTask().execute();
		}

	}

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
	 * Appends parsed bills to result. If flag and res are not both "1", nothing is added. A JSON
	 * error part-way through keeps only the rows added before it. Returns whether the server
	 * answered with success.
	 */
	private boolean connnet(List<Bill> result, int pageIndex, int pageSize) {
		boolean answered = false;
		Operaton operation = new Operaton();
		String[] params = { "userId", "appId", "pageIndex", "countPerPage" };
		// The page index and size go as decimal strings, for example "2" and "10".
		String[] values = { userid, appid, pageIndex + "", pageSize + "" };
		String jsonResult_success = operation.getDatafromService("web",
				"invoList.do", "gas", params, values);
		try {
			if ("f" != jsonResult_success) {
				JSONObject jsonObj_success = new JSONObject(jsonResult_success);
				String flag_success = jsonObj_success.getString("flag");
				String res_success = jsonObj_success.getString("res");
				if (flag_success.equals("1") && res_success.equals("1")) {
					answered = true;
					JSONArray jsonArr = jsonObj_success.getJSONArray("data");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject obj = jsonArr.getJSONObject(i);
						String up_time = obj.getString("up_time");
						String id = obj.getString("id");
						String is_check = obj.getString("is_check");
						String corporation_name = obj
								.getString("corporation_name");
						// The image address is the server host with the img_l path from the row
						// appended.
						String url = "https://www.app-server.example" + obj.getString("img_l");
						Bill bill = new Bill();
						bill.setTime(up_time);
						bill.setId(id);
						bill.setBillstatus(is_check);
						bill.setUrl(url);
						bill.setGasname(corporation_name);
						result.add(bill);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return answered;
	}

	/**
	 * 移动时加载更多.
	 */
	private class GetBottomDataTask extends AsyncTask<Void, Void, List<Bill>> {
		@Override
		protected List<Bill> doInBackground(Void... params) {
			// 模拟耗时
			List<Bill> result = new ArrayList<Bill>();
			try {
				Thread.sleep(1000);
				if (flashenable) {
					if (ConnNet.isNetworkAvailable(BillListActivity.this)) {
						// The page advances when the server answers, even with no rows. A failed
						// request gives null, as no network does, and the page is asked again.
						if (!connnet(result, page + 1, pagePer)) {
							return null;
						}
						// page moves only after a successful answer: from page 1 the request asks
						// for 2, and page becomes 2.
						page++;
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						handler.sendMessage(msg);
						return null;
					}
				}
			} catch (InterruptedException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Bill> result) {
			// An empty result also comes from the flag already being cleared, and it still shows
			// the all-loaded toast. No network or a failed request gives null, which keeps load-more on.
			if (result != null && result.size() <= 0) {
				flashenable = false;
				CustomToast.showToast(getApplicationContext(), "数据已经全部加载完", 1000);
			} else if (result != null) {
				data.addAll(result);
			}

			adapter.notifyDataSetChanged();
			// 调用onRefreshComplete告诉PullToRefreshListView更新已经完毕。
			billlist.onRefreshComplete();
			// Puts row y at the top, offset by the list's current vertical scroll.
			lvShow.setSelectionFromTop(y, billlist.getScrollY());

			super.onPostExecute(result);
		}

	}

	/**
	 * 移动到最顶端时刷新
	 */
	private class GetHeaderDataTask extends AsyncTask<Void, Void, List<Bill>> {
		@Override
		protected List<Bill> doInBackground(Void... params) {
			List<Bill> result = new ArrayList<Bill>();
			try {
				// 模拟耗时
				Thread.sleep(1000);
			} catch (Exception e) {
				return result;
			}
			try {
				if (ConnNet.isNetworkAvailable(BillListActivity.this)) {
					// Setting 0 and then sending ++page asks for page 1 and leaves page at 1, so
					// the next bottom load asks for page 2. The return of connnet is ignored here,
					// so a failed request yields an empty list.
					page = 0;
					flashenable = true;
					connnet(result, ++page, pagePer);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
				}
			} catch (Exception e1) {
				try {
					e1.printStackTrace();
				} catch (Exception e) {
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Bill> result) {

			// A non-empty result replaces all rows. An empty result leaves data as it was and
			// shows nodata1.
			if (result.size() > 0) {
				data.clear();
				data.addAll(0, result);

				nodata1.setVisibility(View.GONE);
			} else {
				nodata1.setVisibility(View.VISIBLE);
			}
			System.out.println(data.size());
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				billlist.onRefreshComplete();
			}
			super.onPostExecute(result);
		}

	}


}
