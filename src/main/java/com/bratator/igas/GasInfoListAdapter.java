/*
 * Binds GasStation items to gasstation_lists_item rows, caching each row's views in a ViewHolder
 * stored as the view's tag. getView sets up to five star images from the comment star value, picks
 * a brand icon from the corporation id and a cooperation icon from gas_status, and shows a
 * discount line from the station's highest gas price and its discount. resetlist swaps the backing
 * list without notifying, so a caller must call notifyDataSetChanged to redraw.
 */
package com.bratator.igas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratator.entity.GasStation;
import com.bratator.igas.entity.MyLocation_simple;

import java.text.DecimalFormat;
import java.util.List;

public class GasInfoListAdapter extends BaseAdapter {

	private Context mContent;
	List<GasStation> gasStations;
	private int corperrationid = 0,oiltype=1;
	private boolean flag = false;
	GasInfoListAdapter adapter = this;
	private MyLocation_simple mls;

	/**
	 * The list is held by reference and must be non-null, since getCount reads its size.
	 */
	public GasInfoListAdapter(Context mContent, List<GasStation> gasStations) {
		this.gasStations  = gasStations;
		this.mContent = mContent;
	}

	@Override
	public int getCount() {
		return gasStations.size();
	}
	
	public void resetlist(List<GasStation> lists){
		this.gasStations=lists;
	}
	public void resetoiltyped(int type){
		this.oiltype=type;
	}

	@Override
	public Object getItem(int arg0) {
		return gasStations.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder holder;
		GasStation gas=gasStations.get(arg0);
		// A null convertView means a new row: inflate it and cache its views in the tag; otherwise
		// reuse the cached holder.
		if (arg1 == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContent
					.getSystemService(mContent.LAYOUT_INFLATER_SERVICE);
			arg1 = inflater.inflate(R.layout.gasstation_lists_item, null);
		
			holder.scoreImage1 = (ImageView) arg1.findViewById(R.id.scoreImage1);
			holder.scoreImage2 = (ImageView) arg1.findViewById(R.id.scoreImage2);
			holder.scoreImage3 = (ImageView) arg1.findViewById(R.id.scoreImage3);
			holder.scoreImage4 = (ImageView) arg1.findViewById(R.id.scoreImage4);
			holder.scoreImage5 = (ImageView) arg1.findViewById(R.id.scoreImage5);
			holder.gasNameText = (TextView) arg1.findViewById(R.id.gasName);
			holder.commentNumText = (TextView) arg1.findViewById(R.id.commentNum);
			holder.distancesText = (TextView) arg1.findViewById(R.id.distances);
			holder.gaslisticon_img = (ImageView) arg1.findViewById(R.id.gaslisticon_img);
			holder.iscorperation_img = (ImageView) arg1.findViewById(R.id.iscorperation_img);
			holder.home_youhui_txt=(TextView) arg1.findViewById(R.id.home_youhui_txt);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}
		
		ImageView[] images={holder.scoreImage1,holder.scoreImage2,holder.scoreImage3,holder.scoreImage4,holder.scoreImage5};
	   
		String numStr=gas.getComment_star();
		int num=0;
		// Null, empty or the text "null" give zero stars; other non-integer text throws from
		// Integer.valueOf uncaught. For "3", images 0 to 2 show and 3 and 4 hide; values above 5
		// show all five.
		if(numStr!=null&&!numStr.equals("")&&!numStr.equals("null")){
			num=Integer.valueOf(numStr);
		}
		for(int i=0;i<images.length;i++){
			// Both states are set on every bind because recycled rows keep their previous
			// station's stars.
			images[i].setVisibility(i<num?View.VISIBLE:View.GONE);
		}
		
		holder.gasNameText.setText(gas.getGas_name());
		holder.commentNumText.setText(gas.getComment_count());
		holder.distancesText.setText(gas.getDistance()+"km");
		// "100" and "109" each get their own icon and any other id the generic one; a null id
		// throws.
		if(gas.getCorporation_id().equals("100")){
			holder.gaslisticon_img.setImageResource(R.drawable.shiyou_40px);			
		}else if(gas.getCorporation_id().equals("109")){
			holder.gaslisticon_img.setImageResource(R.drawable.shihua_40px);
		}else{
			holder.gaslisticon_img.setImageResource(R.drawable.normal_gas_station2x);
		}
		
		//合作状态图标
		if(gas.getGas_status().equals("1")){
			holder.iscorperation_img.setImageResource(R.drawable.business_cooperation_icon);
		}else{
			holder.iscorperation_img.setImageResource(R.drawable.not_cooperation_icon);
		}
		
		
		//计算折扣
		if(gas.getGas()!=null&&gas.getGas().size()>0){
			float youhuiPrice = 0 ;
			float price = 0;
			try {
				
				// price starts at 0, so the loop keeps the largest positive price.
				for(int i=0;i<gas.getGas().size();i++){
					float temp=Float.valueOf(gas.getGas().get(i).getGas_price());
					if(temp>price){
						price=temp;
					}
				}
				float discount=Float.valueOf(gas.getDiscount());
				// Example: highest price 7.50 and discount 0.95 give (1-0.95)*7.5*10 = 3.75, shown
				// as "3.75".
				youhuiPrice=(1-discount)*price*10;
				
				DecimalFormat decimalFormat=new DecimalFormat("##0.00");
				holder.home_youhui_txt.setText("人人加油最高优惠："+decimalFormat.format(youhuiPrice)+"毛/升");
				
			} catch (Exception e) {
				holder.home_youhui_txt.setText("人人加油最高优惠：0毛/升");
				e.getStackTrace();
			} 
				
		}else{
			holder.home_youhui_txt.setText("人人加油最高优惠：0毛/升");
		}
		
		return arg1;
	}

	static class ViewHolder {
		ImageView scoreImage1,scoreImage2,scoreImage3,scoreImage4,scoreImage5, gaslisticon_img, iscorperation_img;
		TextView gasNameText,commentNumText,distancesText, home_navigation_txt,home_youhui_txt;
	}

}
