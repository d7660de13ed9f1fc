/*
 * Shows a fixed web page in a WebView with JavaScript enabled, under a title bar whose left image
 * button closes the screen; the back key closes it too.
 */
package com.bratator.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratator.R;

//违章查询
public class IllegalqueryActivity extends Activity implements View.OnClickListener{

	private WebView illegalquery_webview; //违章查询webview
	private ImageButton topleft_imgbtn; //返回按钮
	private TextView topcenter_txt; //标题
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after the content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.illegal_query);
		// Has to come before the next line, which would hit a null button if the views had not
		// been looked up yet.
		initweight();
		topleft_imgbtn.setOnClickListener(this);
		illegalquery_webview = (WebView) findViewById(R.id.illegalquery_webview);
		WebSettings settings = illegalquery_webview.getSettings();
		settings.setJavaScriptEnabled (true);
		illegalquery_webview.loadUrl("http://m.weizhang8.cn/");
	}
	
	//初始化控件
	public void initweight(){
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topleft_imgbtn.setImageResource(R.drawable.topreturn);
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("违章查询");
	}
	
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.topleft_imgbtn){
			finish();
		} 
	}
	
	//返回键 关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK)){
			// Back always ends the screen, so the WebView's own page history is never walked back;
			// super still runs afterwards.
			finish();
			}
		return super.onKeyDown(keyCode, event);
		}
	
	

}
