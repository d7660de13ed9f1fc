/*
 * Shows a paged list of system messages (msg_type "1") in a pull-to-refresh list. loadData starts
 * a worker thread that calls connnet to fill the shared result buffer, then posts to myHandler on
 * the main thread. myHandler moves result into data, the adapter's list, and ends the list's
 * refresh or load-more state. A refresh asks for page 1 and replaces data; load-more asks for page
 * + 1 and appends. The fields page, isloadmore and result are shared between the worker threads
 * and the main thread. The separate handler can save the current rows to sys.txt, print that file,
 * or show the no-data view.
 */
package com.bratator.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratator.R;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.pollRefresh_Fragment.CustomListView;
import com.bratator.utils.FileActions;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.CustomToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindGroupFragment extends Fragment {

	/**
	 * Backing list for MyAdapter, changed only in myHandler on the main thread.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	private CustomListView GroupList;
	private FragmentActivity activity;
	MyAdapter adapter;
	String userid;
	String appid;
	FileActions file;

	private static final String TAG = "FindGroupFragment";
	private static final int REFRESH_DATA_FINISH = 11;
	private static final int LOAD_DATA_FINISH = 10;
	
	private SharePerfermanceString  share;
	private RelativeLayout rly;

	private int mCount = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.refresh_find_group_fragment,
				container, false);
		return view;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The file is deleted and rewritten with one "time:...;contant:... " entry per row.
			// For example, two rows (t1, c1) and (t2, c2) give "time:t1;contant:c1
			// time:t2;contant:c2 ".
			if (msg.what == 1) {
				String contant = "";
				file.delete();
				for (int i = 0; i < data.size(); i++) {
					Map<String, Object> itemData = data.get(i);
					contant += "time:" + itemData.get("time").toString() + ";";
					contant += "contant:" + itemData.get("contant").toString()
							+ " ";
				}
				file.write(contant);
			} else if (msg.what == 2) {
				// Shows the no-data layout in place of the list.
				rly.setVisibility(View.VISIBLE);
				GroupList.setVisibility(View.GONE);
			} else if (msg.what == 3) {
				 System.out.println(file.read());
			}
		}

	};

	int index = 0;
	int size

	= 0;

	/**
	 * Becomes false once a load-more page comes back empty from a server that answered. A refresh
	 * sets it back to true.
	 */
	boolean isloadmore = true;

	/**
	 * Number of the last page loaded. A refresh sets it to 1, and a successful load-more adds 1.
	 */
	int page = 0;
	int pageper = 10;
	/**
	 * Scratch buffer. The worker clears and fills it, and myHandler then copies it into data.
	 */
	ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();

	/**
	 * Runs on a worker thread and appends parsed rows to result in place. It adds nothing when the
	 * reply is "f", res or flag is not "1", or the JSON fails. Rows parsed before a JSON error
	 * stay added. Returns whether the server answered with success.
	 */
	private boolean connnet(ArrayList<HashMap<String, Object>> result,
			int page, int pageper) {
		boolean answered = false;
		Operaton operaton = new Operaton();
		String[] params = new String[] { "msg_type", "pageIndex",
				"countPerPage", "appId" };
		// Values match params by position: msg_type "1", the page number, the page size and the
		// app id.
		String[] values = new String[] { "1", page + "", pageper + "", appid };

		String jsonResult_success = operaton.getDatafromService(
				"getUserSysMsg.do", "message", params, values);

		JSONArray jsonArr = null;
		JSONObject jsonObj_success;
		try {
			if ("f" != jsonResult_success) {
				jsonObj_success = new JSONObject(jsonResult_success);
				String flag_success = jsonObj_success.getString("flag");
				String res_success = jsonObj_success.getString("res");
				if ("1".equals(res_success)) {
					if ("1".equals(flag_success)) {
						answered = true;
						jsonArr = jsonObj_success.getJSONArray("msg");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject obj = jsonArr.getJSONObject(i);

							obj.optString("id");
							String msg_user_type = obj
									.getString("msg_user_type");
							String add_time = obj.getString("add_time");
							String content = obj.getString("content");
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");// 这个是你要转成后的时间的格式
							// add_time is read as milliseconds since the epoch and formatted with
							// the device's default time zone.
							Date date = new Date(Long.parseLong(add_time));
							add_time = df.format(date);

							HashMap<String, Object> itemData = new HashMap<String, Object>();

							String title = "";
							// The title is "系统消息" only when msg_user_type is "1", otherwise empty.
							// The adapter shows only time and contant.
							if(msg_user_type.equals("1"))
							{
								title = "系统消息";
							}
							itemData.put("title", title);
							itemData.put("time", add_time);
							itemData.put("contant", content);
							result.add(itemData);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return answered;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// getinfo must run before the first loadData, because connnet sends appid with every
		// request.
		getinfo();
		file = new FileActions(activity, "sys.txt");
		rly = ((RelativeLayout) this.getView().findViewById(R.id.nodata1));
		GroupList = (CustomListView) getView().findViewById(R.id.GroupList);
		adapter = new MyAdapter();
		GroupList.setAdapter(adapter);
		GroupList.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				loadData(0);
			}
		});
		GroupList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoad");
				loadData(1);
			}
		});

		loadData(0);
	}

	public void getinfo() {
		// The host activity must be a MyActivity, or this cast throws.
		appid=(((MyActivity)getActivity()).getAppid());
		SharePerfermanceString share=new SharePerfermanceString(getActivity(),appid);
		userid=share.getString(SystemConstant.USERIDNAMEExtra);
	}

	public void loadData(final int type) {
		new Thread() {
			@Override
			public void run() {
				// 根据type进行加载
				switch (type) {
				case 0:
					// Setting page to 0 and then adding 1 makes a refresh always request page 1.
					// Resetting isloadmore lets load-more fetch again.
					page = 0;
					isloadmore = true;
					page++;
					// 下拉刷新
					result.clear();
					connnet(result, page, pageper);
					myHandler.sendEmptyMessage(REFRESH_DATA_FINISH);
					break;
				case 1:
					// 上滑加载
					result.clear();
					// Once an empty page has been seen, load-more fetches nothing more until a
					// refresh. The page advances only when the server answers.
					boolean answered = true;
					if (isloadmore) {
						answered = connnet(result, page + 1, pageper);
						if (answered)
							page++;
					}
					System.out.println(result.size());
					System.out.println(data.size());

					// arg1 tells the handler whether the server answered, so an empty result from
					// a failed request is not taken as the end of the list.
					myHandler.obtainMessage(LOAD_DATA_FINISH, answered ? 1 : 0, 0).sendToTarget();
					break;
				default:
					break;
				}
			}
		}.start();
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_DATA_FINISH:

				System.out.println(result.size());
				System.out.println(data.size());

				// A non-empty page is appended. An empty page from an answering server marks the
				// end: load-more stops and a toast appears. An empty result from a failed request
				// changes nothing, so a later load-more retries the same page.
				if (result.size() > 0) {

					data.addAll(result);
				} else if (msg.arg1 == 1) {
					isloadmore = false;
					// 弹出toast提示
					CustomToast.showToast(getActivity(), "数据已经全部加载完", 1000);
					// This flips the list's current flag, so a list that could load more can no
					// longer do so.
					GroupList.setCanLoadMore(GroupList.isCanLoadMore() ? false
							: true);
				}
				adapter.notifyDataSetChanged();
				GroupList.onLoadMoreComplete();
				break;
			case REFRESH_DATA_FINISH:
				// A non-empty refresh replaces all rows. An empty one shows the no-data layout but
				// keeps the old rows and the list's visibility.
				if (result.size() > 0) {
					GroupList.setVisibility(View.VISIBLE);
					rly.setVisibility(View.GONE);

					data.clear();
					data.addAll(0, result);
				} else {
					rly.setVisibility(View.VISIBLE);

				}
				// Load-more is enabled again after every refresh, undoing the flip made when the
				// end was reached.
				GroupList.setCanLoadMore(true);
				adapter.notifyDataSetChanged();
				GroupList.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * Reads rows from data by position; each row is a map holding the "time" and "contant"
	 * strings.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row view is inflated only when the list has no recycled view to reuse. Reused
			// views get both texts overwritten.
			if (convertView == null) {
				LayoutInflater layoutInflater = activity.getLayoutInflater();
				convertView = layoutInflater.inflate(R.layout.msg_item, parent,
						false);
			}

			Map<String, Object> itemData = (Map<String, Object>) getItem(position);

			TextView time_txt=(TextView)convertView.findViewById(R.id.time_txt);
			TextView contant_txt=(TextView)convertView.findViewById(R.id.contant_txt);
			
			
			time_txt.setText(itemData.get("time").toString());
			contant_txt.setText(itemData.get("contant").toString());

			return convertView;
		}

	}

}
