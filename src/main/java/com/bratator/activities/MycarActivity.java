/*
 * Shows the user's cars from a remote service and lets the user select one, delete one by swiping,
 * change its oil product, or open the add-car screen. onCreate shows a loading dialog and starts
 * getgoodsLine, which fills the shared data list and posts a result code to handler1. handler1
 * builds MycarAdapter and wires deletion (clearcarnoLines reporting to handler2) and selection
 * (childThread reporting to handler3). Row positions in data match adapter rows, and each handler
 * indexes data by the position carried in its message.
 */
package com.bratator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.bratator.R;
import com.bratator.entity.Car;
import com.bratator.entity.ConnNet;
import com.bratator.entity.MycarAdapter;
import com.bratator.entity.MycarAdapter.OnViewClickListener;
import com.bratator.entity.MycarAdapter.onRightItemClickListener;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.weights.CustomToast;
import com.bratator.weights.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MycarActivity extends Activity implements OnClickListener {
	private ImageButton topleft_imgbtn, topright_imgbtn;
	private TextView topcenter_txt;
	private SwipeListView mListView;
	private RelativeLayout rly;
	String userid, appid;
	/**
	 * Filled by connnet on a worker thread, then read and changed by the handlers on the main
	 * thread.
	 */
	private List<Car> data = new ArrayList<Car>();
	MycarAdapter mAdapter;
	SweetAlertDialog sd;
	/**
	 * Position of the row last opened for an oil change; onActivityResult writes the returned
	 * product name back to this row.
	 */
	private int index;
	private String changeoil;
	private static int CHANGOIL = 122;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mycar_list);
		Intent intent1 = getIntent();
		if (intent1 != null) {
			userid = intent1.getStringExtra(SystemConstant.USERIDNAMEExtra);
		    appid=intent1.getStringExtra(SystemConstant.APPIDNAMEExtra);
		}
		initweight();
		// Created here so handler3 can reuse it for selection success notices instead of building
		// a new dialog each time.
		pDialog = new SweetAlertDialog(MycarActivity.this,
				SweetAlertDialog.PROGRESS_TYPE);
		sd = new SweetAlertDialog(MycarActivity.this,
				SweetAlertDialog.PROGRESS_TYPE);
		sd.setTitleText("正在载入数据");
		sd.show();
		// The loading dialog sd stays up until handler1 dismisses it.
		new getgoodsLine().start();
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				index = position;
				Intent intent = new Intent(MycarActivity.this,
						ChangeCaiOilActivity.class);
				Car car = data.get(position);
				intent.putExtra("carnum", car.getCar_no());
				intent.putExtra("oil", car.getProduct_name());
				// ChangeCaiOilActivity is expected to return an "oil" extra, handled in
				// onActivityResult.
				startActivityForResult(intent, CHANGOIL);

			}
		});
		topleft_imgbtn.setOnClickListener(this);
		topright_imgbtn.setOnClickListener(this);
	}

	/**
	 * Appends to data without clearing it, so each call adds another copy of every car. Only a
	 * reply whose flag is "1" is parsed; a missing field throws JSONException, which is logged and
	 * leaves the cars parsed so far in data.
	 */
	private void connnet() {
		Operaton operaton = new Operaton();
		String jsonResult_success = operaton.getcarnoData("getCarInfoByUid",
				userid, appid);
		try {
			if ("f" != jsonResult_success) {
				JSONObject jsonObj_success;
				jsonObj_success = new JSONObject(jsonResult_success);
				String flag_success = jsonObj_success.getString("flag");
				if ("1".equals(flag_success)) {
					JSONArray jsonArr = jsonObj_success.getJSONArray("data");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject obj = jsonArr.getJSONObject(i);
						String id = obj.getString("id");
						String title = obj.getString("title");
						String cardNo = obj.getString("car_no");
						String car_status = obj.getString("car_status");
						String product_name = obj.getString("product_name");
						Car c = new Car();
						c.setCar_no(cardNo);
						c.setCar_status(car_status);
						c.setId(id);
						c.setTitle(title);
						c.setProduct_name(product_name);
						this.data.add(c);

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Ends with exactly one of three codes for handler1: 0x1111 when cars were loaded, 0x1110 when
	 * the list is empty, 0x1100 when there is no network.
	 */
	public class getgoodsLine extends Thread {
		@Override
		public void run() {
			try {
				if (ConnNet.isNetworkAvailable(MycarActivity.this)) {
					connnet();
					System.out.println("num:" + data.size());
					if (data.size()>0) {

						Message msg = new Message();
						msg.what = 0x1111;
						handler1.sendMessage(msg);
					} else {
						Message msg = handler1.obtainMessage();
						msg.what = 0x1110;
						handler1.sendMessage(msg);
					}
				} else {
					Message msg = handler1.obtainMessage();
					msg.what = 0x1100;
					handler1.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		if (v.getId() == R.id.topleft_imgbtn) {
			finish();
		}
		if (v.getId() == R.id.topright_imgbtn) {
			intent.setClass(MycarActivity.this, AddMycarActivity.class);
			intent.putExtra("userid", userid);
			// The add screen receives the current car count, and this screen finishes, so the list
			// is fetched again when it is reopened.
			intent.putExtra("num", data.size());
			startActivity(intent);
			finish();
		}
	}

	public void initweight() {
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topleft_imgbtn.setImageResource(R.drawable.topreturn);
		topright_imgbtn = (ImageButton) findViewById(R.id.topright_imgbtn);
		topright_imgbtn.setVisibility(View.VISIBLE);
		topright_imgbtn.setImageResource(R.drawable.more);
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("车辆管理");
		mListView = (SwipeListView) findViewById(R.id.mycar_list);
		rly = (RelativeLayout) findViewById(R.id.nodata);
	}

	/**
	 * Applies replies from childThread. On success the row's local status is flipped: "0" becomes
	 * "1" with a success notice, "1" becomes "0". For example, tapping row 2 while row 0 is
	 * selected sends two updates, and their replies leave row 0 at "0" and row 2 at "1".
	 */
	Handler handler3 = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int index = (Integer) msg.obj;

				if (data.get(index).getCar_status().equals("0")) {
					data.get(index).setCar_status("1");
					pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					pDialog.setTitleText("成功选中此车牌");
					pDialog.setConfirmClickListener(new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							pDialog.dismiss();
						}
					});
					pDialog.show();
				} else {
					data.get(index).setCar_status("0");
				}
				mAdapter.refresh(data);
			} else if (msg.what == 2) {
				// The loading dialog is reused as the failure notice.
				sd.setTitleText("操作失败，请稍后再试");
				sd.changeAlertType(SweetAlertDialog.WARNING_TYPE);
				sd.setConfirmClickListener(new OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sd.dismiss();
					}
				});
				sd.show();
			} else if (msg.what == 3) {
				CustomToast.showToast(MycarActivity.this, "当前无网络", 1000);
			}
		}
	};

	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			sd.dismiss();

			// Runs before the adapter exists; it may start a childThread whose success reply calls
			// mAdapter.refresh in handler3.
			addCar();
			if (msg.what == 0x1111) {

				mAdapter = new MycarAdapter(MycarActivity.this, data,
						mListView.getRightViewWidth());
				mAdapter.setOnRightItemClickListener(new onRightItemClickListener() {

					public void onRightItemClick(View v, int position) {
						sd.setTitleText("正在删除");
						sd.show();
						new clearcarnoLines(data.get(position).getCar_no(),
								position).start();
					}
				});
				mAdapter.setOnViewClickListener(new OnViewClickListener() {

					@Override
					public void onViewClick(View view, int position) {

						// Tapping an unselected car first sends an update for every car currently
						// marked "1", then one for the tapped car. Tapping a car that is already
						// selected sends only its own update, which clears it.
						if (view.getId() == R.id.noselect_iv) {

							if (data.get(position).getCar_status().equals("0")) {
								for (int i = 0; i < data.size(); i++) {
									if (data.get(i).getCar_status()
											.equals("1")) {
										new childThread(data.get(i), i).start();
									}
								}
							}
							new childThread(data.get(position), position)
									.start();
						}

					}
				});

				mListView.setAdapter(mAdapter);

			} else if (msg.what == 0x1110) {
				rly.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else if (msg.what == 0x1100) {
				CustomToast.showToast(MycarActivity.this, "当前无网络", 1000);
			}
		}
	};

	/**
	 * Sends the car's id and its status as it is before the flip, so the service receives the old
	 * value. A reply with flag "1" becomes what 1 carrying index, any other flag what 2, and no
	 * network what 3.
	 */
	public class childThread extends Thread {
		Car car;
		int index;

		public childThread(Car car1, int index1) {
			car = car1;
			index = index1;
		}

		@Override
		public void run() {
			try {
				Message msg = new Message();
				if (ConnNet.isNetworkAvailable(MycarActivity.this)) {
					Operaton operaton = new Operaton();
					String[] params = { "id", "status","appId" };
					String[] values = { car.getId(), car.getCar_status(),appid };
					String jsonResult_success = operaton.getDatafromService(
							"updateCarStatus", "park", params, values);
					if ("f" != jsonResult_success) {
						JSONObject jsonObj_success;
						jsonObj_success = new JSONObject(jsonResult_success);
						String flag_success = jsonObj_success.getString("flag");
						if ("1".equals(flag_success)) {
							msg.obj = index;
							msg.what = 1;
						} else {
							msg.what = 2;
						}
					}
				} else {
					msg.what = 3;
				}
				handler3.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * msg.what carries the deleted row's position and msg.obj the service flag. Only flag "1"
	 * removes the row from the list view, from data and from the adapter; any other flag just
	 * closes the dialog.
	 */
	Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			sd.dismiss();
			if ("1".equals(msg.obj)) {
				// The car number is read before data.remove, so the toast names the car actually
				// deleted. Deleting position 1 of 3 shows that car and leaves 2 rows.
				CustomToast.showToast(MycarActivity.this, "已经删除  "
						+ data.get(msg.what).getCar_no() + " 车牌号", 1000);
				mListView.deleteItem(mListView.getChildAt(msg.what));
				data.remove(msg.what);
				mAdapter.notifyDataSetChanged();
			}

		};
	};

	/**
	 * When exactly one car exists and its status is "0", selects it automatically; on success
	 * handler3 flips it to "1".
	 */
	private void addCar() {
		if (data.size() == 1 && data.get(0).getCar_status().equals("0")) {
			new childThread(data.get(0), 0).start();
		}
	}

	/**
	 * Deletes a car by its number and reports the position through msg.what. There is no network
	 * check here, and a JSON error is only logged, so handler2 is not called and the "deleting"
	 * dialog stays open.
	 */
	class clearcarnoLines extends Thread {
		String carno1;
		int position1;

		public clearcarnoLines(String carno, int position) {
			this.carno1 = carno;
			this.position1 = position;
		}

		@Override
		public void run() {
			Operaton operation = new Operaton();
			String jsonResult_success = operation.clearcarnoData("delCar",
					userid, carno1, appid);
			if ("f" != jsonResult_success) {
				try {
					JSONObject jsonObj_success;
					jsonObj_success = new JSONObject(jsonResult_success);
					String flag_success = jsonObj_success.getString("flag");
					Message msg = new Message();
					msg.obj = flag_success;
					msg.what = position1;
					handler2.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Created in onCreate as a progress dialog and switched to success type by handler3 each time
	 * a car is selected.
	 */
	SweetAlertDialog pDialog = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult");
		System.out.println(requestCode);
		System.out.println(resultCode);
		// no result intent when the oil screen is left without a choice
		if (requestCode ==CHANGOIL && data != null) {
			changeoil = data
					.getStringExtra("oil");
			// The new product name goes to the row stored in index by the most recent item click,
			// and the adapter is redrawn to show it.
			this.data.get(index).setProduct_name(changeoil);
			mAdapter.notifyDataSetChanged();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
