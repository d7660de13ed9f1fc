/*
 * Shows the user's orders in a pull-to-refresh list, loads them from the server a page at a time
 * in background tasks, and lets the user check orders and delete them with one request. A
 * pull-down runs GetHeaderDataTask, which reloads page 1 and replaces the lists. A pull-up runs
 * GetBottomDataTask, which fetches the next page and appends it. data holds the orders and data2
 * holds one checked flag per order at the same index; connnet fills temporary lists off the UI
 * thread, and the UI thread copies them in. Edit mode shows the delete bar; confirming sends the
 * checked ids from a deletethread, and handler2 removes those rows on success.
 */
package com.bratator.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratator.R;
import com.bratator.entity.ConnNet;
import com.bratator.entity.GasOrder;
import com.bratator.entity.Operaton;
import com.bratator.entity.OrderAdapter;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.PullRefreshListview;
import com.bratator.weights.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity implements View.OnClickListener {
	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt, topright_txt;
	
	/**
	 * Orders shown by the adapter; index i here matches index i in data2.
	 */
	private List<GasOrder> data = new ArrayList<GasOrder>();
	SweetAlertDialog pDialog=null;
	private ListView lvShow = null;
	/**
	 * Size of the list before a pull-up, used after loading to scroll to the first appended row.
	 */
	private int y=0;
	String userid;
	
	/**
	 * Checked flag per order, kept the same length and order as data; new rows start false.
	 */
	private List<Boolean> data2 = new ArrayList<Boolean>(); 
	private List<String> orderids= new ArrayList<String>(); ; //选中的订单ID
	Button alldelect_btn,alldelectcancel_btn;//底部删除订单栏
	RelativeLayout alldelect_rely;
	/**
	 * True while edit mode shows the delete bar; deletion collects ids only while it is true.
	 */
	boolean visflag=false;
	/**
	 * True means the next tap on alldelectcancel_btn checks every row; false means it clears them.
	 */
	boolean selectall=true;
	OrderAdapter oAdapter;
	private String appid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_list);
		Intent intent=getIntent();
		userid=intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
		appid=SystemConstant.GASAPPID;
		initweight();
		orders_list=new PullRefreshListview(orders_list).init();
		orders_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				 if (refreshView.isHeaderShown()) {  
			            new GetHeaderDataTask().execute(); //下拉刷新
				 }else{
					 // Remember where the new page will start so GetBottomDataTask.onPostExecute
					 // can scroll back to it.
					 y=data.size();
					 new GetBottomDataTask().execute(); //上拉加载
				 }
			}
		});
		lvShow=orders_list.getRefreshableView();
		// The adapter gets the lists and visflag here; later changes reach it through
		// notifyDataSetChanged or refresh.
		oAdapter=new OrderAdapter(this,OrderActivity.this,data,data2,userid,visflag);
		oAdapter.setOnItemCheckedListener(new OrderAdapter.onItemCheckedListener() {
			
			@Override
			public void onItemChecked(boolean isChecked,int position) {
				if (isChecked) {
					data2.set(position, true);
				} else {
					data2.set(position, false);
				}
				
				// Recounts every flag on each change instead of keeping a counter; e.g. flags
				// [true, false, true] label the button "删除(2)".
				int size2 = data2.size();
				int n=0;
				for (int j = 0; j < size2; j++) {
					if (data2.get(j)) {
						n++;
					}
				}
				alldelect_btn.setText("删除(" + n + ")");
			}
		});		
		lvShow.setAdapter(oAdapter);
		topleft_imgbtn.setOnClickListener(this);	
		// One progress dialog serves both loading and deleting; GetHeaderDataTask.onPostExecute
		// and both handlers dismiss it.
		pDialog=new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("正在加载数据");
		pDialog.show();
		new GetHeaderDataTask().execute(); //初始加载
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.alldelect_btn) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage("确定删除订单")
		           .setCancelable(false)
		           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		                    // Rebuilt on every confirm so ids from an earlier attempt are not sent
		                    // again.
		                    orderids.clear();
		                  
		                  	// Index i of data2 picks data.get(i), so both lists must still be
		                  	// aligned here.
		                  	if (data2.size()>0&&visflag) {
		            			int len1=data2.size();
		            			for(int i=0;i<len1;i++){
		            				if (data2.get(i)) {
		            					orderids.add(data.get(i).getId());
									} 	
		            			}
							}
		                    System.out.println(orderids.toString());
		                	// With nothing checked, no request is made and no progress dialog
		                	// appears.
		                	if (orderids.size()>0) {
		                		pDialog.setTitleText("正在删除订单");
		    					pDialog.show();
		                        new deletethread().start();
							}
		                    
		               }
		           })
		           .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		               }
		           });
		    AlertDialog alert = builder.create();
		    alert.show();
			
		}else if (v.getId()==R.id.alldelectcancel_btn) {
			if (selectall) {
				alldelectcancel_btn.setText("取消全选");
				selectall=false;
				for (int i = 0; i < data2.size(); i++) {
					data2.set(i, true);
				}
			} else {
				alldelectcancel_btn.setText("全选");
				selectall=true;
				for (int i = 0; i < data2.size(); i++) {
					data2.set(i, false);
				}
			}
			oAdapter.notifyDataSetChanged();
			// selectall is false once every item has been checked
			if (!selectall) {
				// With every row checked, the count equals the number of loaded orders; e.g. 7
				// orders give "删除(7)".
				alldelect_btn.setText("删除(" + data.size() + ")");
			} else {
				alldelect_btn.setText("删除(" + 0 + ")");
			}
		}
		else if (v.getId()==R.id.topright_txt) {
			// Edit mode can only be entered while at least one order is loaded.
			if(data!=null&&data.size()>0){
				// Leaving edit mode clears every checked flag, so no selection carries over to the
				// next edit.
				if (visflag) {
					alldelect_btn.setText("删除(" + 0 + ")");
					topright_txt.setText("编辑");
					alldelect_rely.setVisibility(View.GONE);
					visflag=false;
					for (int i = 0; i < data2.size(); i++) {
						data2.set(i, false);
					}
				} else {
					topright_txt.setText("取消");
					visflag=true;
					alldelect_rely.setVisibility(View.VISIBLE);
				}
				// Passes the new visflag so the adapter shows or hides the checkboxes.
				oAdapter.refresh(data,data2,visflag);
			}
		}else if (v.getId()==R.id.topleft_imgbtn) {
			finish();
		}
	}
	
	/**
	 * 获取订单
	 * @param result
	 * @param resultfalg
	 * @return whether the server answered with success
	 */
	private boolean connnet(List<GasOrder> result,List<Boolean> resultfalg,int page1, int pageper1) {
		// Requests one page with countPerPage rows and appends each order to result and a false
		// flag to resultfalg, keeping both lists the same length. It returns true only when res
		// and flag are both "1" and every row parses. A JSONException part way through returns
		// false but keeps the rows already added.
		Operaton operaton=new Operaton();
		String []params={"userId","appId","pageIndex","countPerPage"};
		// Page numbers are sent as text; e.g. page1 = 2 and pageper1 = 10 send "2" and "10".
		String []values={userid,appid,page1+"",pageper1+""};
		String jsonResult_success = operaton.getDatafromService("getOrderList.do","gas",params,values);
		try {
			if ("f"!=jsonResult_success) {
				JSONObject jsonObj_success = new JSONObject(jsonResult_success);
				String flag_success=jsonObj_success.getString("flag");
				String res_success=jsonObj_success.getString("res");
				// Any res or flag other than "1" returns false with nothing added.
				if(!("1".equals(res_success)&&"1".equals(flag_success))){
					return false;
				}		
				JSONArray jsonArr=jsonObj_success.getJSONArray("data");
				for (int i = 0; i <jsonArr.length(); i++) {
					JSONObject obj=jsonArr.getJSONObject(i);
					// The value is discarded, but a row without this key still throws and ends
					// parsing.
					obj.getString("corporation_name");
					String gas_name=obj.getString("gas_name");
					String gas_addr=obj.getString("gas_addr");
					String id=obj.getString("id");
					String gas_id=obj.getString("gas_id");
					String order_type=obj.getString("order_type");
					String pay_money=obj.getString("pay_money");
					String add_time=obj.getString("add_time");
					String pay_status=obj.getString("pay_status");
					String order_no=obj.getString("order_no");
					GasOrder order=new GasOrder();
					order.setId(id);
					order.setAdd_time(add_time);
					order.setGas_name(gas_name);
					order.setGas_addr(gas_addr);
					order.setGas_id(gas_id);
					order.setOrder_type(order_type);
					order.setPay_status(pay_status);
					order.setPay_money(pay_money);
					order.setOrder_no(order_no);
					result.add(order);
					resultfalg.add(false);
				}
				return true;
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return false;
	}
	
	/**
	 * Finds the views, sets the title texts and wires the click listeners; onCreate calls it
	 * before setting the refresh listener and the adapter.
	 */
	public void initweight() {		
		alldelect_rely=(RelativeLayout) findViewById(R.id.alldelect_rely);
		alldelectcancel_btn=(Button) findViewById(R.id.alldelectcancel_btn);
		alldelect_btn=(Button) findViewById(R.id.alldelect_btn);
		alldelect_btn.setOnClickListener(this);
		alldelectcancel_btn.setOnClickListener(this);
		topleft_imgbtn=(ImageButton) this.findViewById(R.id.topleft_imgbtn);
		topleft_imgbtn.setImageResource(R.drawable.topreturn);
		topcenter_txt=(TextView) this.findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("订单中心");
		
		topright_txt=(TextView) this.findViewById(R.id.topright_txt);
		topright_txt.setVisibility(View.VISIBLE);
		topright_txt.setText("编辑");
		topright_txt.setOnClickListener(this);
		rly=(RelativeLayout) this.findViewById(R.id.nodata);
		orders_list=(PullToRefreshListView) this.findViewById(R.id.orders_list);
		orders_list=new PullRefreshListview(orders_list).init();
		lvShow=orders_list.getRefreshableView();
	}	
	
	
	private class GetHeaderDataTask extends AsyncTask<Void, Void, List<GasOrder>> {
		@Override
		protected List<GasOrder> doInBackground(Void... params) {
			List<GasOrder> result=new ArrayList<GasOrder>();
			try {
				// Waits one second before loading; if the sleep is interrupted, an empty list
				// comes back and is shown as no data.
				Thread.sleep(1000);
			} catch (Exception e) {
				return result;
			}
			try {
				if (ConnNet.isNetworkAvailable(OrderActivity.this)) {
					// Resets to page 1 and turns load-more back on, so a pull-down after "all
					// loaded" allows pull-ups again.
					page=0;
					flashenable=true;
					page++;
					// resultfalg is shared with GetBottomDataTask and read in onPostExecute, so it
					// is emptied before connnet refills it.
					resultfalg.clear();					
					connnet(result,resultfalg,page,pagePer);							
				} else {
					// Without network only a toast is shown; result stays empty.
					Message msg = handler1.obtainMessage();
					msg.what = 3;
					handler1.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<GasOrder> result) {
			pDialog.dismiss();
			// The lists are replaced only when rows came back; otherwise the old rows stay and the
			// no-data view is shown.
			if (result.size() > 0) {
				data.clear();
				data.addAll(0, result);
				data2.clear();
				data2.addAll(0,resultfalg);
				rly.setVisibility(View.GONE);
			} else {
				rly.setVisibility(View.VISIBLE);
			}
			if(oAdapter!=null){
				oAdapter.notifyDataSetChanged();
				orders_list.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}
	private RelativeLayout rly;
	private PullToRefreshListView orders_list;
	/**
	 * Both tasks send what 3 here when there is no network; every message first dismisses the
	 * progress dialog.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			pDialog.dismiss();
			if (msg.what == 1) {
				
			}else if(msg.what==2){
				rly.setVisibility(View.VISIBLE);	
			}else if(msg.what==3){//无网络
				CustomToast.showToast(OrderActivity.this, "当前无网络", 1000);
			}
		}
	};
	
	/**
	 * Last page loaded; a pull-down sets it to 1, and each successful pull-up adds one. pagePer is
	 * the row count per request.
	 */
	int page=0;
	int pagePer=10;
	/**
	 * Flags for the page being loaded, copied into data2 after a load.
	 */
	List<Boolean> resultfalg = new ArrayList<Boolean>();
	/**
	 * Whether a pull-up may request another page.
	 */
	boolean flashenable=true;
	private class GetBottomDataTask extends AsyncTask<Void, Void, List<GasOrder>> {
		@Override
		protected List<GasOrder> doInBackground(Void... params) {
			List<GasOrder> result=new ArrayList<GasOrder>();
			try {
				Thread.sleep(1000);
				// Once a pull-up returns nothing, flashenable stays false and later pull-ups
				// return an empty list without a request, until a pull-down reloads page 1.
				if (flashenable) {
					if (ConnNet.isNetworkAvailable(OrderActivity.this)) {
						//获取分页数据信息
						 //resultfalg记录信息有没有被选择
						
						resultfalg.clear();					
						// The page advances only when the server answered; a failed request gives
						// null, as no network does, which keeps load-more on.
						if(!connnet(result,resultfalg,page+1,pagePer)){
							return null;
						}
						page++;
					} else {
						Message msg = handler1.obtainMessage();
						msg.what = 3;
						handler1.sendMessage(msg);
						return null;
					}
				}				
			} catch (InterruptedException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<GasOrder> result) {
			// An empty page means every order is loaded, so load-more stops and the user is told;
			// null skips both and only ends the refresh.
			if(result!=null&&result.size()<=0){
				flashenable=false;
				CustomToast.showToast(getApplicationContext(), "数据已经全部加载完",1000);
			}else if(result!=null){
				// New rows and their false flags are appended in the same order, keeping the
				// indices aligned.
				data.addAll(result);
				data2.addAll(resultfalg);
			}
			oAdapter.notifyDataSetChanged();
			orders_list.onRefreshComplete();
			// Scrolls to row y, the first row of the appended page.
			lvShow.setSelectionFromTop(y, orders_list.getScrollY());
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * what 4 means the delete succeeded: the checked rows leave the lists here, on the UI thread
	 * the adapter reads them on, and edit mode ends.
	 */
	Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			pDialog.dismiss();
			if (msg.what == 4) { //删除成功
				// Steps back after each removal so the element that moved into index i is checked
				// next; e.g. flags [true, true, false] remove index 0 twice and leave one row.
				for (int i = 0; i < data2.size(); i++) {
					if (data2.get(i)) {
						data.remove(i);
						data2.remove(i);
						i--;
					}
				}
				oAdapter.notifyDataSetChanged();
				CustomToast.showToast(OrderActivity.this, "删除成功", 1000);
				// Ends edit mode with the same title and bar changes as leaving it in onClick.
				topright_txt.setText("编辑");
				alldelect_rely.setVisibility(View.GONE);
				visflag=false;
			} else if (msg.what == 5) { //删除失败
				CustomToast.showToast(OrderActivity.this, "删除失败", 1000);
			} else if (msg.what == 3) {
				CustomToast.showToast(OrderActivity.this, "当前无网络", 1000);
			}
		}
	};
	
	/**
	 * 删除订单
	 */
	class deletethread extends Thread {
		/**
		 * Runs off the UI thread, so it reports the result to handler2 as what 3, 4, 5 or 6
		 * instead of touching views.
		 */
		public void run() {
			super.run();
			try {
				Message msg = new Message();
				if (ConnNet.isNetworkAvailable(OrderActivity.this)) {
					Operaton operaton=new Operaton();
					String []params={"orderId"};
					// Sends the list's text form; e.g. ids a and b become "[a, b]".
					String []values={orderids.toString()};
					String jsonResult_success = operaton.getDatafromService("deleteSomeOrderForS.do","park",params,values);
					if("f" == jsonResult_success){
						// handler2 has no branch for 6, so it only dismisses the progress dialog,
						// with no toast.
						msg.what = 6;
					}else {
						JSONObject jsonObj_success = new JSONObject(jsonResult_success);
						String flag_success=jsonObj_success.getString("flag");
						String res_success=jsonObj_success.getString("res");
						if(!("1".equals(res_success)&&"1".equals(flag_success))){
							msg.what = 5;
						}else {
							msg.what = 4;
						}
					}
				} else {
					msg.what = 3;
				}
				handler2.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
