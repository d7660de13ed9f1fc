/*
 * Lists a station's comments of the level that commentLv "3" selects, with the same paging as the
 * all-levels list. onCreate and onResume start a header load that fetches page 1 and replaces the
 * list, and a pull from the bottom appends the following page. connect runs on a background thread
 * inside each task, fills the result list and sets count. onPostExecute then applies the list and
 * writes count into one counter view of the parent activity. page and flashenable are shared
 * between the two task types and keep the paging state.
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

public class BadCommentFragment extends Activity {
	/**
	 * Only onPostExecute modifies this list, after which the adapter, which holds the same list,
	 * is notified.
	 */
	private List<UserComment> comment = new ArrayList<UserComment>();
	private CommentList_TabAdapter adapter;
	private PullToRefreshListView shops_list;
	private TextView nodata;
    private String gasid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentlist_tab);
		// The extra must be present before initview, because the adapter receives gasid there.
		gasid = getIntent().getStringExtra("gasId");
		initview();
		new GetHeaderDataTask().execute();

	}

	 protected void onResume() {
		 super.onResume();
		 // This runs on every return to the activity, and also after onCreate, so each resume
		 // reloads page 1 and discards appended pages.
		 new GetHeaderDataTask().execute();
	    }
	private void initview() {
		shops_list = (PullToRefreshListView) findViewById(R.id.comment_list);
		nodata = (TextView) findViewById(R.id.nodata1);
		shops_list=new PullRefreshListview(shops_list).init();

		
		
		shops_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The pull direction picks the task: from the header it reloads from the
						// start, and from the footer it loads the next page.
						if (refreshView.isHeaderShown())
							new GetHeaderDataTask().execute();
						else {
							y = comment.size();
							new GetBottomDataTask().execute();

						}

					}
				});
		lvShow = shops_list.getRefreshableView();
		adapter = new CommentList_TabAdapter(this.getApplicationContext(),
				comment,BadCommentFragment.this,this.gasid);
		lvShow.setAdapter(adapter);
	}

	private class GetHeaderDataTask extends
			AsyncTask<Void, Void, List<UserComment>> {

		@Override
		protected List<UserComment> doInBackground(Void... params) {
			// When the network check fails or an exception occurs, this list is returned empty.
			List<UserComment> result = new ArrayList<UserComment>();
			try {
				Thread.sleep(1000);
				if (ConnNet.isNetworkAvailable(BadCommentFragment.this)) {
					// Starting again at page 1 and setting flashenable to true lets pull-ups
					// resume after the end had been reached.
					page = 0;
					flashenable = true;
					page += 1;
					connect(result, page,pagePer);
				}

			} catch (Exception e) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(List<UserComment> result) {
			// count is empty until a successful response, so it is shown as 0.
			if (count.equals("")) {
				count = "0";
			}
			// This counter lives in the parent activity's layout. Its id is the same one the
			// all-levels list fills from its "low" count.
			TextView num = (TextView) getParent()
					.findViewById(R.id.commentcategorynumber3_txt);
			num.setText("(" + count + ")");
			// When page 1 is empty, the old list and the nodata view stay as they were.
			if (result.size() > 0) {
				nodata.setVisibility(View.GONE);
				shops_list.setVisibility(View.VISIBLE);
				comment.clear();
				comment.addAll(0, result);
			}
			adapter.notifyDataSetChanged();
			shops_list.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private class GetBottomDataTask extends
			AsyncTask<Void, Void, List<UserComment>> {

		@Override
		protected List<UserComment> doInBackground(Void... params) {
			List<UserComment> result = new ArrayList<UserComment>();

			try {

				Thread.sleep(1000);
				// Cleared by the first empty page and set again only by a header load, so further
				// pull-ups fetch nothing and repeat the toast.
				if (flashenable) {
					if (ConnNet.isNetworkAvailable(BadCommentFragment.this)) {
						// Increments page only when the server answered, so a failed page is asked
						// again on the next pull-up.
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

			// A failed request leaves flashenable true and result empty, so nothing is appended
			// and no toast is shown.
			if (!flashenable) {
				CustomToast.showToast(getApplicationContext(), "数据已经全部加载完", 1000);
			} else {
				comment.addAll(result);
			}
			adapter.notifyDataSetChanged();
			shops_list.onRefreshComplete();
			// The list is kept at its current first visible row after the append, offset by the
			// container's scroll.
			int index = lvShow.getFirstVisiblePosition();
			View v = lvShow.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			y = index;
			lvShow.setSelectionFromTop(y, shops_list.getScrollY());
			super.onPostExecute(result);
		}
	}
	
	/**
	 * commentLv "3" restricts the query to one level. The shown count is taken from the response's
	 * "low" field, which matches that level. The return tells whether the server answered with
	 * success.
	 */
	private boolean connect(List<UserComment> result,int page,int pagePer){
		boolean answered = false;
		Operaton operation = new Operaton();
		String[] params = { "gasStationId", "pageIndex", "countPerPage" ,"commentLv"};
		// For example, page 3 sends pageIndex "3", countPerPage "10" and commentLv "3".
		String[] values = { gasid, (page) + "", pagePer+"" ,"3"};
		String jsonResult_success = operation
				.getDatafromService("queryStationPingFeng_v3.do",
						"gas", params, values);
		
		try {
			if (jsonResult_success != "f") {
				JSONObject jsonObj_success = new JSONObject(
						jsonResult_success);
				String res_success = jsonObj_success.optString("res");
				String flag_success = jsonObj_success
						.optString("flag");
				// optString returns an empty string for a missing key, so the check passes only
				// when both res and flag are "1".
				if (res_success != null && flag_success != null
						&& res_success.equals("1")
						&& flag_success.equals("1")) {
					// This is set before the items are parsed, so a later missing field still
					// reports success and keeps the items already added.
					answered = true;
					count = jsonObj_success.getString("low");
					JSONArray logs_success = jsonObj_success
							.getJSONArray("commentInfo");
					// Every field read here is required. The first missing one throws, ends the
					// loop and lands in the catch below.
					for (int i = 0; i < logs_success.length(); i++) {
						JSONObject obj_success = logs_success
								.getJSONObject(i);
						String id_success = obj_success
								.getString("id");
						String nick_name_success = obj_success
								.getString("nick_name");
						String img_s_success = obj_success
								.getString("img_s");
						String content_success = obj_success
								.getString("content");
						String add_time_success = obj_success
								.getString("add_time");
						String good_type_success = obj_success
								.getString("good_type");
						String station_service_success = obj_success
								.getString("station_service");
						String station_quality_success = obj_success
								.getString("station_quality");
						String station_enviroment_success = obj_success
								.getString("station_enviroment");
						String comment_star_success = obj_success
								.getString("comment_star");
						String user_id_success = obj_success
								.getString("user_id");
						String status_success = obj_success
								.getString("status");
						String comment_type_success = obj_success
								.getString("comment_type");

						UserComment item = new UserComment();

						item.setGood_type(good_type_success);
						item.setStation_enviroment(station_enviroment_success);
						item.setStation_quality(station_quality_success);
						item.setStation_service(station_service_success);
						item.setAdd_time(add_time_success);
						item.setContent(content_success);

						item.setComment_star(comment_star_success);

						item.setId(id_success);
						item.setComment_type(comment_type_success);
						item.setStatus(status_success);
						item.setUserid(user_id_success);
						// relative avatar paths get the site prefix
						if(!img_s_success.contains("http:")){
							item.setUserimg("https://www.station-app.example"+img_s_success);
						}else{
							item.setUserimg(img_s_success);
						}
						item.setUsername(nick_name_success);
						result.add(item);

					}

				}
			}

		} catch (Exception e) {
			e.getStackTrace();
		}
		return answered;
	}


	private ListView lvShow = null;
	/**
	 * y takes the first visible position after each append.
	 */
	private int y = 0;
	boolean flashenable = true;
	/**
	 * page is the last page received with success. The next pull-up requests page + 1.
	 */
	int page = 0;
	int pagePer = 10;
	String count = "";
}
