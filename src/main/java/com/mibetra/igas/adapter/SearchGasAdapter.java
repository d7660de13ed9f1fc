/*
 * Lists gas station search results in searchgas_item rows that show a company icon, name, address
 * and distance. Each row's views are reused through a ViewHolder tag, and refreshdate can replace
 * the whole list.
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

public class SearchGasAdapter extends BaseAdapter {
	private Context context; 
	private List<GasStation> data;
	public SearchGasAdapter(Context context,List<GasStation> data){
		this.context=context;
		this.data=data;
	}
	/*
	 * 刷新
	 */
	public void refreshdate(List<GasStation> data){
		// Only the list reference is replaced; the ListView redraws after notifyDataSetChanged is
		// called on this adapter.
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
		// The position serves as the id, so ids shift whenever the list changes.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows reuse their holder, and each of its four views is set again below for the
		// new station.
		ViewHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.searchgas_item, parent, false);
			holder=new ViewHolder();
			holder.searchgasname_txt=(TextView)convertView.findViewById(R.id.searchgasname_txt);
			holder.searchgasaddr_txt=(TextView)convertView.findViewById(R.id.searchgasaddr_txt);
			holder.searchgasdistance_txt=(TextView)convertView.findViewById(R.id.searchgasdistance_txt);
			holder.gascorperation_img=(ImageView)convertView.findViewById(R.id.gascorperation_img);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		GasStation gas=data.get(position);
		// corporation_id must be non-null. "100" gets the shiyou icon; any other id gets the
		// row's plain station icon.
		if(gas.getCorporation_id().equals("100")){
			holder.gascorperation_img.setImageResource(R.drawable.shiyou_60px);
		}else{
			holder.gascorperation_img.setImageResource(R.drawable.normal_gas_station2x);
		}
		holder.searchgasname_txt.setText(gas.getGas_name());
		holder.searchgasaddr_txt.setText(gas.getGas_addr());
		// The distance is appended exactly as returned, followed by "km", with no formatting here.
		holder.searchgasdistance_txt.setText(gas.getDistance()+"km");
		return convertView;
	}
	/**
	 * Caches the row's four views so that recycled rows skip findViewById.
	 */
	static class ViewHolder{
		ImageView gascorperation_img;
		TextView searchgasname_txt;
		TextView searchgasaddr_txt;
		TextView searchgasdistance_txt;
	}
}
