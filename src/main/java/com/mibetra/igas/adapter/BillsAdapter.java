/*
 * Binds a list of Bill records to bill_item rows, one row per list element, with each row's views
 * found once and kept in a ViewHolder tag. Each row shows the bill time and station name, plus a
 * status label whose text, color and reward tip are chosen from the bill's status code. Its
 * picture is fetched through this adapter's own Volley ImageLoader.
 */
package com.mibetra.igas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.bratator.igas.R;
import com.bratator.entity.Operaton;
import com.bratator.igas.entity.Bill;
import com.bratator.utils.BitmapCache;

import java.util.List;

public class BillsAdapter extends BaseAdapter{
	/**
	 * The list is held by reference, so count and rows follow whatever the caller does to it once
	 * notifyDataSetChanged is called.
	 */
	List<Bill> datas;
	Context mcontex;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	Bitmap bitmap;
	public BillsAdapter(Context context,List<Bill>datas){
		this.datas=datas;
		this.mcontex=context;
		// Each adapter builds its own Volley queue, so every image in these rows goes through one
		// ImageLoader backed by a BitmapCache; like every request, it goes to the server's origin.
		queue=Volley.newRequestQueue(context,new HurlStack(Operaton::server));
		imageLoader=new ImageLoader(queue,new BitmapCache());
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a row's id changes when items before it are added or
		// removed.
		return position;
	}

	/**
	 * A recycled row keeps the holder from its first inflate. Every one of its five views is set
	 * again below, so no text, color or picture from the earlier bill stays on screen.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(mcontex).inflate(R.layout.bill_item, parent, false);
			holder=new ViewHolder();
			holder.rewardtips_txt=(TextView)convertView.findViewById(R.id.rewardtips_txt);
			holder.billtime_txt=(TextView)convertView.findViewById(R.id.billtime_txt);
			holder.billstatus_txt=(TextView)convertView.findViewById(R.id.billstatus_txt);
			holder.gasname_txt=(TextView)convertView.findViewById(R.id.gasname_txt);
			holder.bill_img=(NetworkImageView)convertView.findViewById(R.id.bill_img);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		Bill bill=datas.get(position);
		holder.billtime_txt.setText(bill.getTime());
		holder.gasname_txt.setText(bill.getGasname());
		String status=bill.getBillstatus();
		String statustips;
		// The status must be non-null. Code "0" gives red text and a zero reward tip, and "1"
		// gives black text and an empty tip. Every other code, unknown ones included, falls to the
		// gray branch.
		if(status.equals("0")){
			holder.billstatus_txt.setTextColor(mcontex.getResources().getColor(R.color.red));
			statustips="审核中";
			holder.rewardtips_txt.setText("+0油豆");
		}else if(status.equals("1")){
			// This black comes from com.bratator.R, not from this package's R.
			holder.billstatus_txt.setTextColor(mcontex.getResources().getColor(com.bratator.R.color.black));
			statustips="审核成功";
			holder.rewardtips_txt.setText("");
		}else{
			holder.billstatus_txt.setTextColor(mcontex.getResources().getColor(R.color.small_gray));
			statustips="审核失败";
			holder.rewardtips_txt.setText("无");
		}
		holder.billstatus_txt.setText(statustips);
		String imgUrl=bill.getUrl();
		// A null or empty URL sends no request and drops the row's previous picture. When a URL is
		// present, the login drawable shows while loading and again if the load fails.
		if(imgUrl!=null&&!(imgUrl.equals(""))){
			holder.bill_img.setDefaultImageResId(com.bratator.R.drawable.login);
			holder.bill_img.setErrorImageResId(com.bratator.R.drawable.login);
			holder.bill_img.setImageUrl(imgUrl, imageLoader);
		}else{
			holder.bill_img.setImageUrl(null, imageLoader);
		}
		return convertView;
	}

	/**
	 * Caches one row's five views so that getView skips findViewById when the row is recycled.
	 */
	static class ViewHolder{
		TextView rewardtips_txt;
		TextView billtime_txt;
		TextView billstatus_txt;
		TextView gasname_txt;
		NetworkImageView bill_img;
	}
}
