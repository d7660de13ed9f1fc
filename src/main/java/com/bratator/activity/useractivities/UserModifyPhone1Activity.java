/*
 * First step of changing the registered phone number. It loads the phone and the pay-password
 * status for the appid and shows the phone masked. It asks for the login password, and also the
 * pay password when that is enabled. On "next" it passes the appid, both entries and the old phone
 * to UserModifyPhone2Activity without checking the passwords itself.
 */
package com.bratator.activity.useractivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratator.R;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.PublicWay;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.ClearEditText;
import com.bratator.weights.CustomToast;

/**
 * 修改注册的手机号
 */
public class UserModifyPhone1Activity extends Activity implements
        View.OnClickListener {
    private TextView modifyphonenum_txt;
    private ClearEditText inputloginpassword_edit;
    private ClearEditText inputpaypassword_edit;
    private Button modifyphonenext_btn;

    private TextView topcenter_txt;
    private ImageButton topleft_imgbtn;
    private String phone;
    private String appid;
    //是否开启了支付密码
    String passstatus;
    /**
     * Set to true when the pay password is not enabled; its layout is then hidden and
     * inputpaypassword_edit is never bound.
     */
    boolean paypassflag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.usermodifyphone1);
        appid = getIntent().getStringExtra(SystemConstant.APPIDNAMEExtra);
        // Adds this activity to the static PublicWay.activityList shared with other activities.
        PublicWay.activityList.add(this);
        // Must come before initweight, which reads passstatus and phone.
        getinfo();
        initweight();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.modifyphonenext_btn) {
            String pass = inputloginpassword_edit.getText().toString().trim();
            // When paypassflag is true the pay field is not read, so "1" passes the empty check
            // and is forwarded as paypass.
            String paypass = "1";
            if (paypassflag == false) {
                paypass = inputpaypassword_edit.getText().toString().trim();
            }
            // Both checks use trimmed text, so input made only of spaces is rejected.
            if (pass.equals("")) {
                CustomToast.showToast(getApplicationContext(), "请输入登录密码",1000);
            } else if (paypass.equals("")) {
                CustomToast.showToast(getApplicationContext(), "请输入支付密码",1000);
            } else {
                Intent intent = new Intent(UserModifyPhone1Activity.this,
                        UserModifyPhone2Activity.class);
                intent.putExtra(
                        SystemConstant.APPIDNAMEExtra, this.appid);
                intent.putExtra("loginpass", pass);
                intent.putExtra("paypass", paypass);
                intent.putExtra("oldphone", phone);
                // This activity is not finished here, so it stays on the back stack.
                startActivity(intent);
            }
        } else if (v.getId() == R.id.topleft_imgbtn) {
            finish();
        }

    }

    public void initweight() {
        // Only the stored value "1" means a pay password is set; any other value hides the
        // pay-password row.
        if (passstatus.equals("1")) {
            inputpaypassword_edit = (ClearEditText) findViewById(R.id.inputpaypassword_edit);
        } else {
            paypassflag = true;
            ((LinearLayout) findViewById(R.id.paypass_layout)).setVisibility(View.GONE);
        }


        topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
        topleft_imgbtn.setOnClickListener(this);
        topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
        topcenter_txt.setText("更改手机号");

        modifyphonenum_txt = (TextView) findViewById(R.id.modifyphonenum_txt);
        // Keeps the first 3 and last characters from index 7, masking indexes 3 to 6;
        // "13812345678" becomes "138****5678". The phone needs at least 7 characters.
        modifyphonenum_txt.setText(phone.substring(0, phone.length() - phone.substring(3).length()) + "****" + phone.substring(7));
        inputloginpassword_edit = (ClearEditText) findViewById(R.id.inputloginpassword_edit);
        modifyphonenext_btn = (Button) findViewById(R.id.modifyphonenext_btn);
        modifyphonenext_btn.setOnClickListener(this);
    }

    void getinfo() {
        SharePerfermanceString share = new SharePerfermanceString(getApplicationContext(), appid);
        phone = share.getString(SystemConstant.USERPHONENAMEExtra);
        passstatus = share.getString(SystemConstant.USERPAYPASSExtra);
    }
}
