/*
 * Lets the user pick one of three route preferences, saves a key string under "NAVIGATION" in the
 * private "LOCATION_TAG" preferences, and hands a display label back to the caller before closing.
 * onCreate opens the preferences before initweight wires the four buttons to the shared onClick,
 * so share is set before any click can arrive. After saving, onClick sets share to null, which
 * turns any further taps during closing into no-ops.
 */
package com.bratator.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.bratator.R;

/**
 * @类描述：导航选择设置界面
 */
public class SetnavigationchoseActivity extends Activity implements OnClickListener {
    Button systemfirst_btn,highspeedfirst_btn,passtoilstation_btn, cancel_btn;
    /**
     * Preferences file name; whatever else reads the saved choice must open this same name in
     * private mode.
     */
    private final String SHARE_LOCATION_TAG = "LOCATION_TAG";
    private String SHARE_NAVIGATION = "NAVIGATION";
    SharedPreferences share;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.set_navigationchose);
        share = getSharedPreferences(SHARE_LOCATION_TAG, Context.MODE_PRIVATE);
        initweight();
    }

    public void initweight(){
        systemfirst_btn=(Button)findViewById(R.id.systemfirst_btn);
        highspeedfirst_btn=(Button)findViewById(R.id.highspeedfirst_btn);
        passtoilstation_btn=(Button)findViewById(R.id.passtoilstation_btn);
        cancel_btn=(Button)findViewById(R.id.cancel_btn);
        systemfirst_btn.setOnClickListener(this);
        highspeedfirst_btn.setOnClickListener(this);
        passtoilstation_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Blocks a second tap from writing or setting a result again, so only the first choice is
        // kept.
        if(share==null) return;//已选择，界面正在关闭
        // The intent only carries the label back through setResult; nothing is started with it.
        Intent intent=new Intent(this,SettingActivity.class);
        Bundle bundle=new Bundle();
        if(view.getId()==R.id.systemfirst_btn){
            // commit writes synchronously, so the choice is stored before finish returns control
            // to the caller.
            share.edit().putString(SHARE_NAVIGATION, "system")
                    .commit();
            share=null;
            // The "navigation" key must match the key SettingActivity.onActivityResult reads.
            bundle.putString("navigation","系统推荐");
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }else if(view.getId()==R.id.highspeedfirst_btn){
            share.edit().putString(SHARE_NAVIGATION, "highspeed")
                    .commit();
            share=null;
            bundle.putString("navigation","高速优先");
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }else if(view.getId()==R.id.passtoilstation_btn){
            share.edit().putString(SHARE_NAVIGATION, "passtoilstation")
                    .commit();
            share=null;
            bundle.putString("navigation","绕过收费站");
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }else if(view.getId()==R.id.cancel_btn){
            // No setResult here, so the caller gets RESULT_CANCELED and keeps its current label.
            finish();
        }
    }
}
