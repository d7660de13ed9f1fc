/*
 * Shows a web page in a WebView with JavaScript enabled, using the title and URL from the intent
 * extras. The title appears in the top bar, and the top-left button finishes the activity.
 */
package com.bratator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratator.R;
import com.bratator.entity.SystemConstant;

public class H5PageActivity extends Activity implements View.OnClickListener{
	
	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;//正上标题
	private WebView h5_webview;
	String title,url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.h5page);
		Intent intent = getIntent();
		title = intent.getStringExtra(SystemConstant.H5TITLENAMEExtra);
		url = intent.getStringExtra(SystemConstant.H5URLNAMEExtra);
		// initweight must run before the listener is set, because it assigns topleft_imgbtn; title
		// is already read, so the top bar gets it.
		initweight();
		//设置监听事件
		topleft_imgbtn.setOnClickListener(this);
		h5_webview = (WebView) findViewById(R.id.h5_webview);
		// 对WebView进行设置
        WebSettings settings = h5_webview.getSettings();
		// 设置WebView属性,能够执行Javascript脚本
		settings.setJavaScriptEnabled(true);   
		System.out.println(title+url);

		// The URL from the intent is loaded exactly as given.
		h5_webview.loadUrl(url);     
	}
	public void initweight(){
		topleft_imgbtn = (ImageButton)findViewById(R.id.topleft_imgbtn);
		topcenter_txt = (TextView)findViewById(R.id.topcenter_txt);
		topcenter_txt.setText(title);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.topleft_imgbtn){
			finish();
		}
	}
}
