/*
 * Settings screen whose behaviour depends on the appid extra: it picks the preference store and,
 * when it equals GASAPPID, alternate page links and service wording. Each row click goes through
 * onClick, which opens web pages in H5PageActivity, starts the navigation chooser for a result,
 * toggles voice reminders through a confirmation dialog, dials a number or starts cache clearing.
 * Cache clearing runs on the clear thread, which posts message 5 to handler so the size label is
 * refreshed on the UI thread. The launching intent must carry appid, since initweight calls equals
 * on it during onCreate.
 */
package com.bratator.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.R;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.DataCleanManager;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.CustomToast;

import java.io.File;

/**
 * @类描述：设置界面
 */
public class SettingActivity extends Activity implements OnClickListener {
    String userid, appid;
    private TextView topcenter_txt, navigationset_txt,useagreement_txt, clearset_txt, disclaimer_txt;
    private ImageButton back, topleft_imgbtn;
    private ImageView isneedttl_txt;
    private RelativeLayout functionintroduce_relay, navigationset_relay, clearset_relay, homepageset_relay,aboutus_relay;
    private TextView setting_telNum;

    /**
     * True means voice reminders are off; the stored value replaces this default in initweight and
     * each confirmed dialog flips it.
     */
    boolean noneedttl = true;
    SharePerfermanceString share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.setting);
        userid = this.getIntent().getStringExtra(SystemConstant.USERIDNAMEExtra);
        appid = this.getIntent().getStringExtra(SystemConstant.APPIDNAMEExtra);
        // Must be created before initweight, which reads the stored reminder flag from it.
        share = new SharePerfermanceString(
                getApplicationContext(), appid);
        initweight();

        Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        File f = getFilesDir();// 获取默认的内存存储位置
        try {
            // Shows the current size of the app's files directory; if measuring throws, the label
            // keeps its layout text.
            clearset_txt.setText(DataCleanManager.getCacheSize(f));
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        if (view.getId() == R.id.isneedpass_relay) {
            // 该项无操作
        } else if (view.getId() == R.id.topleft_imgbtn) {
            finish();
        } else if (view.getId() == R.id.useagreement_txt) {
            String url ="https://www.app-vendor.example/weixin/app_protocal/AppProtocal.html";
            if (appid.equals(SystemConstant.GASAPPID)) {
                url = "https://www.app-vendor.example/weixin/app_protocal/AppProtocal.html";
            }
            intent.putExtra(SystemConstant.H5URLNAMEExtra, url);
            intent.putExtra(SystemConstant.H5TITLENAMEExtra, "使用协议");
            intent.setClass(SettingActivity.this,
                    H5PageActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.disclaimer_txt) {
            String url ="https://www.app-vendor.example/weixin/ResponsibleStatement/ResStatement.html";
            if (appid.equals(SystemConstant.GASAPPID)) {
                url = "https://www.app-vendor.example/weixin/ResponsibleStatementForS/ResStatement.html";
            }
            intent.putExtra(SystemConstant.H5URLNAMEExtra,
                    url);
            intent.putExtra(SystemConstant.H5TITLENAMEExtra, "免责声明");
            intent.setClass(SettingActivity.this,
                    H5PageActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.navigationset_relay) {
            intent.setClass(this,
                    SetnavigationchoseActivity.class);

            // Request code 0 is the one onActivityResult checks before showing the returned label.
            startActivityForResult(intent, 0);

        } else if (view.getId() == R.id.clearset_relay) {
            // The label stays at this in-progress text until handler receives message 5 from the
            // clear thread.
            clearset_txt.setText("正在清除...");
            // Deletion runs off the UI thread so the screen stays responsive while files are
            // removed.
            new clear().start();
        } else if (view.getId() == R.id.functionintroduce_relay) {
            String url = "https://www.app-vendor.example/weixin/FunctionIntroduction/FunctionIntroForUser.html";
            if (appid.equals(SystemConstant.GASAPPID)) {
                url = "https://www.app-vendor.example/weixin/FunctionIntroductionForS/FunctionIntroForUser.html";
            }
            intent.putExtra(SystemConstant.H5TITLENAMEExtra, "功能介绍");
            intent.putExtra(SystemConstant.H5URLNAMEExtra, url);
            intent.setClass(SettingActivity.this,
                    H5PageActivity.class);
            startActivity(intent);

        } else if (view.getId() == R.id.homepageset_relay) {
            // Only the confirm button changes state; cancelling just closes the dialog and leaves
            // the flag and image as they were.
            final SweetAlertDialog pDialog = new SweetAlertDialog(SettingActivity.this);
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    pDialog.dismiss();
                    // Example: noneedttl true (reminders off) becomes false, the "on" image is
                    // shown, and false is stored.
                    if (noneedttl) {
                        noneedttl = false;
                        isneedttl_txt.setBackgroundResource(R.drawable.on);
                    } else {
                        noneedttl = true;
                        isneedttl_txt.setBackgroundResource(R.drawable.off);
                    }
                    // Persisting the new value lets the next visit restore it in initweight.
                    share.putBoolean(
                            SystemConstant.TTLNAMEExtra,
                            noneedttl);
                }
            });
            pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
            pDialog.setConfirmText("确定").setCancelText("取消");
            // The title offers the opposite of the current state: turning reminders on while they
            // are off, and off while they are on.
            if (noneedttl) {
                pDialog.setTitleText("是否打开语音提醒");
            } else {
                pDialog.setTitleText("是否关闭语音提醒");
            }
            pDialog.show();
        } else if (view.getId() == R.id.aboutus_relay) {
            intent.setClass(SettingActivity.this, Setting_AboutUs_Activity.class);
            intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
            startActivity(intent);
        } else if (view.getId() == R.id.setting_telNum) {
            // Dials whatever text the view currently shows.
            String phoneNum = setting_telNum.getText().toString();
            Intent intent1 = new Intent();
            // ACTION_CALL places the call directly and needs the CALL_PHONE permission.
            intent1.setAction("android.intent.action.CALL");
            intent1.setData(Uri.parse("tel:" + phoneNum));
            startActivity(intent1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser returns RESULT_CANCELED, so the label is only replaced after a real
        // choice, whose intent always carries the extras.
        if (requestCode == 0 && resultCode == this.RESULT_OK) {
            Bundle bundle = data.getExtras();
            navigationset_txt.setText(bundle.getString("navigation"));
        }
    }

    public void initweight() {
        TextView settingwxservice_txt = (TextView) this.findViewById(R.id.settingwxservice_txt);
        if (appid.equals(SystemConstant.GASAPPID)) {
            settingwxservice_txt.setText("示例油站服务");
        }
        topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
        topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
        topcenter_txt.setText("设置");
        // back is the same view as topleft_imgbtn; this listener closes the screen.
        back = (ImageButton) findViewById(R.id.topleft_imgbtn);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        navigationset_txt = (TextView) findViewById(R.id.navigationset_txt);
        isneedttl_txt = (ImageView) findViewById(R.id.isneedttl_txt);
        // Only the "off" image is set here; when the flag is false the layout's own image stays.
        noneedttl = share.getBoolean(SystemConstant.TTLNAMEExtra);
        if (noneedttl) {
            isneedttl_txt
                    .setBackgroundResource(R.drawable.off);
        }
        clearset_txt = (TextView) findViewById(R.id.clearset_txt);
        useagreement_txt = (TextView) findViewById(R.id.useagreement_txt);
        disclaimer_txt = (TextView) findViewById(R.id.disclaimer_txt);
        navigationset_relay = (RelativeLayout) findViewById(R.id.navigationset_relay);
        clearset_relay = (RelativeLayout) findViewById(R.id.clearset_relay);
        functionintroduce_relay = (RelativeLayout) findViewById(R.id.functionintroduce_relay);
        homepageset_relay = (RelativeLayout) this.findViewById(R.id.homepageset_relay);
        setting_telNum = (TextView) findViewById(R.id.setting_telNum);
        aboutus_relay = (RelativeLayout) findViewById(R.id.aboutus_relay);
        useagreement_txt.setOnClickListener(this);
        disclaimer_txt.setOnClickListener(this);
        navigationset_relay.setOnClickListener(this);
        clearset_relay.setOnClickListener(this);
        functionintroduce_relay.setOnClickListener(this);
        homepageset_relay.setOnClickListener(this);
        aboutus_relay.setOnClickListener(this);

        setting_telNum = (TextView) this.findViewById(R.id.setting_telNum);

        setting_telNum.setOnClickListener(this);

    }

    /**
     * Created on the main thread along with the activity, so handleMessage runs on the UI thread
     * and may touch views sent from the clear thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 5 is sent by clear only after both deletions return without throwing.
            if (msg.what == 5) {
                CustomToast.showToast(getApplicationContext(), "清除缓存成功", 1000);
                File f = getFilesDir();// 获取默认的内存存储位置
                try {
                    // Recomputes the size from the same directory onCreate measured, so the label
                    // reflects what is left.
                    clearset_txt.setText(DataCleanManager.getCacheSize(f));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
    };

    /**
     * If sleeping or either clean step throws, no message is sent and the label keeps showing the
     * in-progress text.
     */
    class clear extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // Waits one second before deleting, so the in-progress text is visible for at
                // least that long.
                Thread.sleep(1000);
                // Clears internal files first and then the external cache, both through the
                // application context.
                DataCleanManager.cleanFiles(getApplicationContext());
                DataCleanManager.cleanExternalCache(getApplicationContext());
                Message msg = new Message();
                msg.what = 5;
                handler.sendMessage(msg);
            } catch (Exception ex) {
                ex.getStackTrace();
            }

        }
    }
}
