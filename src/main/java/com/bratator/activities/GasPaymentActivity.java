/*
 * Shows the manualpay1 layout without a title bar; onClick has an empty body and no listener is
 * registered here, so clicks do nothing.
 */
package com.bratator.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bratator.R;

/**
 * 加油支付界面
 *
 */
public class GasPaymentActivity extends Activity 
implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manualpay1);
	}

	@Override
	public void onClick(View v) {
		
	}
}
