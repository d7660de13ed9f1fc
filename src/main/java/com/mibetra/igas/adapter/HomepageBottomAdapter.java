/*
 * Supplies the pages of a JazzyViewPager, one page per gas station. Each page shows the station
 * name, company and cooperation icons, and the largest saving worked out from its fuel prices and
 * discount. Each page also has controls to open station details and to start navigation;
 * navigation works only after setmylocation has stored an InitNavi and the user's coordinates.
 * Each page is registered with the JazzyViewPager by position when it is created and looked up
 * there again when it is destroyed.
 */
package com.mibetra.igas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratator.entity.GasStation;
import com.bratator.entity.SystemConstant;
import com.bratator.igas.GasStationDetailsActivity;
import com.bratator.igas.R;
import com.bratator.navi.InitNavi;
import com.bratator.utils.JazzyViewPager;
import com.bratator.weights.CustomToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HomepageBottomAdapter extends PagerAdapter {

	/**
	 * Holds only the page built most recently, since each instantiateItem call overwrites it.
	 */
	View view;
	List<GasStation> data = new ArrayList<GasStation>();
	boolean issetmylocation = false;
	Context context;
	JazzyViewPager mJazzy;
	Activity activity;
	String userid;
	private InitNavi initNavi;
	double myjd;
	double mywd;
	public HomepageBottomAdapter(Activity activity, Context context,
			List<GasStation> data, JazzyViewPager mJazzy) {
		this.context = context;
		this.data = data;
		this.mJazzy = mJazzy;
		this.activity = activity;
	}
	
	/*
	 * 刷新程序
	 */
	public void refresh(List<GasStation> data) {
		// Only the list reference is swapped; the pager shows the new pages after
		// notifyDataSetChanged is called on this adapter.
		this.data = data;
	}

	/*
	 * 设置传递过来的用户id
	 */
	public void setuserid(String userid) {
		this.userid = userid;
	}

	/*
	 * 设置我的位置
	 */
	public void setmylocation(InitNavi initnavi,double mlatitude, double mlongtitude) {
		// Latitude is kept in mywd and longitude in myjd, and navigation passes them back in
		// latitude, longitude order. Storing initNavi here is what turns on the navigation click.
		this.myjd = mlongtitude;
		this.mywd = mlatitude;
		this.initNavi=initnavi;
		issetmylocation = true;
	}

	/*
	 * 判断是否定位到我的位置
	 */
	public boolean mylocation() {
		return issetmylocation;
	}
	
	
	@Override
	public Object instantiateItem(View container, int position) {
		// The page is inflated with no parent, so it is attached to the container explicitly
		// further down.
		view = LayoutInflater.from(context).inflate(
				R.layout.homepagebottom_item, null);
		ViewHolder holder = new ViewHolder();
		holder.home_gascompany_img = (ImageView) view
				.findViewById(R.id.home_gascompany_img);
		holder.home_gasname_txt = (TextView) view
				.findViewById(R.id.home_gasname_txt);
		holder.home_details_txt = (TextView) view
				.findViewById(R.id.home_details_txt);
		holder.iscorperation_img = (ImageView) view
				.findViewById(R.id.iscorperation_img);
		holder.home_youhui_txt = (TextView) view
				.findViewById(R.id.home_youhui_txt);
		holder.home_navigation_txt = (TextView) view.findViewById(R.id.home_navigation_txt);
		final GasStation gas = data.get(position);
		holder.home_gasname_txt.setText(gas.getGas_name());
		String stauts=gas.getHow_busy();
		Log.e("===============>>>>>闲忙",stauts);
		// corporation_id and gas_status must be non-null. "100" picks the shiyou icon, and a
		// gas_status of "1" picks the cooperation icon.
		if (gas.getCorporation_id().equals("100")) {
			holder.home_gascompany_img.setImageResource(R.drawable.shiyou_40px);
		} else {
			holder.home_gascompany_img.setImageResource(R.drawable.shihua_40px);
		}
		if (gas.getGas_status().equals("1")) {
			holder.iscorperation_img
					.setImageResource(R.drawable.business_cooperation_icon);
		} else {
			holder.iscorperation_img
					.setImageResource(R.drawable.not_cooperation_icon);
		}
		// The saving is (1 - discount) × highest price × 10, shown with two decimals. Example:
		// prices 7.20 and 7.50 with discount 0.95 give max 7.50, then 0.05 × 7.50 × 10 = 3.75. max
		// starts at 0, so prices of zero or below leave it at 0. A price or discount that won't
		// parse falls to the catch and shows the zero text, as does a null or empty price list.
		if (gas.getGas() != null && gas.getGas().size() > 0) {
			float max = 0;
			try {
				for (int i = 0; i < gas.getGas().size(); i++) {
					float temp = Float.valueOf(gas.getGas().get(i)
							.getGas_price());
					if (temp > max) {
						max = temp;
					}
				}
				float discount = Float.valueOf(gas.getDiscount());
				float youhui = (1 - discount) * max * 10;
				DecimalFormat decimalFormat = new DecimalFormat("##0.00");
				holder.home_youhui_txt.setText("人人加油最高优惠："
						+ decimalFormat.format(youhui) + "毛/升");
			} catch (Exception e) {
				holder.home_youhui_txt.setText("人人加油最高优惠：0毛/升");
				e.getStackTrace();
			}
		} else {
			holder.home_youhui_txt.setText("人人加油最高优惠：0毛/升");
		}
		holder.home_details_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dt = new Intent(activity, GasStationDetailsActivity.class);
				dt.putExtra("gasstaion", gas);
				// type is left empty here, where the favorites list sends "favorite". The app id
				// is the fixed GASAPPID.
				dt.putExtra("type", "");
				dt.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				dt.putExtra(SystemConstant.APPIDNAMEExtra, SystemConstant.GASAPPID);
				activity.startActivity(dt);
			}
		});

		holder.home_navigation_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// initNavi stays null until setmylocation runs, so a click before that only shows
				// a toast.
				if(initNavi!=null){
					initNavi.routeplanToNavi(gas, mywd, myjd);
					} else {
						CustomToast.showToast(context, "定位失败，请尝试手动定位", 1000);
					}
			}
		});
		// Detaches the page from any earlier parent, since ViewGroup.addView throws for a child
		// that already has one.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		((ViewPager) container).addView(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Registering the page under its position lets destroyItem find it again through
		// findViewFromObject.
		mJazzy.setObjectForPosition(view, position);
		return view;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View itemView, Object object) {
		// An identity match works because instantiateItem returns the page view itself as its key.
		return itemView == object;
	}

	/**
	 * The page to remove is looked up by position in the JazzyViewPager; obj is not consulted.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		((ViewPager) container).removeView(mJazzy.findViewFromObject(position));
	}

	/**
	 * Reads straight from the current list, so index must be within getCount().
	 */
	public GasStation getData(int index) {
		return data.get(index);
	}

	static class ViewHolder {
		ImageView home_gascompany_img;
		TextView home_gasname_txt;
		TextView home_details_txt;
		ImageView iscorperation_img;
		TextView home_youhui_txt;
		TextView home_navigation_txt;
	}
}
