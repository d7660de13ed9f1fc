/*
 * Shows a sharing page that closes itself after five seconds, unless its image button is tapped
 * first; the tap opens MywalletActivity with the same user and app ids and finishes. The gas
 * layout is used when the app id equals SystemConstant.GASAPPID.
 */
package com.bratator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bratator.R;
import com.bratator.entity.SystemConstant;

public class ShareAPPActivity extends Activity {
	private static final long SPLASH_DELAY_MILLIS = 5000;
	private ImageView opencoupons_btn;
	private String appid, userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shareapp);
		appid = getIntent().getStringExtra(SystemConstant.APPIDNAMEExtra);
		userid = getIntent().getStringExtra(SystemConstant.USERIDNAMEExtra);
		// The null check comes first, so a missing app id selects the default layout. This second
		// setContentView replaces the earlier one, so the views looked up below come from the
		// layout chosen here.
		if (appid != null && appid.equals(SystemConstant.GASAPPID)) {
			setContentView(R.layout.shareappgas);

		} else {
			setContentView(R.layout.shareapp);
		}
		opencoupons_btn = (ImageView) findViewById(R.id.opencoupons_btn);
		WindowManager wm = this.getWindowManager();

		int height = wm.getDefaultDisplay().getHeight();
		// The cast needs the button's parent to be a RelativeLayout in both layouts. The bottom
		// margin is a quarter of the display height: for example, 1920 px gives 480 px.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) opencoupons_btn
				.getLayoutParams();
		layoutParams.bottomMargin = height / 4;
		opencoupons_btn.setLayoutParams(layoutParams);
		opencoupons_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareAPPActivity.this,
						MywalletActivity.class);
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
				finish();
			}
		});
		// mHandler finishes the activity for any message, so the what value 1 is not checked.
		mHandler.sendEmptyMessageDelayed(1, SPLASH_DELAY_MILLIS);
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			finish();
			super.handleMessage(msg);
		}
	};
}
