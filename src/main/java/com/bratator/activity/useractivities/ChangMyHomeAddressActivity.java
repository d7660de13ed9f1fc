/*
 * Form for one home address split into province, city, district and street fields. When opened for
 * an edit, it refills the fields from the stored old address. On save it joins the fields with
 * single spaces, swaps the old entry for the new one in the saved set, records the result as the
 * pending edit and restarts MyHomeAddressActivity with the same appid and user id.
 */
package com.bratator.activity.useractivities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratator.R;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.SharePerfermanceString;

import java.util.HashSet;
import java.util.Set;

/**
 * Adds a home address (edittext_index -1) or edits the one the list stored in edittext_old_address, as
 * "province city [district] [street]". Saves the set myHomeAddess and the pending edit edittext_address
 * in the "token" preferences, then reopens the list.
 */
public class ChangMyHomeAddressActivity extends Activity implements View.OnClickListener {
	/**
	 * The field order matches the order of the parts in a stored address.
	 */
	private static final int[] FIELDS = { R.id.address_province, R.id.address_city, R.id.address_district,
			R.id.address_street };
	private SharedPreferences preferences;
	private String appid, userId, old;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changmyhomeaddress);
		preferences = getSharedPreferences("token", MODE_PRIVATE);
		// The list's edit link passes no extras: the gas app's stored user is meant then.
		appid = getIntent().getStringExtra(SystemConstant.APPIDNAMEExtra);
		if (appid == null) {
			appid = SystemConstant.GASAPPID;
		}
		userId = getIntent().getStringExtra(SystemConstant.USERIDNAMEExtra);
		if (userId == null) {
			userId = new SharePerfermanceString(getApplicationContext(), appid).getString(SystemConstant.USERIDNAMEExtra);
		}
		// An index of 0 or more means an edit. old stays null for a new address, and that null
		// picks both the title and the save path.
		if (preferences.getInt("edittext_index", -1) >= 0) {
			old = preferences.getString("edittext_old_address", "");
			// Splits into at most four parts; e.g. "Zhejiang Hangzhou Xihu" fills three fields and
			// leaves the street empty.
			String[] parts = old.split(" ", FIELDS.length);
			for (int i = 0; i < parts.length; i++) {
				((EditText) findViewById(FIELDS[i])).setText(parts[i]);
			}
		}
		((TextView) findViewById(R.id.topcenter_txt)).setText(old == null ? "添加地址" : "编辑地址");
		findViewById(R.id.topleft_imgbtn).setOnClickListener(this);
		findViewById(R.id.address_save_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topleft_imgbtn) {
			finish();
			return;
		}
		StringBuilder address = new StringBuilder();
		for (int i = 0; i < FIELDS.length; i++) {
			// Spaces are stripped so that a single space can separate the parts; e.g. "Zhe jiang"
			// is saved as Zhejiang.
			String s = ((EditText) findViewById(FIELDS[i])).getText().toString().replace(" ", "");
			// the list reads the city as the second field
			if (i < 2 && s.length() == 0) {
				Toast.makeText(this, "请输入省份和城市", Toast.LENGTH_SHORT).show();
				return;
			}
			// An empty district or street is left out, giving three or two parts.
			if (s.length() > 0) {
				address.append(i > 0 ? " " : "").append(s);
			}
		}
		// Works on a copy, since the set returned by the preferences must not be changed in place;
		// a duplicate address collapses into one entry.
		Set<String> set = new HashSet<String>(preferences.getStringSet("myHomeAddess", new HashSet<String>()));
		// For a new address old is null and nothing is removed.
		set.remove(old);
		set.add(address.toString());
		SharedPreferences.Editor editor = preferences.edit().putStringSet("myHomeAddess", set)
				.putString("edittext_address", address.toString());
		if (old == null) {
			// Keeps an earlier edit's old address from staying stored alongside this add.
			editor.remove("edittext_old_address");
		}
		editor.commit();
		Intent intent = new Intent(this, MyHomeAddressActivity.class);
		intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
		intent.putExtra(SystemConstant.USERIDNAMEExtra, userId);
		startActivity(intent);
		finish();
	}
}
