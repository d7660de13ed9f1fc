/*
 * Adapts a list of GasOrder records into gasorder_item rows showing name, time, address and paid
 * amount, with a checkbox that appears only when isselect is true. The checked state comes from
 * the parallel checked list, and each user toggle is reported through onItemCheckedListener with
 * the row position. The adapter never writes to checked itself, so the caller must update that
 * list and call refresh for the new state to survive rebinding.
 */
package com.bratator.entity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bratator.R;

import java.util.List;

/**
 * Gas order list whose rows can show a checkbox. checked holds one checked flag per order, at the
 * same index.
 */
public class OrderAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<GasOrder> data= null;
    List<Boolean> checked= null;
    boolean  isselect;
    private Activity activity=null;
    private onItemCheckedListener  mListener = null;
    String userid;
    /**
     * checked is read only when isselect is true, and then it must be at least as long as data.
     */
    public OrderAdapter(Activity activity,Context ctx, List<GasOrder> data,List<Boolean> checked, String userid,boolean isselect) {
        mContext = ctx;
        this.data = data;
        this.userid=userid;
        this.activity=activity;
        this.isselect=isselect;
        this.checked=checked;
    }

    /**
     * Replaces the data, the flags and the mode together so that checked stays the same length as
     * data before the list is redrawn.
     */
    public void refresh(List<GasOrder> data,List<Boolean> checked,boolean isselect) {
        this.data = data;
        this.isselect=isselect;
        this.checked=checked;
        notifyDataSetChanged();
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gasorder_item, parent, false);

            holder.ordergasname_txt = (TextView) convertView.findViewById(R.id.ordergasname_txt);
            holder.ordertime_txt = (TextView) convertView.findViewById(R.id.ordertime_txt);
            holder.gasaddress_txt = (TextView) convertView.findViewById(R.id.gasaddress_txt);
            holder.orderprice_txt=(TextView) convertView.findViewById(R.id.orderprice_txt);
            holder.isselect_imgview=(CheckBox) convertView.findViewById(R.id.isselect_imgview);
            // Storing the holder in the tag lets recycled rows reuse the looked-up views in the
            // else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GasOrder order = data.get(position);
        holder.ordergasname_txt.setText(order.getGas_name());
        holder.ordertime_txt.setText(order.getAdd_time());
        holder.gasaddress_txt.setText(order.getGas_addr());
        holder.orderprice_txt.setText(order.getPay_money());
        // The listener is attached before setChecked, so binding a recycled row whose box state
        // differs from checked.get(position) fires onItemChecked for this position with that
        // stored value. A new listener on each bind captures this bind's final position.
        holder.isselect_imgview.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (mListener != null) {
                    mListener.onItemChecked(isChecked, position);
                }
            }
        });
        // In select mode the box shows the stored flag for this position. Otherwise it is hidden,
        // and its listener, though attached, cannot be tapped.
        if(isselect){
            holder. isselect_imgview.setVisibility(View.VISIBLE);
            holder. isselect_imgview.setChecked(checked.get(position));
        } else{
            holder.isselect_imgview.setVisibility(View.GONE);
        }

        return convertView;
    }



    public interface onItemCheckedListener {
        void onItemChecked(boolean isChecked, int position);
    }
    public void setOnItemCheckedListener(onItemCheckedListener listener) {
        mListener = listener;
    }
    /**
     * Holds the row's child views so a recycled row is rebound without searching its layout again.
     */
    static class ViewHolder {
        TextView        ordergasname_txt;
        TextView        ordertime_txt;
        TextView           gasaddress_txt;
        TextView orderprice_txt;
        CheckBox isselect_imgview;
    }

}
