/*
 * Hosts the message screen. onCreate reads the appid extra, sets the title, wires three views to
 * onClick and shows the system-message fragment first. On each tab click, onClick puts a new
 * fragment in the container, and the top-left button closes the screen. Fragments can read the
 * appid through getAppid.
 */
package com.bratator.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bratator.R;
import com.bratator.entity.SystemConstant;

/** The message centre: system messages (FindGroupFragment) and my messages (FindUserFragment) under two tabs. */
public class MyActivity extends FragmentActivity implements View.OnClickListener {
	private String appid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);
		// Stays null if the starting intent carried no such extra.
		appid = getIntent().getStringExtra(SystemConstant.APPIDNAMEExtra);
		((TextView) findViewById(R.id.topcenter_txt)).setText("消息");
		findViewById(R.id.topleft_imgbtn).setOnClickListener(this);
		findViewById(R.id.sysmsg_txt).setOnClickListener(this);
		findViewById(R.id.usermsg_txt).setOnClickListener(this);
		show(new FindGroupFragment());
	}

	/** The appid this screen was started with. */
	public String getAppid() {
		return appid;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.sysmsg_txt) {
			show(new FindGroupFragment());
		} else if (v.getId() == R.id.usermsg_txt) {
			show(new FindUserFragment());
		} else {
			finish();
		}
	}

	/**
	 * replace drops whatever fragment is in msg_container, so tapping the same tab twice builds a
	 * fresh fragment each time.
	 */
	private void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.msg_container, fragment).commit();
	}
}
