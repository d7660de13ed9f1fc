/*
 * Lets the user change their login password. onCreate takes appid and userid from the Intent,
 * getinfo loads the phone, the stored password hash and the token from the appid-keyed
 * preferences, and initweight binds the views. onClick checks the input locally, shows a progress
 * dialog and starts childthread, which sends hashed passwords through UserConn.changePass. The
 * thread posts one Message to handler, which shows a success or failure dialog or a network toast
 * on the UI thread.
 */
package com.bratator.activity.useractivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.R;
import com.bratator.entity.ConnNet;
import com.bratator.entity.SystemConstant;
import com.bratator.entity.UserConn;
import com.bratator.utils.MD5;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.ClearEditText;
import com.bratator.weights.CustomToast;

public class UserModifyLoginpasswordActivity extends Activity implements
        View.OnClickListener {
    private ClearEditText modifyoldpassword_edit;
    private ClearEditText modifynewpassword_edit;// 新密码
    private ClearEditText modifynewpasswordagin_edit;// 确认密码
    private Button modifypassword_btn;

    private TextView topcenter_txt;
    private ImageButton topleft_imgbtn;

    SweetAlertDialog pDialog = null;

    private String token, appid, userid;
    private String phone;
    private String oldpassword;
    /**
     * Applied only to the new-password field as an input length cap, so a new password is 6 to 18
     * characters; the confirmation field has no cap.
     */
    private int maxLen = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.usermodifyloginpassword);
        Intent intent = getIntent();
        if (intent != null) {
            appid = intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
            userid = intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
        }

        // getinfo uses appid as the preferences key, so it must run after the Intent extras are
        // read.
        getinfo();
        initweight();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.modifypassword_btn) {
            // The length check uses the untrimmed text, so spaces count toward the 6, while the
            // later comparisons trim.
            if (modifynewpassword_edit.getText().toString().length() < 6) {
                Toast.makeText(UserModifyLoginpasswordActivity.this, "设置密码不得 少于6位", Toast.LENGTH_SHORT).show();
            } else if (oldpassword.equals(MD5.hexdigest(userid + modifyoldpassword_edit.getText().toString().trim()))) {
                if (modifynewpasswordagin_edit.getText().toString().trim().equals(modifynewpassword_edit.getText().toString().trim())) {
                    // Replaces the dialog created in initweight; the handler dismisses this one
                    // when the thread reports back.
                    pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.setTitleText("请稍候");
                    pDialog.show();
                    new childthread().start();
                } else {
                    CustomToast.showToast(getApplicationContext(), "新密码与确认密码不一致", 1000);
                }
            } else {
                CustomToast.showToast(getApplicationContext(), "旧密码输入错误", 1000);
            }
        } else if (v.getId() == R.id.topleft_imgbtn) {
            finish();
        }
    }

    /**
     * Does the network call off the UI thread and always sends exactly one message: what=1 with
     * the server reply, or what=4 for no network, a null reply or any exception.
     */
    class childthread extends Thread {
        @Override
        public void run() {
            Message msg = new Message();
            try {
                if (ConnNet.isNetworkAvailable(UserModifyLoginpasswordActivity.this)) {
                    // Both passwords go to the server as MD5 of the stored phone plus the trimmed
                    // entry, never as plain text.
                    String jiamiold = phone + modifyoldpassword_edit.getText().toString().trim();
                    String jiaminew = phone + modifynewpassword_edit.getText().toString().trim();
                    String oldpass = MD5.hexdigest(jiamiold);
                    String newpass = MD5.hexdigest(jiaminew);

                    // Positional argument array, so the order of these seven values is what
                    // changePass receives.
                    String[] values = {token, appid, userid, phone, oldpass,
                            newpass, SystemConstant.DIVICEID};
                    String str = UserConn.changePass(values);
                    if (str != null) {
                        msg.obj = str;
                        msg.what = 1;
                    } else {
                        msg.what = 4;
                    }
                } else {
                    msg.what = 4;
                }
            } catch (Exception e) {
                msg.what = 4;
                e.printStackTrace();
            }
            handler.sendMessage(msg);
        }
    };

    /**
     * Created with the activity on the main thread, so handleMessage runs on the UI thread and may
     * touch dialogs and views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Closes the progress dialog opened in onClick before showing any result.
            pDialog.dismiss();
            if (msg.what == 1) {
                String str = (String) msg.obj;
                // Only a reply of exactly "1" counts as success; any other string shows the
                // failure dialog.
                if (str.equals("1")) {
                    pDialog = new SweetAlertDialog(UserModifyLoginpasswordActivity.this);
                    pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    pDialog.setTitleText("登录密码修改成功");
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            pDialog.dismiss();
                            // Clears the stored password hash for this appid, then opens the login
                            // screen with the same appid and closes this activity.
                            SharePerfermanceString share = new SharePerfermanceString(getApplicationContext(), appid);
                            share.put(SystemConstant.PASSWORDNAMEExtra, "");
                            Intent intent = new Intent(UserModifyLoginpasswordActivity.this, UserLoginActivity.class);
                            intent.putExtra(
                                    SystemConstant.APPIDNAMEExtra, appid);
                            startActivity(intent);
                            finish();
                        }
                    });
                    pDialog.show();
                } else {
                    pDialog = new SweetAlertDialog(UserModifyLoginpasswordActivity.this);
                    pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("登录密码修改失败");
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            pDialog.dismiss();
                        }
                    });
                    pDialog.show();
                }
            } else if (msg.what == 5) {
                CustomToast.showToast(getApplicationContext(), getApplicationContext().getString(R.string.server_tips), 1000);
            } else if (msg.what == 4) {
                CustomToast.showToast(
                        UserModifyLoginpasswordActivity.this,
                        getApplicationContext().getString(
                                R.string.UnConn_tips), 1000);
            }
        }
    };

    public void getinfo() {
        SharePerfermanceString share = new SharePerfermanceString(getApplicationContext(), appid);
        phone = share.getString(SystemConstant.USERPHONENAMEExtra);
        // login and register store MD5(user id + password), never the password itself
        oldpassword = share.getString(SystemConstant.PASSWORDNAMEExtra);
        token = share.getString(SystemConstant.TOCKENNAMEExtra);
    }

    public void initweight() {
        // Gives pDialog a value before any click; this one is never shown.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
        topleft_imgbtn.setOnClickListener(this);
        topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
        topcenter_txt.setText("修改登录密码");
        topleft_imgbtn.setOnClickListener(this);

        modifyoldpassword_edit = (ClearEditText) findViewById(R.id.modifyoldpassword_edit);
        modifynewpassword_edit = (ClearEditText) findViewById(R.id.modifynewpassword_edit);
        // Caps typing at maxLen characters, so a longer new password cannot be entered.
        modifynewpassword_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        modifynewpasswordagin_edit = (ClearEditText) findViewById(R.id.modifynewpasswordagin_edit);
        modifypassword_btn = (Button) findViewById(R.id.modifypassword_btn);
        modifypassword_btn.setOnClickListener(this);
    }
}
