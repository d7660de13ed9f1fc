/*
 * Adapts a list of Recharge records into recharge_item rows, reusing row views through a
 * ViewHolder kept in each row's tag. Each bind maps the pay type and success flag codes to fixed
 * display strings and shows the amount and the already formatted time.
 */
package com.bratator.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratator.R;

import java.util.List;

public class RechargeAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<Recharge> data= null;

    public RechargeAdapter(Context ctx, List<Recharge> data) {
        mContext = ctx;
        this.data = data;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recharge_item, parent, false);

            holder.price_txt = (TextView) convertView.findViewById(R.id.price_txt);
            holder.time_txt = (TextView) convertView.findViewById(R.id.time_txt);
            holder.paytype_txt=(TextView) convertView.findViewById(R.id.paytype_txt);
            holder.paystatus_txt=(TextView)convertView.findViewById(R.id.paystatus_txt);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Recharge model=data.get(position);
        // Pay type "2" gets the first label, and any other value gets the second. equals is called
        // on the value, so it must not be null.
        if(model.getPay_type().equals("2")){
            holder.paytype_txt.setText("支付宝");
        }else{
            holder.paytype_txt.setText("微信");
        }
        // Only "1" counts as success and sets the red text colour. Every other value shows the
        // cancelled text.
        if(model.getIs_scuess().equals("1")){
            holder.paystatus_txt.setText("充值成功");
            holder.paystatus_txt.setTextColor(mContext.getResources().getColor(R.color.red));
        }else{
            holder.paystatus_txt.setText("充值取消");
        }
        holder.price_txt.setText(model.getRecharge_money());
        // The time was already formatted when setRecharge_time was called, so it is shown as
        // stored.
        holder.time_txt.setText(model.getRecharge_time());
        return convertView;
    }

    /**
     * Holds the row's four text views so a recycled row is rebound without searching its layout
     * again.
     */
    static class ViewHolder {
        TextView        price_txt;
        TextView        time_txt;
        TextView          paytype_txt;
        TextView paystatus_txt;
    }

}
