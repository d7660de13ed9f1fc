/*
 * Fills a station-choice dialog list with chosegaslist_dialog_item rows, one per GasStation, each
 * showing the name, the distance in km and a company icon. Views are found once per inflated row
 * and reused through a ViewHolder tag.
 */
package com.mibetra.igas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratator.entity.GasStation;
import com.bratator.igas.R;

import java.util.List;

public class ChoseGasforPayAdapter extends BaseAdapter {
	Context context;
	List<GasStation> data;
	public ChoseGasforPayAdapter(Context context,List<GasStation>data){
		this.context=context;
		this.data=data;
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
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.chosegaslist_dialog_item, parent, false);
			holder=new ViewHolder();
			holder.gasicon_img=(ImageView)convertView.findViewById(R.id.gasicon_img);
			holder.gasname_txt=(TextView)convertView.findViewById(R.id.gasname_txt);
			holder.distance_txt=(TextView)convertView.findViewById(R.id.distance_txt);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		GasStation gas=data.get(position);
		holder.gasname_txt.setText(gas.gas_name);
		// Whatever getDistance() returns is joined into the text as-is between the prefix and
		// "km"; nothing is rounded here.
		holder.distance_txt.setText("距您："+gas.getDistance()+"km");
		// corporation_id must be non-null. "100" picks shiyou_40px and any other value picks
		// shihua_40px, so a recycled row always gets a fresh icon.
		if(gas.corporation_id.equals("100")){
			holder.gasicon_img.setImageResource(R.drawable.shiyou_40px);
		}else{
			holder.gasicon_img.setImageResource(R.drawable.shihua_40px);
		}
		return convertView;
	}
	/**
	 * Holds the three views of one row so that recycled rows skip findViewById.
	 */
	static class ViewHolder{
		ImageView gasicon_img;
		TextView gasname_txt;
		TextView distance_txt;
	}
}
