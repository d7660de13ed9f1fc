/*
 * Shows a static usage-instructions screen under a custom title bar whose back button closes it.
 */
package com.bratator.activity.useractivities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratator.R;

public class YoudouIntroActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.youdouintro);
		TextView title = (TextView) findViewById(R.id.topcenter_txt);
		title.setText("使用说明");
		ImageButton topleft_img = (ImageButton) findViewById(R.id.topleft_imgbtn);
		// The title bar's back button only finishes this activity and returns to the previous
		// screen.
		topleft_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
