/*
 * Lets the user search for fuel stations by keyword inside one city and return the chosen one to
 * the screen that launched it. onCreate reads the city and the user's own coordinates from the
 * launching intent, shows a progress dialog and starts CooperCityThread, which asks the partner
 * service whether this city is a partner city and sets iscorperation. Every non-empty edit of the
 * search box calls searching(). That either queries the partner service on a geiours thread, or
 * geocodes the keyword with the Baidu GeoCoder and then asks the Baidu nearby API on a geibaidu
 * thread. The worker threads replace gasstationlist and post a result code to handler, which on
 * the main thread dismisses the dialog and shows either the list or the empty view. Tapping a row
 * sends the list, the chosen station's coordinates and iscorperation back as the activity result.
 */
package com.bratator.igas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bratator.entity.ConnNet;
import com.bratator.entity.GasStation;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.Xmlfrominter;
import com.bratator.weights.CustomToast;
import com.mibetra.igas.adapter.SearchGasAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity {
	/**
	 * Stays false until CooperCityThread finds the city in the partner list, and nothing resets
	 * it; searching() reads it to pick the partner path or the Baidu path, so searches made before
	 * that thread finishes use the Baidu path.
	 */
	boolean iscorperation = false;
	private RelativeLayout nodata;
	private SweetAlertDialog sd;
	/**
	 * Comes from the "city" extra, falls back to a default when null or empty, and has every
	 * occurrence of 市 removed before it is shown, sent to the services or compared with partner
	 * city names.
	 */
	private String city;
	private String address;
	private EditText addressinfo;
	/**
	 * The user's own longitude (myjd) and latitude (mywd) from the intent, 0.0 when absent; both
	 * are passed to the Xmlfrominter parsers with each result set.
	 */
	private double myjd;
	/**
	 * Longitude (jd) and latitude (wd) of the geocoded keyword, written in the geocoder callback
	 * and read by geibaidu to centre the nearby query.
	 */
	private double jd;
	private LatLng latlng;
	private ListView gases_list;
	private double mywd;
	private double wd;
	private SearchGasAdapter adapter;
	public static SearchActivity myactivity;
	private ArrayList<GasStation> gasstationlist = new ArrayList<GasStation>();
	/**
	 * The launching intent is reused as the result intent, so its original extras go back to the
	 * caller together with the ones added on item click.
	 */
	private Intent lastintent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK is initialised before the layout is inflated and before any GeoCoder is
		// created.
		SDKInitializer.initialize(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchgasstation);

		lastintent = getIntent();
		city = lastintent.getStringExtra("city");
		myjd = lastintent.getDoubleExtra("myjd", 0.0);
		mywd = lastintent.getDoubleExtra("mywd", 0.0);
		if (city == null || city.equals("")) {
			city = "南京";
		}
		city = city.replaceAll("市", "");
		sd = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		sd.setTitleText("加载中");
		TextView topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("搜索城市：" + city);
		ImageButton back = (ImageButton) findViewById(R.id.topleft_imgbtn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myactivity = this;
		addressinfo = (EditText) findViewById(R.id.addressInfo);
		addressinfo.addTextChangedListener(textWatcher);
		gases_list = (ListView) findViewById(R.id.gases_list);
		gases_list.setOnItemClickListener(itemclick);
		adapter = new SearchGasAdapter(getApplicationContext(), gasstationlist);
		gases_list.setAdapter(adapter);
		nodata = (RelativeLayout) findViewById(R.id.nodata);
		// The dialog stays up until handler gets its first message, which here is the partner-city
		// check posted by CooperCityThread.
		sd.show();
		new CooperCityThread().start();
	}

	public void findParking(View v) {
		searching();
	}

	String keys = "";
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit starts a new search. Text that is empty after trimming clears the list
			// instead, so a box holding only spaces shows nothing and sends no request.
			keys = addressinfo.getText().toString().trim();
			if (keys.equals("")) {
				gasstationlist.clear();
				adapter.refreshdate(gasstationlist);
				adapter.notifyDataSetChanged();
			} else {
				searching();
			}
		}
	};

	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) { // 响应ListView中的项端击事件
			try {
				System.out.println("onclick");
				System.out.println(gasstationlist.size());
				// Moves the tapped station to the front, e.g. tapping position 2 of [A, B, C]
				// gives [C, A, B], so index 0 of "pointslist" is always the chosen station.
				GasStation temp = gasstationlist.get(position);
				gasstationlist.remove(position);
				gasstationlist.add(0, temp);
				lastintent.putParcelableArrayListExtra("pointslist",
						gasstationlist);
				String lat = temp.getLat();
				String lng = temp.getLng();
				// Latitude goes under "wd" and longitude under "jd", both as the station's string
				// values.
				lastintent.putExtra("wd", lat);
				lastintent.putExtra("jd", lng);
				System.out.println(lat);
				System.out.println(lng);
				lastintent.putExtra("iscorperation", iscorperation);
				setResult(RESULT_OK, lastintent);
				finish();
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	};

	/**
	 * 搜索加油站信息
	 */
	public void searching() {
		// Checks for a network and a non-empty box (here untrimmed), then branches on
		// iscorperation. The partner path searches by keyword text, while the Baidu path first
		// needs a coordinate from the geocoder.
		if (ConnNet.isNetworkAvailable(this)) {
			String key1 = addressinfo.getText().toString();
			System.out.println("city" + city);
			System.out.println("key1" + key1);
			if (key1.equals("")) {
				CustomToast.showToast(getApplicationContext(), "请输入查询的加油站",
						1000);
			} else {
				System.out.println(iscorperation);
				if (iscorperation) {
					new geiours(key1).start();
				} else {
					myGeoCoder(key1);
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), "当前网络中断，无法搜索加油站信息...",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void myGeoCoder(String key) {
		String query = "";
		// Adds the city in front and 加油 at the end unless the key already contains 加油; e.g. key
		// "abc" becomes city + "abc" + 加油.
		if (!key.contains("加油")) {
			query = city + key + "加油";
		} else {
			query = key;
		}
		// A new GeoCoder is made on each call and destroyed inside whichever callback fires.
		final GeoCoder geoCoder = GeoCoder.newInstance();
		System.out.println("geo");
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {

				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					sd.dismiss();
					Toast.makeText(SearchActivity.this, "没有检索到结果,请尝试多输点关键字",
							Toast.LENGTH_SHORT).show();
					geoCoder.destroy();
					return;
				}
				latlng = result.getLocation();
				wd = latlng.latitude;
				jd = latlng.longitude;
				System.out.println("wd" + wd);
				System.out.println("jd" + jd);
				geoCoder.destroy();
				// Passes the current trimmed box text, which can differ from the key that was
				// geocoded if the user kept typing.
				String key1 = addressinfo.getText().toString().trim();
				new geibaidu(key1).start();

			}

			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					sd.dismiss();
					Toast.makeText(SearchActivity.this, "对不起，没有找到对应的地址",
							Toast.LENGTH_SHORT).show();
				}

				geoCoder.destroy();
			}

		};
		geoCoder.setOnGetGeoCodeResultListener(listener);
		geoCoder.geocode((new GeoCodeOption()).city(city).address(query));
	}

	class geibaidu extends Thread {
		String keyword;

		public geibaidu(String key) {
			keyword = key;
		}

		@Override
		public void run() {
			// Result codes for handler: 1 partner results, 2 partner empty or failed, 3 Baidu
			// results, 4 no network, 5 Baidu empty or failed, 6 and 7 partner city yes or no.
			Message msg = new Message();
			if (ConnNet.isNetworkAvailable(SearchActivity.this)) {
				// Stays null if encoding throws, and is then sent as the text "null" in the query.
				String UcoderKeyword = null;
				String tag = "加油站";
				if (!keyword.contains("加油")) {
					keyword = keyword + tag;
				}
				try {
					UcoderKeyword = URLEncoder.encode(keyword, "UTF-8");
					URLEncoder.encode(tag, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				System.out.println("baidu");
				System.out.println(keyword);
				System.out.println(jd);
				System.out.println(wd);
				int radius = 1000;// 搜索半径国定 1000米
				String httpUrl = "http://apis.baidu.com/apistore/location/near";
				// Location is longitude then latitude, joined by an encoded comma and ending in an
				// encoded semicolon. The query asks for the first page of up to 20 results within
				// radius metres, as XML in bd09ll coordinates.
				String httpArg = "keyWord=" + UcoderKeyword + "&location="
						+ jd + "%2C" + wd + "%3B&radius=" + radius
						+ "m&sort_rule=0&number=20&page=0&output=xml"
						+ "&coord_type=bd09ll&out_coord_type=bd09ll" + "&tag="
						+ "加油";
				String result = Xmlfrominter.request(httpUrl, httpArg);
				try {
					// The list field is replaced from this worker thread, and handler then hands
					// it to the adapter on the main thread.
					gasstationlist = Xmlfrominter.xml2List(result, radius, myjd,
							mywd);
					if (gasstationlist != null && gasstationlist.size() > 0) {
						msg.what = 3;
					} else {
						msg.what = 5;
					}
				} catch (Exception e) {
					msg.what = 5;
					e.printStackTrace();
				}
			} else {
				// Without a network this path posts 5, so the empty view shows instead of the
				// network toast.
				msg.what = 5;
			}
			handler.sendMessage(msg);
		}
	}

	class geiours extends Thread {
		String keyword;

		public geiours(String key) {
			keyword = key;
		}

		@SuppressWarnings("null")
		@Override
		public void run() {
			Message msg = new Message();
			if (ConnNet.isNetworkAvailable(SearchActivity.this)) {
				Operaton operation = new Operaton();
				System.out.println("keyword" + keyword);
				System.out.println("city" + city);
				String jsonResult_success = null;
				// Sends the raw keyword and the stripped city with the app id to queryGasByKey.do;
				// params and values are paired by index.
				String[] params = { "key", "city", "appId" };
				String[] values = { keyword, city, SystemConstant.GASAPPID };
				jsonResult_success = operation.getDatafromService(
						"queryGasByKey.do", "park", params, values);
				try {
					if ("f" != jsonResult_success) {
						JSONObject jsonObj_success = new JSONObject(
								jsonResult_success);
						String flag_yunxiangwei = jsonObj_success
								.getString("flag");
						String res_yunxiangwei = jsonObj_success
								.getString("res");
						// Stations are parsed only when both "flag" and "res" are "1"; any other
						// reply posts 2 and shows the empty view.
						if (flag_yunxiangwei.equals("1")
								&& res_yunxiangwei.equals("1")) {
							JSONArray Array_yunxiangwei = jsonObj_success
									.getJSONArray("data");
							gasstationlist = Xmlfrominter.getgastations(
									Array_yunxiangwei, myjd, mywd);
							if (gasstationlist != null
									&& gasstationlist.size() > 0) {
								msg.what = 1;
							} else {
								msg.what = 2;
							}
						} else {
							msg.what = 2;
						}
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					// An exception here leaves msg.what at 0, which matches no branch in handler,
					// so only the dialog is dismissed.
					e.getStackTrace();
				}
			} else {
				msg.what = 4;
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the main thread and dismisses the progress dialog for every code before switching on
	 * it; 1 and 3 push the shared list into the adapter, and 2 and 5 swap in the empty view.
	 */
	Handler handler = new Handler() {

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			sd.dismiss();
			if (msg.what == 1) {
				nodata.setVisibility(View.GONE);
				gases_list.setVisibility(View.VISIBLE);
				System.out.println("ours" + gasstationlist.size());
				adapter.refreshdate(gasstationlist);
				adapter.notifyDataSetChanged();
			} else if (msg.what == 2) {
				nodata.setVisibility(View.VISIBLE);
				gases_list.setVisibility(View.GONE);
			} else if (msg.what == 3) {
				nodata.setVisibility(View.GONE);
				gases_list.setVisibility(View.VISIBLE);
				System.out.println("baidu" + gasstationlist.size());
				adapter.refreshdate(gasstationlist);
				adapter.notifyDataSetChanged();
			} else if (msg.what == 5) {

				nodata.setVisibility(View.VISIBLE);
				gases_list.setVisibility(View.GONE);
			} else if (msg.what == 4) {
				// Shows a toast but leaves the list and empty view as they were.
				CustomToast.showToast(getApplicationContext(), "请连接网络", 1000);
			}
		}
	};

	/**
	 * Fetches the partner city list from cooperCity.do and sets iscorperation at the first entry
	 * whose "city" equals the stripped city name.
	 */
	class CooperCityThread extends Thread {
		public void run() {
			Message msg = new Message();
			if (ConnNet.isNetworkAvailable(SearchActivity.this)) {
				Operaton operation = new Operaton();
				String jsonResult_success = null;
				String[] params = { "appId" };
				String[] values = { SystemConstant.GASAPPID };
				jsonResult_success = operation.getDatafromService(
						"cooperCity.do", "park", params, values);
				try {
					if ("f" != jsonResult_success) {
						JSONObject jsonObj_success = new JSONObject(
								jsonResult_success);
						String flag_success = jsonObj_success.getString("flag");
						String res_success = jsonObj_success.getString("res");
						if ("1".equals(flag_success)
								&& "1".equals(res_success)) {
							JSONArray jsonArr = jsonObj_success
									.getJSONArray("data");
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject object = jsonArr.getJSONObject(i);
								String city1 = object.getString("city");
								if (city1.equals(city)) {
									iscorperation = true;
									break;
								}
							}
							// Codes 6 and 7 have no branch in handler, so their only visible
							// effect is closing the progress dialog; the flag itself is what later
							// searches read.
							if (iscorperation) {
								msg.what = 6;
							} else {
								msg.what = 7;
							}
						} else {
							msg.what = 7;
						}
					} else {
						msg.what = 7;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				msg.what = 4;
			}
			handler.sendMessage(msg);
		}
	}

}
