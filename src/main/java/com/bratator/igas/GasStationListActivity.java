/*
 * onCreate hides the title, inflates gasstation_lists, then binds views, attaches click listeners
 * and loads the list, in that order because setListener uses the buttons initView finds.
 * setListViewData reads the station list from the intent and attaches the inner GasAdapter;
 * tapping a row opens GasStationDetailsActivity for that station. The back button and the hardware
 * back key both finish the screen.
 */
package com.bratator.igas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bratator.entity.GasStation;
import com.bratator.entity.SystemConstant;

import java.util.List;

/**
 * Lists the gas stations handed in by the caller as a parcelable list under "gasStationLists".
 */
public class GasStationListActivity extends Activity implements View.OnClickListener {

	private ImageButton back, topright_imgbtn;
	private ListView listview;
	private TextView topcenter_txt;

	List<GasStation> gasStations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gasstation_lists);
		initView();
		setListener();
		setListViewData();
	}

	public void initView() {

		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("云加油");
		topright_imgbtn = (ImageButton) findViewById(R.id.topright_imgbtn);
		topright_imgbtn.setImageResource(R.drawable.display);
		topright_imgbtn.setVisibility(View.VISIBLE);
		back = (ImageButton) findViewById(R.id.topleft_imgbtn);
		back.setImageResource(R.drawable.sidebar);

		listview = (ListView) findViewById(R.id.listview);
	}

	public void setListViewData() {
		Intent it=getIntent();
		// The caller must supply extras with this key; missing extras or a missing list make these
		// lines throw NullPointerException.
		gasStations = it.getExtras().getParcelableArrayList(
				"gasStationLists");
		// Prints, for each station, whether its name is null.
		for (GasStation gas : gasStations) {
			System.out.println(gas.getGas_name() == null);
		}
		GasAdapter gad = new GasAdapter();
		listview.setAdapter(gad);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			        Intent intent=new Intent(GasStationListActivity.this,GasStationDetailsActivity.class);
		           // The clicked position indexes gasStations directly, so row order equals list
		           // order.
		           intent.putExtra("gasstaion", gasStations.get(arg2));
		           // The detail screen gets an empty type and user id, with the fixed GASAPPID as
		           // app id.
		           intent.putExtra("type", "");
		           intent.putExtra(SystemConstant.USERIDNAMEExtra, "");
		           intent.putExtra(SystemConstant.APPIDNAMEExtra, SystemConstant.GASAPPID);
		           startActivity(intent);
			}
		});

	}

	public void setListener() {
		back.setOnClickListener(this);
		topright_imgbtn.setOnClickListener(this);
	}

	/**
	 * 实现back的监听事件
	 */
	@Override
	public void onClick(View v) {
		// Only back acts; the right button has a listener but no branch here.
		if (v == back) {
			finish();
		}

	}

	// 响应按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true so the key event is consumed after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the activity's gasStations field, so each call reflects that list as it is then.
	 */
	final class GasAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return gasStations.size();
		}

		@Override
		public Object getItem(int position) {
			return gasStations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and fills in only the station name.
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.gasstation_lists_item, null);
			TextView gasNameText = (TextView) view.findViewById(R.id.gasName);
			gasNameText
					.setText(gasStations.get(position).getGas_name());
			TextView commentNumText = (TextView) view.findViewById(R.id.commentNum);
			

			TextView distancesText = (TextView) view.findViewById(R.id.distances);
		
			return view;
		}

	}
}
