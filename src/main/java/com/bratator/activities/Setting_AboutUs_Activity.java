/*
 * About screen that shows a fixed introduction text, a back button that closes it, and a statement
 * link that opens H5PageActivity. The link's page is chosen by the appid extra read in onCreate;
 * the click listener calls equals on it, so the launching intent must supply appid, as
 * SettingActivity does.
 */
package com.bratator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratator.R;
import com.bratator.entity.SystemConstant;

public class Setting_AboutUs_Activity extends Activity {

    private TextView shengmingTV, textView;
    String appid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.setting_aboutus);
        Intent intent1 = this.getIntent();
        if (intent1 != null) {
            // appid stays null if the extra is missing, and a tap on the statement text would then
            // fail.
            appid = intent1.getStringExtra(SystemConstant.APPIDNAMEExtra);
        }
        TextView title = (TextView) findViewById(R.id.topcenter_txt);
        title.setText("关于我们");
        ImageButton back = (ImageButton) findViewById(R.id.topleft_imgbtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        textView = (TextView) findViewById(R.id.textView);
        // The text is set in code, replacing whatever the layout defines for this view.
        String aboutUs = "示例平台是由示例网络科技有限公司投资建设和运营的停车导航平台，其宗旨即为广大驾车人士服务，通过互联网即时的数据传递更新，帮助驾车者寻找目的地附近的价格便宜的，有空位的安全理想的停车场，为停车场和驾车者沟通的信息之桥。通过线上平台和停车场的打通，消费者不但可以看到目标停车场的剩余车位信息，还可以通过线上支付车费让我\n们的出行更方便，更快捷。";
        textView.setText(aboutUs);
        shengmingTV=(TextView)findViewById(R.id.sa_tv_shengming);
        shengmingTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                String url ="https://www.app-vendor.example/weixin/VersionStatement/VerStatement.html";
                // Only an appid equal to GASAPPID switches to the alternate statement page.
                if (appid.equals(SystemConstant.GASAPPID)) {
                    url = "https://www.app-vendor.example/weixin/VersionStatementS/VerStatement.html";
                }
                // Uses the same extra keys SettingActivity passes to H5PageActivity for the page
                // address and title.
                intent.putExtra(SystemConstant.H5URLNAMEExtra, url);
                intent.putExtra(SystemConstant.H5TITLENAMEExtra, "版权声明");
                intent.setClass(Setting_AboutUs_Activity.this, H5PageActivity.class);
                startActivity(intent);
            }
        });
    }
}
