/*
 * A city picker screen: a background thread loads cities from MyCityDBHelper into an indexed list,
 * and another reads per-city coordinates from the asset "1.txt". The user picks a city from the
 * list, from the A–Z side index or from a search list that is filtered on each keystroke. Both
 * item-click paths share one confirm dialog. In "changecity" mode the chosen values are kept in
 * fields and returned to the caller when the location label is tapped. Otherwise they are written
 * to shared preferences and the label tap opens HomepageActivity.
 */
package com.bratator.changcity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bratator.changcity.ItemBeanAdapter;
import cn.bratator.changcity.MyLetterSortView;
import cn.bratator.changcity.MyLetterSortView.OnTouchingLetterChangedListener;
import cn.bratator.changcity.SearchCityAdapter;
import cn.bratator.changcity.db.City;
import cn.bratator.changcity.db.MyCityDBHelper;

import com.baidu.mapapi.SDKInitializer;
import com.bratator.R;
import com.bratator.entity.ChangCity_lat_lng;
import com.bratator.entity.SystemConstant;
import com.bratator.igas.HomepageActivity;
import com.bratator.igas.entity.MyLocation_simple;
import com.bratator.utils.JsonUtils;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.ClearEditText;
import com.bratator.weights.CustomToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LetterSortActivity extends Activity implements
		OnClickListener {

	public static final String TAG = LetterSortActivity.class.getSimpleName();

	private ListView listView;  //城市列表
	private MyLetterSortView right_letter;  //索引
	private TextView tv_mid_letter;  //中间的首字母
	private ChangCity_lat_lng cityLatLng;
	/**
	 * City name to coordinate entry, filled by the getCityLatLng worker thread. It stays null
	 * until the asset is parsed, or if parsing throws.
	 */
	private Map<String, ChangCity_lat_lng> cityLatLngS;
	private Intent lastintent;

	private ItemBeanAdapter mAdapter;
	private String type;  //接收的换城
	//location 相关
	private TextView mylocation;  //当前位置
	/**
	 * Set only when a city is confirmed in "changecity" mode; until then the label tap returns
	 * null extras.
	 */
	private String wd;
	private String jd;
	private String address;  //城市

	private SharePerfermanceString share;  //当前共享参数
	private Context context=this;

	//搜索城市UI
	private List<City> mlist = new ArrayList<City>();
	private ClearEditText mClearEditText;
	private View mCityContainer;
	private FrameLayout mSearchContainer;
	private ListView mSearchListView;
	private SearchCityAdapter mSearchCityAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The map SDK is initialized before setContentView, since the layout and MyLocation_simple
		// are built right after it.
		super.onCreate(savedInstanceState);
		//初始化百度地图SDK
		SDKInitializer.initialize(getApplicationContext());

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changecity_activity_main);

		share = new SharePerfermanceString(this, SystemConstant.GASAPPID);
		lastintent = getIntent();
		if(lastintent!=null){
			type=lastintent.getStringExtra("type");
		}
		initView();

		// Coordinate parsing runs off the UI thread. The dialog handlers therefore null-check
		// cityLatLngS rather than assume it is loaded.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getCityLatLng();
			}
		}).start();

		setLinstener();
		initData();
		fillData();

	}


	/**
	 * Runs on a worker thread; any read or parse failure is only printed and leaves cityLatLngS
	 * null.
	 */
	public void getCityLatLng(){

			AssetManager assets=getAssets();
		try {
			InputStream in = assets.open("1.txt");
			cityLatLngS=JsonUtils.json2List_Assert_changcity_lat_lng(in);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * getDataCity returns at once, so the adapter starts on the still-empty mlist and the loading
	 * view is shown as the empty view until the handler refreshes it.
	 */
	protected void initData() {
		getDataCity();

		mAdapter = new ItemBeanAdapter(this, mlist);
		listView.setEmptyView(findViewById(R.id.citys_list_load));
		listView.setAdapter(mAdapter);
	}

	protected void initView() {

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		listView = (ListView) findViewById(R.id.list);
		//搜索
		mClearEditText = (ClearEditText) findViewById(R.id.et_msg_search);
		//a-z
		right_letter = (MyLetterSortView)findViewById(R.id.right_letter);
		tv_mid_letter = (TextView)findViewById(R.id.tv_mid_letter);
		//索引
		right_letter.setTextView(tv_mid_letter);

		//搜索——成功加载
		mCityContainer = findViewById(R.id.city_content_container);
		//搜索——搜索到相应城市之后的组件
		mSearchContainer = (FrameLayout) findViewById(R.id.search_content_container);
		//搜索——listview的展示内容
		mSearchListView = (ListView) findViewById(R.id.search_list);
		//搜索——listView的展示——空
		mSearchListView.setEmptyView(findViewById(R.id.search_empty));

		// Search results stay hidden until filterData sees a non-empty query and a loaded city
		// list.
		mSearchContainer.setVisibility(View.GONE);


		// 当前位置
		mylocation = (TextView) findViewById(R.id.mylocation);
		// The label text written here is later split by the item-click handlers to read the
		// current city name.
		MyLocation_simple ms=new MyLocation_simple(getApplicationContext(),mylocation);
		ms.getMyLocatonInfo();

		mylocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In "changecity" mode the launching Intent is reused as the result, carrying the
				// fields set by the last confirmed pick.
				if(type!=null && type.equals("changecity")){
					lastintent.putExtra("wd", wd);
					lastintent.putExtra("jd", jd);
					lastintent.putExtra("address", address);
					setResult(RESULT_OK, lastintent);
				}else{
					Intent intent = new Intent(LetterSortActivity.this, HomepageActivity.class);
					startActivity(intent);
				}



				// Both branches close the picker.
				finish();
			}
		});

	}

	private InputMethodManager inputMethodManager;  //输入法管理器
	private boolean isselect = false;

	protected void setLinstener() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {


				// The city name is kept in a field so the dialog's positive handler can read it
				// after this method returns.
				address = ((City)mAdapter.getItem(position)).getCity();
				String m = mylocation.getText().toString();



				try {
					// Takes the text after the first separator and before the second one, then
					// compares it with the picked city. If the label lacks the first separator,
					// split returns one element, index 1 throws, and the catch below shows a toast
					// instead of the dialog.
					if (m.split("\u951b\ufffd")[1].split("\u752f\ufffd")[0].trim().equals(address)) {
						// Picking the city already shown only rewrites the label; no dialog opens
						// and nothing is stored.
						mylocation.setText("\u93ae\u3129\ufffd\u590b\u5ae8\u9428\u52eb\u7144\u752f\u509b\u69f8\u951b\ufffd" + address);
					} else {

						new AlertDialog.Builder(LetterSortActivity.this)
						.setIcon(R.drawable.city_selector)
						.setTitle("\u9369\u5ea1\u7af6\u9352\u56e8\u5d32\u95ab\u590b\u5ae8\u9363\ufffd")
						.setMessage("\u6d63\u72b3\u588d\u95ab\u590b\u5ae8\u9428\u52eb\u7144\u752f\u5099\u7b0c\u93ae\u3125\u7d8b\u9353\u5d86\u588d\u9366\u3127\u6b91\u9369\u5ea1\u7af6\u6d93\u5d87\u6d49\u7ed7\ufe40\u608e")
						.setPositiveButton("\u7ead\ue1bc\u757e",new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// A city missing from the asset map, or a map that is not parsed
								// yet, ends here with a toast. Nothing is stored in that case.
								isselect = true;
								// The coordinate map may not be loaded yet, or lack the city.
								if(cityLatLngS==null||cityLatLngS.get(address)==null){
									CustomToast.showToast(getApplicationContext(), "\u7487\u98ce\u25e2\u935a\u5ea1\u5540\u7487\ufffd", 1000);
									return;
								}

								// In "changecity" mode the values wait in fields for the label
								// tap. In every other mode they are persisted at once under
								// changCityName, wd and jd.
								if(type!=null && type.equals("changecity")){
									wd = cityLatLngS.get(address).getWd();
									jd = cityLatLngS.get(address).getJd();
								}else{
									share.put("changCityName", address);
									share.put("wd", String.valueOf(cityLatLngS.get(address).getWd()));
									share.put("jd", String.valueOf(cityLatLngS.get(address).getJd()));
								}
								mylocation.setText("\u93ae\u3129\ufffd\u590b\u5ae8\u9428\u52eb\u7144\u752f\u509b\u69f8\u951b\ufffd" + address);
							}

						})
						.setNegativeButton("\u9359\u6828\u79f7", new DialogInterface.OnClickListener()
						{
							// Empty handler: the dialog just closes and the earlier selection
							// stays unchanged.
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).create()
				.show();
					}
				} catch (Exception e) {
					CustomToast.showToast(getApplicationContext(), "\u7487\u98ce\u25e2\u935a\u5ea1\u5540\u7487\ufffd", 1000);
					e.getStackTrace();
				}

			}

		});
		listView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//如果输入法窗口不是隐藏状态
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& getCurrentFocus() != null) {
					//根据输入法管理器提供的方法实现点击空白处收起输入法
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returning false leaves the event to the ListView, so scrolling and item clicks
				// still work after the keyboard is hidden.
				return false;
			}
		});


		right_letter.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The letter's first character is mapped to the first row of that section. When no
				// city starts with it, the result is -1 and the list does not move.
				int position = mAdapter.getPositionForSection(s.charAt(0));  //获取首字母的位置
				if(position!=-1){

					//点击右侧索引 城市列表选中到该字母开头的城市
					listView.setSelection(position);
				}
			}
		});
		//搜索文本编辑框长度改变监听事件
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every text change, including deletion down to empty, which switches
				// back to the full list.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		//搜索之后展示的列表
		mSearchListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The search adapter holds the filtered rows, so the row is read from it and not
				// from mAdapter.
				address = mSearchCityAdapter.getItem(position).getCity();

				String m = mylocation.getText().toString();
				// Same label matching, and the same catch, as the main list.
				try {
				if (m.split("\u951b\ufffd")[1].split("\u752f\ufffd")[0].trim().equals(address)) {
					mylocation.setText("\u93ae\u3129\ufffd\u590b\u5ae8\u9428\u52eb\u7144\u752f\u509b\u69f8\u951b\ufffd" + address);
				} else {
					new AlertDialog.Builder(LetterSortActivity.this)
							.setIcon(R.drawable.city_selector)
							.setTitle("\u9369\u5ea1\u7af6\u9352\u56e8\u5d32\u95ab\u590b\u5ae8\u9363\ufffd")
							.setMessage("\u6d63\u72b3\u588d\u95ab\u590b\u5ae8\u9428\u52eb\u7144\u752f\u5099\u7b0c\u93ae\u3125\u7d8b\u9353\u5d86\u588d\u9366\u3127\u6b91\u9369\u5ea1\u7af6\u6d93\u5d87\u6d49\u7ed7\ufe40\u608e")
							.setPositiveButton("\u7ead\ue1bc\u757e",new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									isselect=true;
									if(cityLatLngS==null||cityLatLngS.get(address)==null){
										CustomToast.showToast(getApplicationContext(), "\u7487\u98ce\u25e2\u935a\u5ea1\u5540\u7487\ufffd", 1000);
										return;
									}

									if(type!=null && type.equals("changecity")){
										wd = cityLatLngS.get(address).getWd();
										jd = cityLatLngS.get(address).getJd();
									}else{
										share.put("changCityName", address);
										share.put("wd", String.valueOf(cityLatLngS.get(address).getWd()));
										share.put("jd", String.valueOf(cityLatLngS.get(address).getJd()));
									}
									mylocation.setText("\u93ae\u3129\ufffd\u590b\u5ae8\u9428\u52eb\u7144\u752f\u509b\u69f8\u951b\ufffd" + address);

								}

							})
							.setNegativeButton("\u9359\u6828\u79f7", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).create()
							.show();

				}
				} catch (Exception e) {
					CustomToast.showToast(getApplicationContext(), "\u7487\u98ce\u25e2\u935a\u5ea1\u5540\u7487\ufffd", 1000);
					e.getStackTrace();
				}
			}
		});
	}




	protected void fillData() {
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch the adapter. Message 0 is the only one acted on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mAdapter.updateListView(mlist);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The worker replaces mlist with the database result and then posts message 0, so the adapter
	 * is refreshed with the new list on the UI thread.
	 */
	private void getDataCity(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyCityDBHelper myCityDBHelper = new MyCityDBHelper(context,SystemConstant.GASAPPID);
				mlist = myCityDBHelper.getCityDB().getAllCity();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * 筛选数据(搜索之后把筛选后的数据显示出来)
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		// A new adapter is built on each keystroke over the current mlist, so it searches whatever
		// cities have loaded so far.
		mSearchCityAdapter = new SearchCityAdapter(this, mlist);
		mSearchListView.setAdapter(mSearchCityAdapter);
		mSearchListView.setTextFilterEnabled(true);

		//为空的时候，展示成功获取城市信息的列表，否则，展示搜索之后的
		if(mlist.size()<1||TextUtils.isEmpty(filterStr)){
			mCityContainer.setVisibility(View.VISIBLE);
			mSearchContainer.setVisibility(View.INVISIBLE);
		}else{
			mCityContainer.setVisibility(View.INVISIBLE);
			mSearchContainer.setVisibility(View.VISIBLE);
			// Filtering is asynchronous; the adapter updates mSearchListView when it finishes, and
			// the search_empty view shows if nothing matches.
			mSearchCityAdapter.getFilter().filter(filterStr);
		}
	}
	@Override
	public void onClick(View v) {
		// No view IDs are handled here.
		switch(v.getId()){
		default:break;
		}
	}

}
