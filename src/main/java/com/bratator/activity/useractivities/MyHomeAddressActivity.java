/*
 * Lists the user's saved home addresses. It reads appid and userId from the intent, and the token
 * and current address from the appid-keyed store. It reads the "myHomeAddess" string set from the
 * "token" preferences only to decide whether the empty-state layout starts visible.
 * MyAdapter_MyhomeAddress builds the rows and also receives that layout. The top-right button
 * opens ChangMyHomeAddressActivity for a new entry and closes this list.
 */
package com.bratator.activity.useractivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.bratator.R;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.wheel.widget.adapters.MyAdapter_MyhomeAddress;

import java.util.Set;

public class MyHomeAddressActivity extends Activity{
	private String appid, userId, token,address;
	private RelativeLayout nodata_layout;
	SharePerfermanceString share;
	MyAdapter_MyhomeAddress adapter;
	private ListView listview;
	Set set;
	/**
	 * Set to the current instance in onCreate so other code can reach it; nothing here clears it.
	 */
	public static MyHomeAddressActivity mMyHomeAddressActivity=null;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private ImageView imageview;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialized before the content view is set.
		SDKInitializer.initialize(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myhomelist);
		preferences = this.getSharedPreferences("token",
				MODE_PRIVATE);
		Intent intent = this.getIntent();
		appid = intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
		userId = intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
		share = new SharePerfermanceString(getApplicationContext(), appid);
		token = share.getString(SystemConstant.TOCKENNAMEExtra);
		editor = preferences.edit();
		mMyHomeAddressActivity=this;
		set = preferences.getStringSet("myHomeAddess", null);
		address = share.getString(SystemConstant.ADDRESSNAMEExtra);
		TextView title = (TextView) this.findViewById(R.id.topcenter_txt);
		title.setText("地址");
		ImageButton plus = (ImageButton) this.findViewById(R.id.topright_imgbtn);
		plus.setVisibility(View.VISIBLE);
		plus.setImageResource(R.drawable.more_light);
		ImageButton back = (ImageButton) this.findViewById(R.id.topleft_imgbtn);
		plus.setOnClickListener(new View.OnClickListener() {
			    @Override
				public void onClick(View v) {
                    Intent intent = new Intent(
								MyHomeAddressActivity.this,
								ChangMyHomeAddressActivity.class);
					intent.putExtra(
							SystemConstant.APPIDNAMEExtra,appid);
					intent.putExtra(
							SystemConstant.USERIDNAMEExtra,userId);
					// commit writes synchronously, so -1 is saved before the edit screen starts
					// and reads it.
					editor.putInt("edittext_index", -1);
					editor.commit();
					MyHomeAddressActivity.this.startActivity(intent);
					// The list is closed rather than left on the back stack under the edit screen.
					MyHomeAddressActivity.this.finish();
				}
			});
		back.setOnClickListener(new View.OnClickListener()
		{
					@Override
					public void onClick(View v) {
						MyHomeAddressActivity.this.finish();
					}
		});

		listview = (ListView) this.findViewById(R.id.myhome_list);
		nodata_layout = (RelativeLayout) this.findViewById(R.id.nodata);
		// Shown when the set is absent or empty; otherwise the layout's own visibility for the
		// empty state stays as it is.
		if(set==null||set.size()==0){
			nodata_layout.setVisibility(View.VISIBLE);
		}
		adapter = new MyAdapter_MyhomeAddress(this, nodata_layout, appid,
				userId, token,address);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listview.setDividerHeight(5);
	}
}
