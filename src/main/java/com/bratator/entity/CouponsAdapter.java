/*
 * Binds a list of Coupons to list rows built from the coupons_item layout. getView reuses recycled
 * rows through a ViewHolder kept in each row's tag. It then sets the corner badge, price, voucher
 * label, promotion label and time text from the coupon at that position. The couponstype given at
 * construction picks one style for the whole list, and phone goes into every row.
 */
package com.bratator.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratator.R;

import java.util.List;

public class CouponsAdapter extends BaseAdapter  {
    private Context mContext=null;
    /**
     * The caller's own list reference, not a copy. getCount and getView read it on each call, so
     * later changes to the list show on the next redraw.
     */
    private List<Coupons> data;
    private String couponstype;
    private String phone;
    /**
     * couponstype decides the style of every row: "0" hides the corner badge, and any other value
     * shows it and greys the price. phone is shown unchanged in every row.
     */
    public CouponsAdapter(Context mContext,List<Coupons> data,String couponstype,String phone) {
  		this.mContext = mContext;
  		this.data = data;
  		this.couponstype=couponstype;
  		this.phone=phone;
  		System.out.println("adapter:"+couponstype);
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
		// The position doubles as the row id, so an id follows the slot, not the coupon, when the
		// list changes.
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates with attachToRoot false because the list view attaches the row itself.
			// findViewById runs only for new rows, and its results are cached in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.coupons_item, parent,false);
				viewHolder = new ViewHolder();
				viewHolder.couponspricecharhead_txt=(TextView)convertView.findViewById(R.id.couponspricecharhead_txt);
				viewHolder.couponspricechartail_txt=(TextView)convertView.findViewById(R.id.couponspricechartail_txt);
				viewHolder.couponsprice_txt=(TextView)convertView.findViewById(R.id.couponsprice_txt);
				viewHolder.couponstype_txt=(TextView)convertView.findViewById(R.id.couponstype_txt);
				viewHolder.coupons_imgview=(ImageView)convertView.findViewById(R.id.coupons_imgview);
				viewHolder.couponsphone_txt=(TextView)convertView.findViewById(R.id.couponsphone_txt);
				viewHolder.couponslimit_txt=(TextView)convertView.findViewById(R.id.couponslimit_txt);
				viewHolder.couponsend_txt=(TextView)convertView.findViewById(R.id.couponsend_txt);
				viewHolder.couponsstart_txt=(TextView)convertView.findViewById(R.id.couponsstart_txt);
				viewHolder.coupons_linear=(RelativeLayout)convertView.findViewById(R.id.coupons_linear);
				convertView.setTag(viewHolder);
			} else {
				// A recycled row keeps the views it found when first inflated, along with the
				// text, colours and visibility the last bound coupon left on them.
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Coupons cou = data.get(position);
            // couponstype is fixed for the adapter's life, so every row takes the same branch and
            // a recycled row never carries the other branch's styling.
            if(couponstype.equals("0")){
            	viewHolder.coupons_imgview.setVisibility(View.GONE);
            }
            else{
		    // getIs_used must return non-null here. "1" picks the used corner image, and any other
		    // value picks the other image.
		    if(cou.getIs_used().equals("1")){
		    	 viewHolder.coupons_imgview.setBackgroundResource(R.drawable.topright_used);
		    }else{
		    	viewHolder.coupons_imgview.setBackgroundResource(R.drawable.topright_deadline);
		    }
		    viewHolder.coupons_imgview.setVisibility(View.VISIBLE);
			viewHolder.coupons_linear.setBackgroundResource(R.drawable.coupons_uesd);
			// Head, tail and price text all share this one colour read from app resources.
			int color=mContext.getResources().getColor(R.color.small_gray);
			viewHolder.couponspricecharhead_txt.setTextColor(color);
			viewHolder.couponspricechartail_txt.setTextColor(color);
			viewHolder.couponsprice_txt.setTextColor(color);
            }
		      // use_way decides what the price shows. "1" shows coupon_money with the head mark,
		      // "2" shows coupon_time with a fixed tail unit, and any other value shows a fixed 1.
		      if(cou.use_way.equals("1")){
		    	   viewHolder.couponspricecharhead_txt.setVisibility(View.VISIBLE);
		    	   viewHolder.couponspricechartail_txt.setVisibility(View.GONE);
		    	   viewHolder.couponsprice_txt.setText(cou.getCoupon_money());
		    	   viewHolder.couponslimit_txt.setText("停车现金抵用劵");
		       }else if(cou.use_way.equals("2")){
		    	   // INVISIBLE still reserves the head's space in the layout, unlike the GONE used
		    	   // on the tail in the first branch.
		    	   viewHolder.couponspricecharhead_txt.setVisibility(View.INVISIBLE);
		    	   viewHolder.couponspricechartail_txt.setVisibility(View.VISIBLE);
		    	   viewHolder.couponspricechartail_txt.setText("小时");
		    	   viewHolder.couponsprice_txt.setText(cou.getCoupon_time());
			   	   viewHolder.couponslimit_txt.setText("停车时间抵用劵");
		     }else{
		    	 viewHolder.couponspricecharhead_txt.setVisibility(View.INVISIBLE);
		    	 viewHolder.couponspricechartail_txt.setVisibility(View.VISIBLE);
		    	 viewHolder.couponsprice_txt.setText("1");
			   	 viewHolder.couponslimit_txt.setText("停车次数抵用劵");
		     }
		      // Promotion codes are tested before seckill_id. For example, a coupon with
		      // promotion_type "2" and a seckill_id still gets the "2" label. seckill_id counts
		      // only when no listed code matches, and any non-null value, even an empty one, picks
		      // its label.
		      if(cou.getPromotion_type().equals("1")){
		    	  viewHolder.couponstype_txt.setText("新用户专享");
		    	  
		      }else if(cou.getPromotion_type().equals("2")){
		    	  viewHolder.couponstype_txt.setText("摇一摇红包");
		    	  
		      }else if(cou.getPromotion_type().equals("5")){
		    	  viewHolder.couponstype_txt.setText("分享红包");
		      }else if(cou.getPromotion_type().equals("8")){
		    	  viewHolder.couponstype_txt.setText("闪惠红包");
			  }
		      else if(cou.getSeckill_id()!=null){
			    	  viewHolder.couponstype_txt.setText("秒杀红包");
			  }
		      else{
		    	  viewHolder.couponstype_txt.setText("普通红包");
		      }
		      
              // These show whatever text the Coupons setters or the parcel stored, with no further
              // formatting.
              viewHolder.couponsstart_txt.setText(cou.getGet_time());
              viewHolder.couponsend_txt.setText(cou.getAvailable_time());
              viewHolder.couponsphone_txt.setText(phone);
		return convertView;
	}

    /**
     * Caches one row's child views in the row's tag, so rebinding a recycled row skips
     * findViewById.
     */
    static class ViewHolder{
	  TextView couponsprice_txt;
	  TextView couponspricecharhead_txt;
	  TextView couponspricechartail_txt;//单位
	  TextView couponstype_txt;
	  TextView couponslimit_txt;
	  TextView couponsstart_txt;
	  TextView couponsend_txt;
	  TextView couponsphone_txt;
	  ImageView coupons_imgview;
	  RelativeLayout coupons_linear;
    }
	
}
