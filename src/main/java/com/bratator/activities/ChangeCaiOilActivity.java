/*
 * Lets the user edit the fuel grade of one vehicle and reports the chosen grade back to the
 * calling screen. The vehicle number and current grade arrive as intent extras, and the field is
 * filled from a picker dialog. Saving posts both values to a server on a worker thread. The
 * received intent is reused as the result: a confirmed save puts the new grade into it, while the
 * title-bar button or any key puts back the grade the screen started with.
 */
package com.bratator.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.R;
import com.bratator.entity.Operaton;
import com.bratator.weights.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改车辆油品号
 */
public class ChangeCaiOilActivity extends Activity {

    private TextView carnumTV;
    private ClearEditText oilET;
    private Button saveBN;
    private TextView topcenter_txt;
    private ImageButton topleft_imgbtn;
    private String carnum;
    private String oil;
    private String changeoil;
    private Intent intent;
    SweetAlertDialog sd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.changecaroil);
        // init must run before bindViews, because it reads the carnum and oil extras that
        // bindViews writes into the views, and findViews must run before setListener attaches
        // listeners to those views.
        init();
        findViews();
        bindViews();
        setListener();
    }

    private void init() {
        topcenter_txt = (TextView) this.findViewById(R.id.topcenter_txt);
        topcenter_txt.setText("编辑油品号");
        topleft_imgbtn = (ImageButton) this.findViewById(R.id.topleft_imgbtn);
        intent = getIntent();
        carnum = intent.getStringExtra("carnum");
        oil = intent.getStringExtra("oil");

    }

    private void findViews() {
        carnumTV = (TextView) findViewById(R.id.co_tv_carnum);
        oilET = (ClearEditText) findViewById(R.id.co_et_oil);
        saveBN = (Button) findViewById(R.id.co_bn_save);
    }

    private void bindViews() {
        carnumTV.setText(carnum);
        oilET.setText(oil);
    }

    private void setListener() {
        oilET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOilDialog();
            }
        });

        saveBN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeOil();
            }
        });
        topleft_imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving by the title-bar button returns RESULT_OK with the grade received at
                // start, so the caller sees no change even if the field was edited.
                intent.putExtra("oil", oil);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void showOilDialog() {
        // The tapped index selects from this fixed list, e.g. which = 2 puts "92" into the field.
        final String[] arr = {"0", "90", "92", "93", "97"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择油品");
        builder.setItems(arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // changeoil only records the pick; the save reads the text field itself, not this
                // variable.
                changeoil = arr[which];
                oilET.setText(changeoil);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void changeOil() {
        // Input that is only whitespace counts as empty and stops here with a prompt, before any
        // dialog or thread is started.
        if (oilET.getText().toString().trim().length() == 0)
            Toast.makeText(ChangeCaiOilActivity.this, "请选择油品", Toast.LENGTH_SHORT).show();
        else {
            // The progress dialog is kept in sd so the worker's UI callback can later dismiss it
            // or turn it into an error.
            sd = new SweetAlertDialog(ChangeCaiOilActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            sd.setTitleText("正在保存数据");
            sd.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String lastoil = oilET.getText().toString();
                    String[] param = {"carNub", "productName"};
                    String[] value = {carnum, lastoil};
                    Operaton op = new Operaton();
                    // This network call blocks, which is why it runs on the new thread; the string
                    // "f" is taken as a failed connection and anything else is parsed as JSON.
                    String result = op.getDatafromService("Park", "changeOil.do", "park", param, value);
                    if (!result.equals("f")) {
                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(result);
                            int res = jsonObj.getInt("res");
                            int flag = jsonObj.getInt("flag");
                            // The new value is returned and the activity finishes only when both
                            // res and flag are 1. Otherwise the screen stays, with the failure shown.
                            if (flag == 1 && res == 1) {
                                intent.putExtra("oil", lastoil);
                                setResult(RESULT_OK, intent);
                                Log.e("---------->>>>连接", "成功");
                                finish();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing res or flag key lands here; the activity
                            // is then not finishing, so the callback below shows the failure.
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("---------->>>>连接", "服务器连接失败");
                    }
                    // Saved: the screen is finishing and the dialog closes. Otherwise it shows the failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isFinishing() is true only after the success branch has called
                            // finish(), so it is how the UI thread learns whether the save
                            // succeeded.
                            if (isFinishing()) {
                                sd.dismiss();
                            } else {
                                sd.setTitleText("保存失败，请稍后再试");
                                sd.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            }
                        }
                    });
                }
            }).start();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press, not only Back, reaches here, returns the starting grade and finishes the
        // screen.
        intent.putExtra("oil", oil);
        setResult(RESULT_OK, intent);
        finish();
        return super.onKeyDown(keyCode, event);
    }
}
