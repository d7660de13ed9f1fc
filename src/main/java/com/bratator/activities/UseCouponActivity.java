/*
 * Reads the user and app ids from the launching intent, the phone stored under that app id, and
 * the coupon list from the "coupons" parcelable extra. It then shows the list, or a placeholder
 * when the list is empty. Pulling the list either way runs a task that waits two seconds and
 * redraws the same data without reloading it. A tapped coupon and its id are added as extras to
 * the starting intent, which is returned as the result.
 */
package com.bratator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratator.R;
import com.bratator.entity.Coupons;
import com.bratator.entity.CouponsAdapter;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.PullRefreshListview;
import com.bratator.utils.SharePerfermanceString;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one coupon from a list passed in by the caller. Returns it with RESULT_OK, or
 * returns RESULT_CANCELED for "no coupon".
 */
public class UseCouponActivity extends Activity {

	private List<Coupons> data = new ArrayList<Coupons>();
	String userid, phone, appid;
	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;
	private Button nocoupon_btn;
	CouponsAdapter oAdapter;
	private RelativeLayout rly;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usecoupon);
		intent = getIntent();
		if (intent != null) {
			userid = intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
			appid = intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
		}
		getinfo();

		// Only an 11-character phone is cut to its last four characters, so 12345678901 becomes
		// 8901. Other lengths reach the adapter whole.
		if (phone.length() == 11) {
			phone = phone.substring(phone.length() - 4, phone.length());

		}
		// Replaces the empty list created with the field. The adapter, the bottom refresh and the
		// click handler all read this list.
		data = intent.getParcelableArrayListExtra("coupons");
		initweight();
	}

	public void getinfo() {
		SharePerfermanceString share = new SharePerfermanceString(
				getApplicationContext(), appid);
		phone = share.getString(SystemConstant.USERPHONENAMEExtra);
	}

	public void initweight() {
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topleft_imgbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("使用优惠劵");
		nocoupon_btn = (Button) findViewById(R.id.nocoupon_btn);
		nocoupon_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The caller's own intent is returned unchanged.
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		rly = (RelativeLayout) findViewById(R.id.nodata1);
		couponscanuse_list = (PullToRefreshListView) findViewById(R.id.couponscanuse_list);
		// The rest of the class uses the view returned by init.
		couponscanuse_list = new PullRefreshListview(couponscanuse_list)
				.init();
		couponscanuse_list.setOnItemClickListener(itemclick);
		couponscanuse_list.setOnRefreshListener(new OnRefreshListener<ListView>() {

			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {
					new GetHeaderDataTask().execute();
				} else {
					// y records the row count before the bottom refresh, so GetBottomDataTask can
					// scroll back to that position.
					y = data.size();
					new GetBottomDataTask().execute();
				}
			}
		});
		lvShow = couponscanuse_list.getRefreshableView();

		// oAdapter is created only for a non-empty list. With an empty one the list view is hidden
		// and the placeholder shown.
		if (data.size() <= 0) {
			rly.setVisibility(View.VISIBLE);
			couponscanuse_list.setVisibility(View.GONE);
		} else {
			oAdapter = new CouponsAdapter(this, data, "0", phone);
			lvShow.setAdapter(oAdapter);
		}
	}

	private PullToRefreshListView couponscanuse_list;
	private ListView lvShow = null;
	Intent intent;
	private int y = 0;

	/**
	 * Both refresh tasks sleep 2000 ms on a background thread and return null. onPostExecute then
	 * runs on the UI thread to redraw the adapter and end the refresh indicator.
	 */
	private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {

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
			oAdapter.notifyDataSetChanged();
			couponscanuse_list.onRefreshComplete();
			lvShow.setSelectionFromTop(y, couponscanuse_list.getScrollY());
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
			oAdapter.notifyDataSetChanged();
			couponscanuse_list.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// position counts the header row that the pull-to-refresh list adds, so position 1
				// maps to data index 0. Any exception, such as an index out of range, is caught
				// and the screen stays open.
				String couponsid = data.get(position - 1).getId();
				Bundle bundle = new Bundle();
				bundle.putString("couponsid", couponsid);
				bundle.putParcelable("coupon", data.get(position - 1));
				intent.putExtras(bundle);
				
				setResult(Activity.RESULT_OK, intent);
				finish();

			} catch (Exception e) {
				e.getStackTrace();
			}

		}
	};
}
