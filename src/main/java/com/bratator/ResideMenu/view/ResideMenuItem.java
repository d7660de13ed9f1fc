package com.bratator.ResideMenu.view;

import android.app.Activity;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratator.R;
import com.bratator.entity.SystemConstant;

/**
 * One row of the side menu: an icon and a title, in the gas app's text colour for GASAPPID as
 * ResideMenuInfo does.
 */
public class ResideMenuItem extends LinearLayout {

	public ResideMenuItem(Activity activity, int icon, String title, String appid) {
		super(activity);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		ImageView iv_icon = new ImageView(activity);
		iv_icon.setImageResource(icon);
		addView(iv_icon);
		TextView tv_title = new TextView(activity);
		tv_title.setText(title);
		tv_title.setPadding(pad, 0, 0, 0);
		tv_title.setTextColor(getResources().getColor(
				SystemConstant.GASAPPID.equals(appid) ? R.color.gastxt_background : R.color.write));
		addView(tv_title);
	}
}
