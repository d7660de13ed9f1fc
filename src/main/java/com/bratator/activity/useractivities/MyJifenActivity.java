/*
 * Shows a count passed in through the launching intent on the myyoudou layout, relabelling its
 * header, icon, title and button text for this screen. The activity handles every click itself.
 * The top-left button closes it. The button below the count opens H5PageActivity with a title and
 * page address. The top-right text opens YoudouIntroActivity with the extra type "jifen".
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bratator.R;
import com.bratator.activities.H5PageActivity;
import com.bratator.entity.SystemConstant;

public class MyJifenActivity extends Activity implements OnClickListener{
	/**
	 * This default holds only until onCreate runs. getStringExtra returns null when the "oilbean"
	 * extra is absent, and that null then replaces the default.
	 */
	String jifen="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// MyYoudouActivity uses the same layout, so initweight overwrites the texts and icon that
		// differ for this screen.
		setContentView(R.layout.myyoudou);
		Intent intent=getIntent();
		jifen=intent.getStringExtra("oilbean");
		// Must run after jifen is read, because initweight copies it into the count view.
		initweight();
	}
	private void initweight() {
		TextView oilnumber_txt =(TextView)findViewById(R.id.jifenoryoudou_txt);
		oilnumber_txt.setText("我有积分");
		
		ImageView bean_img=(ImageView)findViewById(R.id.jifenoryoudou_img);
		bean_img.setImageResource(R.drawable.jifen_logo);
		
		TextView topright_txt=(TextView)findViewById(R.id.topright_txt);
		topright_txt.setText("使用说明");
		topright_txt.setVisibility(View.VISIBLE);
		topright_txt.setOnClickListener(this);
		
		TextView topcenter_txt=(TextView)findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("加油积分");
		
		ImageButton topleft_img=(ImageButton)findViewById(R.id.topleft_imgbtn);
		topleft_img.setOnClickListener(this);
		
		Button howgetyoudou_btn=(Button)findViewById(R.id.howgetyoudou_btn);
		howgetyoudou_btn.setOnClickListener(this);
		howgetyoudou_btn.setText("如何获取积分？");
		
		TextView youdounumber_txt=(TextView)findViewById(R.id.youdounumber_txt);
		youdounumber_txt.setText(jifen);
		
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.topleft_imgbtn) {
			finish();
		}else if (v.getId()==R.id.howgetyoudou_btn) {
			// H5PageActivity receives the title and this address under the two SystemConstant
			// extra keys.
			String url = "https://www.fuelapp.example/web/gas/point/HowToPoint.html";
			Intent intent = new Intent();
			intent.putExtra(SystemConstant.H5TITLENAMEExtra, "如何获取积分");
			intent.putExtra(SystemConstant.H5URLNAMEExtra, url);
			intent.setClass(this, H5PageActivity.class);
			this.startActivity(intent);
		}else if (v.getId()==R.id.topright_txt) {
			// 跳转到使用说明
			Intent intent=new Intent(this, YoudouIntroActivity.class);
			// MyYoudouActivity opens the same activity without this extra, so "jifen" is what
			// distinguishes the two callers.
			intent.putExtra("type", "jifen");
			this.startActivity(intent);
		}	
	}
}
