/*
 * Shows a help screen with a title and an image. A "type" extra equal to "jifen" switches both to
 * the points version; a missing or other value keeps the layout's own image and the oil-bean
 * title. The top-left button closes the screen.
 */
package com.bratator.activity.useractivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratator.R;

public class HowgetYoudouActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.getyoudouintro);
		TextView topcenter_txt=(TextView) findViewById(R.id.topcenter_txt);
		ImageView howyoudouorjifen_img=(ImageView) findViewById(R.id.howyoudouorjifen_img);
		Intent intent=this.getIntent();
		String type= intent.getStringExtra("type");
		// The null check comes first, so a missing extra falls to the else branch and never calls
		// equals on null.
		if(type!=null&&type.equals("jifen")){
			topcenter_txt.setText("如何获取积分");
			howyoudouorjifen_img.setImageResource(R.drawable.how_to_get_jifen);
		}else{
			topcenter_txt.setText("如何获取油豆");
		}
		
		ImageButton topleft_img=(ImageButton) findViewById(R.id.topleft_imgbtn);
		topleft_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
