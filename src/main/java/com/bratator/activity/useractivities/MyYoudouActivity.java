/*
 * Shows the count received in the "oilbean" intent extra on the myyoudou layout and routes clicks.
 * The top-left button finishes the activity. The button under the count opens a help page in
 * H5PageActivity. The top-right text opens YoudouIntroActivity with no extras. Unlike
 * MyJifenActivity, it keeps the layout's own icon, label and button text.
 */
package com.bratator.activity.useractivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratator.R;
import com.bratator.activities.H5PageActivity;
import com.bratator.entity.SystemConstant;

public class MyYoudouActivity  extends Activity implements OnClickListener{
	/**
	 * Replaced in onCreate by the extra, which is null when the intent does not carry it.
	 */
	String oilnumber="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myyoudou);
		Intent intent=getIntent();
		oilnumber=intent.getStringExtra("oilbean");
		// Runs after oilnumber is set, because initweight writes that value into the count view.
		initweight();
	}
	private void initweight() {
		
		TextView topright_txt=(TextView)findViewById(R.id.topright_txt);
		topright_txt.setText("使用说明");
		topright_txt.setVisibility(View.VISIBLE);
		
		TextView topcenter_txt=(TextView)findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("加油油豆");
		topright_txt.setOnClickListener(this);
		
		ImageButton topleft_img=(ImageButton)findViewById(R.id.topleft_imgbtn);
		topleft_img.setOnClickListener(this);
		
		Button howgetyoudou_btn=(Button)findViewById(R.id.howgetyoudou_btn);
		howgetyoudou_btn.setOnClickListener(this);
		
		TextView youdounumber_txt=(TextView)findViewById(R.id.youdounumber_txt);
		youdounumber_txt.setText(oilnumber);
		
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.topleft_imgbtn) {
			finish();
		}else if (v.getId()==R.id.howgetyoudou_btn) {
			String url = "https://www.fuelapp.example/web/gas/oilbean/HowToGetBeans.html";
			Intent intent = new Intent();
			intent.putExtra(SystemConstant.H5TITLENAMEExtra, "如何获取油豆");
			intent.putExtra(SystemConstant.H5URLNAMEExtra, url);
			intent.setClass(this, H5PageActivity.class);
			this.startActivity(intent);
		}else if (v.getId()==R.id.topright_txt) {
			// 跳转到使用说明
			Intent intent=new Intent(this, YoudouIntroActivity.class);
			// No "type" extra is added here, unlike the matching call in MyJifenActivity.
			this.startActivity(intent);
		}	
	}
}
