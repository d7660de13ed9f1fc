/*
 * Reads a recharge amount, rounds it to two decimals and, if the result is at least 0.01, opens
 * GasRechargeActivity with type "recharge", the user id, the app id and the price. The top-right
 * button opens RechargeListActivity with the same ids. Both ids are read from the launching Intent
 * in onCreate and passed on unchanged.
 */
package com.bratator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratator.R;
import com.bratator.entity.SystemConstant;
import com.bratator.weights.ClearEditText;
import com.bratator.weights.CustomToast;

import java.text.DecimalFormat;

public class RechargeActivity extends Activity implements View.OnClickListener {
	private ImageButton topleft_imgbtn,topright_imgbtn;
	private TextView topcenter_txt;
	private Button recharge_btn;
	private ClearEditText inputrecharg_edit;
	private String userid;
	private String appid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recharge);
		Intent intent=getIntent();
		// Without an Intent, userid and appid stay null and are passed on as null.
		if(intent!=null){
			userid=intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
			appid=intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
		}
		initweight();
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.recharge_btn) {
			Intent intent=new Intent(this,GasRechargeActivity.class);
			intent.putExtra("type", "recharge");
			intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
			intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
			try{
				// Rounds to two decimals by formatting and parsing again; e.g. 0.004 becomes
				// "0.00", then 0, which is rejected below.
				DecimalFormat df = new DecimalFormat("##0.00"); 
				// Empty or non-numeric text throws NumberFormatException, which is caught below.
				float priceF=Float.valueOf(inputrecharg_edit.getText().toString());
				priceF=Float.valueOf(df.format(priceF));
				// Amounts under 0.01 after rounding, including zero and negatives, only show a
				// toast.
				if (priceF>=0.01) {
					intent.putExtra("price", priceF);
					startActivity(intent);
				}else {
					CustomToast.showToast(getApplicationContext(), "请输入有效充值金额", 1000);
				}
			} catch(NumberFormatException ne) {
				CustomToast.showToast(getApplicationContext(), "请输入正确金额数字", 1000);
			}
			
		}else if (v.getId()==R.id.topleft_imgbtn) {
			finish();
		}else if (v.getId()==R.id.topright_imgbtn) {
			Intent intent=new Intent(this,RechargeListActivity.class);
			intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
			intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
			startActivity(intent);
		}
	}

	/**
	 * Wires the recharge, back and record buttons to onClick and shows the record button.
	 */
	public void initweight() {
		topleft_imgbtn=(ImageButton) findViewById(R.id.topleft_imgbtn);
		topright_imgbtn= (ImageButton) findViewById(R.id.topright_imgbtn);
		topcenter_txt=(TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("充值");
		topright_imgbtn.setVisibility(View.VISIBLE);
		topright_imgbtn.setImageResource(R.drawable.record);
		topleft_imgbtn.setOnClickListener(this);
		inputrecharg_edit=(ClearEditText) findViewById(R.id.inputrecharg_edit);
		recharge_btn=(Button) findViewById(R.id.recharge_btn);
		recharge_btn.setOnClickListener(this);
		topright_imgbtn.setOnClickListener(this);
	}	
}
