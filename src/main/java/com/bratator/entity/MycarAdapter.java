/*
 * Adapts a list of Car records into rows of the mycar_item layout, reusing row views through a
 * ViewHolder stored in each row's tag. Each bind shows one of two status images, the car number
 * and the product name, and sets the right-hand panel's width to the value given at construction.
 * Two callback paths leave the adapter: a tap on the right panel goes to onRightItemClickListener
 * with the row position, and a tap on the unselected image goes to OnViewClickListener with the
 * position read back from that image's tag. Both listener fields are read when the tap happens, so
 * they can be set before or after the list is shown.
 */
package com.bratator.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratator.R;

import java.util.List;

public class MycarAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<Car> data= null;
    /**
     * Width applied to item_right on every bind, as a LinearLayout.LayoutParams width (pixels),
     * with the height left to wrap content.
     */
    private int mRightWidth = 0;
    private onRightItemClickListener mListener = null;
    private OnViewClickListener   onViewClickListener;

    public MycarAdapter(Context ctx, List<Car> data, int rightWidth) {
        mContext = ctx;
        this.data = data;
        mRightWidth = rightWidth;
    }

    public void refresh(List<Car> datas) {
        data = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must not be null, because size() is called on it directly.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mycar_item, parent, false);

            holder.licencenum_txt = (TextView) convertView.findViewById(R.id.licencenum_txt);
            holder.item_right = (RelativeLayout)convertView.findViewById(R.id.item_right);
            holder.select_iv=(ImageView) convertView.findViewById(R.id.select_iv);
            holder.noselect_iv=(ImageView) convertView.findViewById(R.id.noselect_iv);
            holder.carproduct_txt=(TextView) convertView.findViewById(R.id.carproduct_txt);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Car car = data.get(position);

        // The position is written on every bind because a recycled image may still carry the
        // position of the row it showed before. The shared listener below reads this tag to know
        // which row was tapped.
        holder.noselect_iv.setTag(position);
        holder.noselect_iv.setOnClickListener(listener);
        // A status of exactly "1" shows select_iv and hides noselect_iv, and any other value does
        // the reverse. equals is called on the status, so it must not be null.
        if(car.getCar_status().equals("1"))
        {
            holder.select_iv.setVisibility(View.VISIBLE);
            holder.noselect_iv.setVisibility(View.GONE);
        }
        else {
            holder.select_iv.setVisibility(View.GONE);
            holder.noselect_iv.setVisibility(View.VISIBLE);
        }
        holder.licencenum_txt.setText(car.getCar_no());

        String pro=car.getProduct_name();
        // A non-empty product name gets "#" appended, so "A" is shown as "A#", while an empty name
        // stays empty. A null name would fail at equals.
        if(!pro.equals(""))
        {
            pro=pro+"#";
        }
        holder.carproduct_txt.setText(pro);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                mRightWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        holder.item_right.setLayoutParams(lp);

        // A new listener is made on each bind so it captures this bind's final position. It is
        // skipped when no right-item listener is set.
        holder.item_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightItemClick(v,position);
                }
            }
        });

        return convertView;
    }

    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }

    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }
    /**
     * One instance serves every row, so the row position comes only from the view's tag set in
     * getView.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(onViewClickListener != null)
                onViewClickListener.onViewClick(v, (Integer) v.getTag());
        }
    };
    public interface OnViewClickListener {
        void onViewClick(View v, int pos);
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }
    /**
     * Holds the row's child views so a recycled row is rebound without searching its layout again.
     */
    static class ViewHolder {
        TextView        licencenum_txt;
        ImageView       select_iv,noselect_iv;
        TextView        carproduct_txt;
        RelativeLayout item_right;
    }
}
