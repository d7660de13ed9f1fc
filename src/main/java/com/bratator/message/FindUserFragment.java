/*
 * Shows a pull-to-refresh list of a user's entry records, fetched from the "message" service ten
 * per page. loadData runs connnet on a worker thread, which fills the shared result list and then
 * posts REFRESH_DATA_FINISH or LOAD_DATA_FINISH to myHandler. That handler replaces or extends
 * data, which MyAdapter renders. After each refresh a childThread does one of three things through
 * handler: it saves data to user.txt, shows the empty-state layout, or, with no network, prints
 * the saved file. Unread items also start childThreads that mark them read through setread.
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
import com.bratator.entity.ConnNet;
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

public class FindUserFragment extends Fragment {
	MyAdapter adapter;
	private CustomListView UserList;// 这个模块的listview
	/**
	 * Rows rendered by MyAdapter, each holding msg_status, title, time and contant. Only myHandler
	 * changes it: a refresh with rows replaces it and load-more appends. childThread reads its
	 * size, and handler writes it to the file.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private static final String TAG = "FindGroupFragment";
	/**
	 * What codes for myHandler. LOAD_DATA_FINISH also carries arg1 1 when the server answered and
	 * 0 otherwise.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private RelativeLayout rly;
	private SharePerfermanceString share;
	private FragmentActivity activity;
	String appid,userid,lasttime;
	FileActions file;
	/**
	 * Receives childThread results. 0x1111 saves the rows, 0x1110 shows rly in place of the list,
	 * and 0x1100 (no network) prints the saved file.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x1111) {
				// The file is rewritten whole as one string. Rows with times A and C and contents
				// B and D give "time:A;contant:B time:C;contant:D ".
				String allcontant = "";
				file.delete();
				for (int i = 0; i < data.size(); i++) {
					Map<String, Object> itemData = data.get(i);
					allcontant = allcontant + "time:"
							+ itemData.get("time").toString() + ";";
					allcontant = allcontant + "contant:"
							+ itemData.get("contant").toString() + " ";
				}
				file.write(allcontant);
			} else if (msg.what == 0x1110) {
				rly.setVisibility(View.VISIBLE);
				UserList.setVisibility(View.GONE);
			} else if (msg.what == 0x1100) {
				System.out.println(file.read());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.refresh_find_user_fragment, container,
				false);
		return view;
	}

	/**
	 * Calls updateMsgStatus with a single msgId. It returns 7 when flag and res are both "1" and 8
	 * for any other parsed reply. A reply that fails JSON parsing leaves 0, and the else branch
	 * gives 5. childThread ignores the result.
	 */
	public int setread(String[] values) {
		int flag = 0;
		Operaton operaton = new Operaton();
		String getMsg_method = "updateMsgStatus";
		String service_name = "message";
		String[] params = { "msgId" };
		String jsonResult_success = operaton.getDatafromService(getMsg_method,
				service_name, params, values);
		JSONObject jsonObj_success = null;
		if ("f" != jsonResult_success) {
			try {
				jsonObj_success = new JSONObject(jsonResult_success);
				String flag_success = jsonObj_success.getString("flag");
				String res_success = jsonObj_success.getString("res");
				if (flag_success.equals("1") && res_success.equals("1")) {
					flag = 7;
				} else
					flag = 8;// 信息有误，操作失败
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			flag = 5;// 网络异常，请检查网络后在试
		}
		return flag;
	}

	/** Returns whether the server answered with success. */
	private boolean connnet(ArrayList<HashMap<String, Object>> result, int page,
			int pageper) {
		// answered turns true as soon as res and flag are both "1", before the data array is read.
		// A JSON error partway through therefore still returns true, keeping the rows added so
		// far. Rows are appended to result, so the caller clears it first.
		boolean answered = false;
		Operaton operaton = new Operaton();
		String getMsg_method = "getUserMsg";
		String service_name = "message";
		String[] params = { "userId", "msg_type", "queryTime", "pageIndex",
				"countPerPage", "appId" };
		// msg_type is fixed at "2" and queryTime is empty. page maps to pageIndex and pageper to
		// countPerPage.
		String[] values = { this.userid, "2", "", page + "", pageper + "", appid };
		String jsonResult_success = operaton.getDatafromService(getMsg_method,
				service_name, params, values);
		JSONObject jsonObj_success = null;
		if ("f" != jsonResult_success) {
			try {
				jsonObj_success = new JSONObject(jsonResult_success);
				String flag_success = jsonObj_success.getString("flag");
				String res_success = jsonObj_success.getString("res");
				if ("1".equals(res_success)) {
					if ("1".equals(flag_success)) {// 成功
						answered = true;
						JSONArray jsonArr = jsonObj_success
								.getJSONArray("data");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject obj = jsonArr.getJSONObject(i);
							String msg_user_type = obj
									.getString("msg_user_type");
							String id = obj.getString("id");
							String add_time = obj.getString("add_time");

							// 时间戳转化成日期
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// add_time and in_time are parsed as epoch milliseconds and formatted
							// in the default time zone. Each in_time overwrites date_Str, so rows
							// show the entry time, not add_time.
							Date time = new Date(Long.parseLong(add_time));
							String date_Str = sdf.format(time);
							String msg_status = obj.getString("msg_status");
							String title = "";
							String contant = "";
							String in_time = "";
							// Only items with msg_user_type "2" yield rows, one per content entry.
							// Other items add nothing, but the page still counts as answered.
							if (msg_user_type.equals("2")) {
								JSONArray content = obj.getJSONArray("content");
								for (int k = 0; k < content.length(); k++) {
									HashMap<String, Object> data = new HashMap<String, Object>();
									JSONObject aobj = content.getJSONObject(k);
									in_time = aobj.getString("in_time");
									Date time1 = new Date(Long
											.parseLong(in_time));
									// 时间戳转化成日期
									date_Str = sdf.format(time1);
									String in_type = aobj.getString("in_type");
									// Only in_type "1.0" is swapped for a label; any other value
									// goes into the sentence as received.
									if (in_type.equals("1.0")) {
										in_type = "扫码入场";
									}
									contant = "您在" + date_Str + "时通过" + in_type
											+ "进入停车场";
									data.put("msg_status", msg_status);
									data.put("title", title);
									data.put("time", date_Str);
									data.put("contant", contant);
									result.add(data);
									// One isread thread is started per content entry of an unread
									// item. An item with three entries therefore sends
									// updateMsgStatus for the same id three times.
									if (msg_status.equals("0")) {
										childThread cthread = new childThread(
												"isread", id);
										cthread.start();
									}

								}

							}
						}

					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return answered;
	}

	/**
	 * Background task chosen by type. "message" reports whether data has rows, and "isread" calls
	 * setread for msgid. Both need the network; without it the thread posts 0x1100.
	 */
	public class childThread extends Thread {
		String type;
		String msgid;

		public childThread(String type, String msgid) {
			this.type = type;
			this.msgid = msgid;
		}

		public void run() {
			try {
				boolean flag = ConnNet.isNetworkAvailable(activity);
				if (flag) {
					if (type.equals("message"))// 读取消息
					{
						System.out.println(data.size());
						if (data.size() > 0) {
							Message msg = new Message();
							msg.what = 0x1111;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 0x1110;
							handler.sendMessage(msg);
						}
					} else if (type.equals("isread"))// 改变已读状态
					{
						String[] values = { msgid };
						setread(values);
					}
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 0x1100;
					handler.sendMessage(msg);

				}
			} catch (Exception ex) {

				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// activity and getinfo must be set before loadData sends requests. file, rly and UserList
		// must exist before any handler or myHandler message arrives.
		activity = getActivity();
		getinfo();
		rly = (RelativeLayout) getView().findViewById(R.id.nodata1);
		file = new FileActions(activity, "user.txt");
		UserList = (CustomListView) getView().findViewById(
				R.id.UserList);
		adapter = new MyAdapter();
		UserList.setAdapter(adapter);
		UserList.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				loadData(0);
			}
		});

		// 加载更多
		UserList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoad");
				y = data.size();

				loadData(1);
			}
		});

		// 初始时加载
		loadData(0);
	}

	public void getinfo() {
		// The host activity must be MyActivity, otherwise this cast throws.
		appid = ((MyActivity) getActivity()).getAppid();
		SharePerfermanceString share = new SharePerfermanceString(getActivity(),
				appid);
		userid = share.getString(SystemConstant.USERIDNAMEExtra);
	}

	int page = 0;
	int pageper = 10;
	ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();

	/**
	 * 在子线程中加载数据，并将结果返回给ui线程
	 * 
	 * @param type
	 *            0或1  加载类型   0刷新数据 1加载更多
	 * */
	public void loadData(final int type) {
		// The worker touches no views. myHandler reads result only after this thread has filled it
		// and posted its message.
		new Thread() {
			@Override
			public void run() {
				boolean answered = true;
				switch (type) {
				case 0:
					// A refresh always restarts at page 1, whatever page load-more had reached.
					page = 0;
					page++;
					result.clear();
					connnet(result, page, pageper);

					break;

				// Load-more fetches the page after the last one requested. The page counter
				// advances when the server answers, even when that page comes back empty.
				case 1:
					result.clear();
					answered = connnet(result, page + 1, pageper);
					if (answered)
						page++;

					break;

				default:
					break;
				}
				// The message matches the load type; any other type posts nothing.
				if (type == 0)
					myHandler.sendEmptyMessage(REFRESH_DATA_FINISH);
				else if (type == 1)
					myHandler.obtainMessage(LOAD_DATA_FINISH, answered ? 1 : 0, 0).sendToTarget();
			}

		}.start();
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				// A non-empty page is appended. An empty page with arg1 1 means the server has
				// nothing more, so a toast is shown and load-more is switched. An empty result
				// with arg1 0 changes nothing, so another load-more can retry.
				if (result.size() > 0)
					data.addAll(result);
				else if (msg.arg1 == 1) {
					CustomToast.showToast(getActivity(), "数据已经全部加载完",
							1000);
					UserList
							.setCanLoadMore(!UserList.isCanLoadMore());
				}
				adapter.notifyDataSetChanged();
				UserList.onLoadMoreComplete();
				break;
			case REFRESH_DATA_FINISH:
				// A refresh with no rows keeps the old data and only shows rly. The childThread
				// started below later hides the list through 0x1110 if data is empty.
				if (result.size() > 0) {
					UserList.setVisibility(View.VISIBLE);
					rly.setVisibility(View.GONE);
					data.clear();
					data.addAll(0, result);

				} else {
					rly.setVisibility(View.VISIBLE);
				}
				UserList.setCanLoadMore(true);
				adapter.notifyDataSetChanged();
				UserList.onRefreshComplete();
				// Started after data is updated, so the thread sees the new size when choosing
				// between saving and the empty state.
				new childThread("message", null).start();
				break;

			default:
				break;
			}
		}
	};
	int y = 0;

	/**
	 * Reads data directly, so changes show only after notifyDataSetChanged. Item ids are just
	 * positions.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A recycled row is reused as is; colours and texts are reset below for every
			// position.
			if (convertView == null) {
				LayoutInflater layoutInflater = activity.getLayoutInflater();
				view = layoutInflater.inflate(R.layout.msg_item, parent, false);
			} else {
				view = convertView;
			}
			Map<String, Object> itemData = (Map<String, Object>) getItem(position);

			TextView time_txt = (TextView) view.findViewById(R.id.time_txt);
			TextView contant_txt = (TextView) view
					.findViewById(R.id.contant_txt);
			// Rows with msg_status "0" are drawn in small_gray, the others in black.
			if (itemData.get("msg_status").toString().equals("0")) {
				time_txt.setTextColor(getResources().getColor(
						R.color.small_gray));
				contant_txt.setTextColor(getResources().getColor(
						R.color.small_gray));
			} else {
				time_txt.setTextColor(getResources().getColor(
						R.color.black));
				contant_txt.setTextColor(getResources().getColor(
						R.color.black));
			}

			// Every row that connnet builds has time and contant keys, so these lookups find a
			// value.
			time_txt.setText(itemData.get("time").toString());
			contant_txt.setText(itemData.get("contant").toString());
			return view;
		}
	}
}
