/*
 * Lists one gas station's comments at comment level "1" with pull-to-refresh and reports their
 * total in a label owned by the parent activity. A pull-down, the first creation and every resume
 * start a header load, which restarts at page 1 and swaps in the returned rows. A pull-up starts a
 * footer load, which asks for the page after the current one and appends it. connect does the
 * request and parsing on the background thread and sets page, flashenable and count as it goes,
 * and each task's onPostExecute applies the outcome to the shared list and the views.
 */
package com.bratator.comment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.igas.R;
import com.bratator.igas.entity.UserComment;
import com.bratator.utils.PullRefreshListview;
import com.bratator.weights.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GreatCommentFragment extends Activity{
	private PullToRefreshListView shops_list; // 定义刷新的listview
	/**
	 * Same list instance the adapter displays; notifyDataSetChanged must follow every change made
	 * here.
	 */
	private List<UserComment> comment = new ArrayList<UserComment>();
	private ListView lvShow = null;
	private TextView nodata;// 无数据时显示
	private int y = 0;
	/**
	 * Gate for footer requests. An answered but empty page turns it off, and the header load turns
	 * it back on.
	 */
	boolean flashenable = true;
	/**
	 * Index of the page most recently requested successfully; starts over at 1 on each header
	 * load.
	 */
	int page = 0;
	int pagePer = 10;
	private CommentList_TabAdapter adapter;
	private String gasid;
	/**
	 * Filled from the response's "top" field; empty means no answered request yet.
	 */
	String count="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentlist_tab);
		gasid=getIntent().getStringExtra("gasId");
		initview();
		// Requires initview to have run, since the result handler touches adapter, nodata and
		// shops_list. onResume starts another header load right after, so two run on first
		// display.
		new GetHeaderDataTask().execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
		new GetHeaderDataTask().execute();
	}
	private void initview() {
		shops_list = (PullToRefreshListView) findViewById(R.id.comment_list);
		nodata = (TextView) findViewById(R.id.nodata1);
		shops_list = new PullRefreshListview(shops_list).init();
		shops_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown())// 判断手势上拉下拉
				{
					new GetHeaderDataTask().execute();
				} else {
					y = comment.size();
					new GetBottomDataTask().execute();
				}
				
			}
		});
		lvShow = shops_list.getRefreshableView();
		adapter = new CommentList_TabAdapter(getApplicationContext(), comment,
				GreatCommentFragment.this, gasid);
		lvShow.setAdapter(adapter);
	}
	
	private class GetHeaderDataTask extends AsyncTask<Void, Void, List<UserComment>> {



		@Override
		protected List<UserComment> doInBackground(Void... arg0) {
			List<UserComment> result = new ArrayList<UserComment>();
			try {
				// 请求策略

				Thread.sleep(1000);

				// Offline, the request is skipped and the empty result leaves the current rows
				// untouched. Resetting paging state here means a later pull-up asks for page 2
				// again.
				if (ConnNet.isNetworkAvailable(GreatCommentFragment.this)) {
					page = 0;
					flashenable = true;
					page = page + 1;
					
					connect(result,page, pagePer);


				}
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<UserComment> result) {
			// Example: with no answered request yet the label shows (0). If top was 12, it shows
			// (12). getParent() must return the hosting activity for this lookup to work.
			if(count.equals("")){
				count = "0";
			}
			TextView num= (TextView) getParent().findViewById(R.id.commentcategorynumber_txt);
			num.setText("("+count+")");
			// When page 1 comes back empty, the rows already shown stay.
			if (result.size() > 0) {
				nodata.setVisibility(View.GONE);
				shops_list.setVisibility(View.VISIBLE);
				
				comment.clear();
				comment.addAll(0, result);
			}

			adapter.notifyDataSetChanged(); // 通知listview刷新
			shops_list.onRefreshComplete(); // 通知刷新控件刷新完成
			super.onPostExecute(result);
		}
	}

	private class GetBottomDataTask extends AsyncTask<Void, Void, List<UserComment>> {

		@Override
		protected List<UserComment> doInBackground(Void... arg0) {
			List<UserComment> result = new ArrayList<UserComment>();
			try {
				Thread.sleep(1000);
				if (flashenable) {
					if (ConnNet.isNetworkAvailable(GreatCommentFragment.this)) {
						// page advances only when the server answered, so the first pull-up
						// requests pageIndex 2, the next one 3, and a failed page is asked again.
						if (connect(result, page + 1, pagePer)) {
							flashenable = result.size() > 0;
							page++;
						}
					}
				}
				
			} catch (Exception e) {

			}
			return result;

		}

		@Override
		protected void onPostExecute(List<UserComment> result) {
			// Once an empty page sets this false, later pull-ups skip the request, get an empty
			// list and show this toast again, until a header load sets it back.
			if (!flashenable) {
				CustomToast.showToast(getApplicationContext(), "数据已经全部加载完",
						1000);
			} else {
				comment.addAll(result);
			}
			adapter.notifyDataSetChanged(); // 通知listview刷新
			shops_list.onRefreshComplete(); // 通知刷新控件刷新完成

			// 记录listview位置
			int index = lvShow.getFirstVisiblePosition();
			View v = lvShow.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();

			// Scrolls back so the row that was first visible stays on top once the appended page
			// is drawn.
			y = index;
			lvShow.setSelectionFromTop(y, shops_list.getScrollY());

			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Runs on the background thread. Fills result and sets count only when res and flag are both
	 * "1", and then returns true.
	 */
	private boolean connect(List<UserComment> result, int page,
			int pagePer) {
		boolean answered = false;
	
		
		String jsonResult_success = "f";
		Operaton operation = new Operaton();

		String requestParam_success[] = { "gasStationId", "pageIndex",
				"countPerPage" ,"commentLv"};
		// Example: the first footer load sends pageIndex=2 and countPerPage=10, with commentLv
		// fixed at "1" and the station id taken from the intent.
		String requestValue_success[] = { gasid, page + "", pagePer + "" ,"1" };

		jsonResult_success = operation.getDatafromService(
				"queryStationPingFeng_v3.do", "gas", requestParam_success,
				requestValue_success);
		
		
		try {
			
			if ("f" != jsonResult_success) {
				JSONObject jsonObj_success = new JSONObject(jsonResult_success);
				String res_success = jsonObj_success.optString("res");
				String flag_success = jsonObj_success.optString("flag");

				// Both fields must equal "1". optString returns an empty string for an absent key,
				// so that fails the test too.
				if (res_success != null && flag_success != null
						&& res_success.equals("1") && flag_success.equals("1")) {
					// Because this is set before "top" and the rows are read, a throw from a later
					// getString still yields true along with the rows parsed before it.
					answered = true;
					count = jsonObj_success.getString("top");
					
						JSONArray logs = jsonObj_success
								.getJSONArray("commentInfo");

						for (int i = 0; i < logs.length(); i++) {
							JSONObject obj = logs.getJSONObject(i);

							// getString throws when any of these thirteen keys is missing, which
							// stops parsing at that entry.
							String id = obj.getString("id");
							String nick_name = obj.getString("nick_name");
							String img_s = obj.getString("img_s");
							String content = obj.getString("content");
							String add_time = obj.getString("add_time");
							String good_type = obj.getString("good_type");
							String station_service = obj.getString("station_service");
							String station_quality = obj.getString("station_quality");
							String station_enviroment = obj.getString("station_enviroment");
							String comment_star = obj.getString("comment_star");
							String user_id = obj.getString("user_id");
							String status = obj.getString("status");
							String comment_type = obj.getString("comment_type");
									
							UserComment item = new UserComment();
							
								item.setGood_type(good_type);
								item.setStation_enviroment(station_enviroment);
								item.setStation_quality(station_quality);
								item.setStation_service(station_service);
								item.setAdd_time(add_time);
								item.setContent(content);
								item.setComment_star(comment_star);
								item.setId(id);
								item.setComment_type(comment_type);
								item.setStatus(status);
								item.setUserid(user_id);
							// 相对路径的头像补全为完整地址
							if (!img_s.contains("http:")) {
								item.setUserimg("https://www.carpark-service.example" + img_s);
							} else {
								item.setUserimg(img_s);
							}
							item.setUsername(nick_name);

						result.add(item);
						}
				}
			}
		} catch (Exception ex) {
			ex.getStackTrace();
		}
		// True with no rows means the server has nothing more, which stops paging. False leaves
		// page unchanged, so the next pull-up retries it.
		return answered;
		
	
	}
	
	
}
