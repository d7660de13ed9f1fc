/*
 * Shows the user's favorite gas stations as rows with name, address and star rating, and wires
 * three actions per row: open the details screen, start route navigation, and remove the favorite
 * after a confirmation dialog. Removal runs the delUserPark service call on a worker thread, which
 * posts the station back through handler. The handler drops it from the shared data list and
 * refreshes this adapter. The location is requested once, at construction, and every navigation
 * click reuses that object.
 */
package com.mibetra.igas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.entity.GasStation;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.igas.GasStationDetailsActivity;
import com.bratator.igas.R;
import com.bratator.igas.entity.MyLocation_simple;
import com.bratator.navi.InitNavi;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritegasAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<GasStation> data;
	private String user_id;
	Activity ac;
	String appid;
	FavoritegasAdapter fa;
	MyLocation_simple mylocation_simple;
	private InitNavi initNavi;
	private MyLocation_simple ms;
	/**
	 * activity is given to InitNavi, while ac is used to start the details screen. The location
	 * request is made here, before any row exists.
	 */
	public FavoritegasAdapter(Activity activity,Context mContext, List<GasStation> data,
			String user_id, String appid,Activity ac) {
		this.mContext = mContext;
		this.data = data;
		this.user_id = user_id;
		this.ac = ac;
		this.appid = appid;
		// fa holds this adapter so that handler can refresh the list after a removal.
		this.fa = this;
    	this.initNavi=new InitNavi(activity);
		this.ms = new MyLocation_simple(mContext);
		this.ms.getMyLocatonInfo();
	}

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

	/**
	 * Listeners are replaced on every call, so each click acts on the station now at this position
	 * even when the row view is recycled.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gas_station_collection_item, parent, false);
			holder = new ViewHolder();
			holder.gas_pic = (ImageView) convertView
					.findViewById(R.id.gas_pic);
			holder.gasName = (TextView) convertView
					.findViewById(R.id.gasName);
			holder.commentlevel_bar = (RatingBar) convertView
					.findViewById(R.id.commentlevel_bar);
			holder.gasAddress = (TextView) convertView
					.findViewById(R.id.gasAddress);
			holder.collection = (ImageView) convertView
					.findViewById(R.id.collection);
			holder.share_friends = (ImageView) convertView
					.findViewById(R.id.share_friends);
			holder.gasDetails = (Button) convertView
					.findViewById(R.id.gasDetails);
			holder.gasNavi = (Button) convertView
					.findViewById(R.id.gasNavi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GasStation gas = data.get(position);
		holder.gasName.setText(gas.getGas_name());
		holder.gasAddress.setText(gas.getGas_addr());
		// Only a whole-number string sets the bar. A null or non-integer value such as "4.5"
		// throws, is caught, and leaves the bar unchanged.
		String star = gas.getComment_star();
		try {
			int i = Integer.valueOf(star);
			holder.commentlevel_bar.setRating(i);
		} catch (Exception e) {
			e.getStackTrace();
		}
		holder.gasDetails.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent dt=new Intent(ac,GasStationDetailsActivity.class);
				// The station goes under the key spelled "gasstaion", with type "favorite", along
				// with the user and app ids.
				dt.putExtra("gasstaion", gas);
				dt.putExtra("type", "favorite");
				dt.putExtra(SystemConstant.USERIDNAMEExtra, user_id);
				dt.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				ac.startActivity(dt);
			}
		});
		
		holder.gasNavi.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The route starts from the location object filled at construction, not from a
				// fresh fix.
				initNavi.routeplanToNavi(gas, ms);
			}
		});
		holder.collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses. Nothing leaves the list until the worker started on
				// confirm reports back through handler.
				final SweetAlertDialog sd=new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
				sd.setTitleText("是否取消收藏");
				sd.setCancelable(true);
				sd.setConfirmText("确定");
				sd.setCancelText("取消");
				sd.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(
							SweetAlertDialog sweetAlertDialog) {
						sd.dismiss();
					}
				});
				sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(
							SweetAlertDialog sweetAlertDialog) {
						sd.dismiss();
						// The server call runs off the UI thread. The row is removed only after
						// handler sees success.
						new clearfavoriteparkLines(gas).start();
					}
				});
				sd.show();
			}
		});
		

		return convertView;
	}

	/**
	 * This handler has no looper argument, so messages run on the thread that builds the adapter.
	 * Only a flag of "1" removes the station the worker names in msg.obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				// List.remove(Object) drops the first element equal to the station, or nothing if
				// it is already gone. The refresh then goes through fa, which is this adapter.
				data.remove(msg.obj);
				fa.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Worker that asks the service to delete one favorite, then reports the station when the
	 * returned flag is "1".
	 */
	class clearfavoriteparkLines extends Thread {
		GasStation gas;

		public clearfavoriteparkLines(GasStation gas) {
			this.gas = gas;
		}

		@Override
		public void run() {
			Operaton operaton = new Operaton();
			// params and values pair up by index: userId with user_id, parkId with the station id,
			// and appId with appid.
			String[] params = { "userId", "parkId", "appId" };
			String[] values = { user_id, gas.getId(), appid, };
			String jsonResult_success = operaton.getDatafromService(
					"delUserPark", "park", params, values);
			// A reply of exactly "f" sends no message. Neither does a JSONException, which also
			// covers a reply without a "flag" key. In either case the row stays.
			if (!"f".equals(jsonResult_success)) {
				try {
					JSONObject json_success = new JSONObject(jsonResult_success);
					String flag_success = json_success.getString("flag");
					Message msg = new Message();
					// The station itself, not its index, since an earlier removal may have moved it.
					msg.obj = "1".equals(flag_success) ? gas : null;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Holds the eight views found once per inflated row.
	 */
	static class ViewHolder {
		ImageView gas_pic;
		TextView gasName;
		RatingBar commentlevel_bar;
		TextView gasAddress;
		ImageView collection;
		ImageView share_friends;
		Button gasDetails;
		Button gasNavi;
	}

}
