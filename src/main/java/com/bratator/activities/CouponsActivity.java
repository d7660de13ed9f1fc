/*
 * Coupon screen with two tabs sharing one frame: a fragment for unused coupons and one for used
 * ones. Both fragments are added once at start with the used one hidden, and each tab click shows
 * one and hides the other, so neither is recreated when switching. The fragments can read the
 * start intent's appid through getAppid.
 */
package com.bratator.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bratator.R;
import com.bratator.entity.SystemConstant;

/**
 * My coupons: two tabs, the usable ones (CouponsNoUsedActivity) and the used or expired ones
 * (CouponsUsedActivity). The fragments ask getAppid() for the appid they send.
 */
public class CouponsActivity extends FragmentActivity implements View.OnClickListener {
	private String appid;
	private Fragment nouse, used;
	private TextView nouse_txt, used_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupons);
		appid = getIntent().getStringExtra(SystemConstant.APPIDNAMEExtra);
		((TextView) findViewById(R.id.topcenter_txt)).setText("我的优惠劵");
		findViewById(R.id.topleft_imgbtn).setOnClickListener(this);
		nouse_txt = (TextView) findViewById(R.id.nouse_txt);
		used_txt = (TextView) findViewById(R.id.used_txt);
		nouse_txt.setOnClickListener(this);
		used_txt.setOnClickListener(this);
		nouse = new CouponsNoUsedActivity();
		used = new CouponsUsedActivity();
		// The unused tab starts out shown and selected.
		getSupportFragmentManager().beginTransaction().add(R.id.coupons_frame, nouse)
				.add(R.id.coupons_frame, used).hide(used).commit();
		nouse_txt.setSelected(true);
	}

	/** The appid this screen was started with. */
	public String getAppid() {
		return appid;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topleft_imgbtn) {
			finish();
		} else {
			// Any click other than back comes from one of the two tabs; the selected flags follow
			// whichever fragment is shown.
			boolean showUsed = v.getId() == R.id.used_txt;
			if (showUsed) {
				getSupportFragmentManager().beginTransaction().show(used).hide(nouse).commit();
			} else {
				getSupportFragmentManager().beginTransaction().show(nouse).hide(used).commit();
			}
			used_txt.setSelected(showUsed);
			nouse_txt.setSelected(!showUsed);
		}
	}
}
