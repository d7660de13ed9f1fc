/*
 * Screen for uploading a receipt photo linked to a nearby gas station. onCreate reads the user and
 * app ids from the intent, binds the views and starts location updates. The first non-null fix
 * stops the client and launches a worker thread that queries nearby stations and reports through
 * handler1, which shows either the first station or the no-station layout. Picking a photo through
 * SelectPicActivity enables the upload button. Pressing it posts message 1 to handler, which runs
 * toUploadFile, and UploadUtil's completion callback posts message 2 to report the outcome and
 * reset the form. The station list in data is written by the worker thread and read by the
 * selection dialog and handler1.
 */
package com.bratator.igas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bratator.activity.useractivities.ImageShower;
import com.bratator.activity.useractivities.SelectPicActivity;
import com.bratator.entity.GasStation;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.ImageUtil;
import com.bratator.utils.JsonUtils;
import com.bratator.utils.UpdateConstant;
import com.bratator.utils.UploadUtil;
import com.bratator.weights.CustomToast;
import com.bratator.weights.Dialogs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddBillActivity extends Activity implements View.OnClickListener,UploadUtil.OnUploadProcessListener{
    private ImageButton topleft_imgbtn;
    private TextView topcenter_txt,topright_txt;
    private LinearLayout nogasstation_lay,hasgasstation_lay;
    private ImageView billimg_view,deleteimg_view,addimg_view;
    private RelativeLayout selectgas_rly;
    private TextView gasname_txt;
    private Button updateimg_btn;

    /**
     * Set only from a successful photo-picker result. toUploadFile sends this path, and the upload
     * button is enabled only after a non-null path has arrived.
     */
    private String picPath=null;  //图片路径
    public static final int TO_SELECT_PHOTO = 6;
    /**
     * Starts empty, so the station dialog lists nothing until the lookup finishes. The worker
     * thread replaces the whole list with the parsed stations.
     */
    private List<GasStation> data=new ArrayList<GasStation>();
    /**
     * Sent as gasId. It is set to the first station when the lookup succeeds and changed by the
     * selection dialog.
     */
    private String gasid;
    /**
     * True while a photo is chosen. It is copied straight into the upload button's enabled state
     * each time it changes.
     */
    private boolean isselect=false;
    private ProgressDialog progressDialog;
    String userid;
    String appid;
    /**
     * Decoded selected photo, or null when none is chosen. The preview click falls back to the
     * sample drawable when it is null.
     */
    Bitmap bitmap;
    //百度地图
    LocationClient locationClient;
    /**
     * jt receives the longitude and wt the latitude from the first fix. Both stay 0.0 until then
     * and are sent as lng and lat in the station query.
     */
    double jt=0.0,wt=0.0;


    /**
     * Created on the main thread, so its cases touch views safely. what 1 starts the upload. what
     * 2 reports the outcome, with arg1 holding the upload response code, where 1 counts as success
     * and resets the photo area to the sample image. Messages 4 and 5 from the progress callbacks
     * match no case here.
     */
    private Handler handler=new Handler(){
        @SuppressLint("HandlerLeak") public void handleMessage(android.os.Message msg) {
            switch(msg.what){
                case 1:
                    toUploadFile();
                    break;
                case 2:
                    if(msg.arg1==1){
                        Dialogs.dialog(AddBillActivity.this, "提示", "上传成功");
                        isselect=false;
                        bitmap=null;
                        updateimg_btn.setEnabled(isselect);
                        billimg_view.setImageDrawable(getResources().getDrawable(R.drawable.ic_yangbantu));
                        deleteimg_view.setVisibility(View.GONE);
                        addimg_view.setVisibility(View.VISIBLE);
                    }else{
                        Dialogs.dialog(AddBillActivity.this, "提示", "上传失败");
                    }
                    break;
            }
            super.handleMessage(msg);
        };
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.addbill);
        Intent intent = getIntent();
        if (intent != null) {
            userid  = intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
            appid = intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
        }
        initweight();
        // dingwei must run before start because it creates locationClient and registers the
        // listener.
        dingwei();
        locationClient.start();
    }
    /*
	 * 定位
	 */
    public void dingwei(){
        locationClient=new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式  
        option.setCoorType("bd09ll");     //可选，默认gcj02，设置返回的定位结果坐标系  
        int span=0;  
        option.setScanSpan(span);    // 设置发起定位请求的间隔时间    
        option.setIsNeedAddress(true);     //可选，设置是否需要地址信息，默认不需要  
        option.setOpenGps(true);     //可选，默认false,设置是否使用gps  
        option.setLocationNotify(true);     //可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果  
        option.setIgnoreKillProcess(false);     //可选，默认false，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死  
        option.SetIgnoreCacheException(false);     //可选，默认false，设置是否收集CRASH信息，默认收集  
        locationClient.setLocOption(option);
        // 注册定位监听接口
        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                // Null fixes are ignored and the client keeps running. The first non-null fix
                // stops the client before the query thread starts.
                if (location != null) {
                    jt=location.getLongitude();
                    wt=location.getLatitude();
                    locationClient.stop();
                    //获取附近的加油站数据
                    new getstation().start();
                }

            }
        });
    }
    private void initweight() {
        progressDialog=new ProgressDialog(this);
        topleft_imgbtn=(ImageButton) findViewById(R.id.topleft_imgbtn);
        topright_txt=(TextView) findViewById(R.id.topright_txt);
        topright_txt.setText("报销记录");
        topright_txt.setVisibility(View.VISIBLE);
        topcenter_txt=(TextView) findViewById(R.id.topcenter_txt);
        topcenter_txt.setText("发票报销");
        topright_txt.setOnClickListener(this);
        topleft_imgbtn.setOnClickListener(this);

        nogasstation_lay=(LinearLayout) findViewById(R.id.nogasstation_lay);
        nogasstation_lay.setEnabled(false);
        hasgasstation_lay=(LinearLayout) findViewById(R.id.hasgasstation_lay);

        billimg_view=(ImageView) findViewById(R.id.billimg_view);
        billimg_view.setOnClickListener(this);
        deleteimg_view=(ImageView) findViewById(R.id.deleteimg_view);
        deleteimg_view.setOnClickListener(this);
        addimg_view=(ImageView) findViewById(R.id.addimg_view);
        addimg_view.setOnClickListener(this);
        selectgas_rly=(RelativeLayout) findViewById(R.id.selectgas_rly);
        selectgas_rly.setOnClickListener(this);
        gasname_txt=(TextView) findViewById(R.id.gasname_txt);
        updateimg_btn=(Button) findViewById(R.id.updateimg_btn);
        updateimg_btn.setOnClickListener(this);
        // isselect is false at this point, so the upload button starts disabled until a photo is
        // picked.
        updateimg_btn.setEnabled(isselect);

    }

    public void onClick(View v) {
        switch(v.getId()){
            case R.id.billimg_view:
                // With no photo chosen, the viewer shows the sample image converted to a bitmap,
                // so bitmap is no longer null afterwards.
                if(bitmap==null){
                    bitmap=ImageUtil.drawableToBitmap(getResources().getDrawable(R.drawable.ic_yangbantu));
                }
                Intent intent=new Intent(this,ImageShower.class);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The bitmap is scaled for the viewer and JPEG-compressed at quality 80 into
                // bytes, because the intent carries it as a byte array extra.
                ImageUtil.scaledForViewer(bitmap).compress(Bitmap.CompressFormat.JPEG, 80, baos); // 对Bitmap进行压缩
                byte[] bitmapByte = baos.toByteArray(); // 将Bitmap转换成字节数组
                intent.putExtra("bitmap", bitmapByte);
                startActivity(intent);
                break;
            case R.id.addimg_view:
                Intent intent2 = new Intent(this, SelectPicActivity.class);
                intent2.putExtra("type", "3");
                startActivityForResult(intent2, TO_SELECT_PHOTO);
                break;
            case R.id.deleteimg_view:
                final SweetAlertDialog sd = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                sd.setTitleText("是否确定删除照片");
                sd.setConfirmText("确定");
                sd.setCancelable(true);
                sd.setCancelText("取消");
                sd.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sd.dismiss();
                    }
                });
                // Confirming clears the same state as a successful upload: no bitmap, upload
                // disabled, sample image shown, add icon visible.
                sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sd.dismiss();
                        isselect=false;
                        bitmap=null;
                        updateimg_btn.setEnabled(isselect);
                        billimg_view.setImageDrawable(getResources().getDrawable(R.drawable.ic_yangbantu));
                        deleteimg_view.setVisibility(View.GONE);
                        addimg_view.setVisibility(View.VISIBLE);
                    }
                });
                sd.show();
                break;
            case R.id.selectgas_rly:
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setIcon(null);
                builder.setTitle("选择加油站");
                // The names are built from data at click time, in list order, so index which in
                // gases matches index which in data. Before the lookup finishes, the dialog has no
                // items.
                final String gases[]=new String[data.size()];
                for(int i=0;i<data.size();i++){
                    gases[i]=data.get(i).getGas_name();
                }

                builder.setItems(gases, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gasname_txt.setText(gases[which]);
                        gasid=data.get(which).getId();
                    }
                });
                builder.setCancelable(true);
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case R.id.updateimg_btn:
                // The upload is routed through handler message 1, so toUploadFile runs from the
                // handler rather than directly inside the click.
                handler.sendEmptyMessage(1);
                break;
            case R.id.topleft_imgbtn:
                finish();
                break;
            case R.id.topright_txt:
                Intent intent1 = new Intent(this,BillListActivity.class);
                intent1.putExtra(SystemConstant.USERIDNAMEExtra,userid);
                intent1.putExtra(SystemConstant.APPIDNAMEExtra,appid);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /**
     * what 1 shows the first station and selects its id. The worker sends 1 only when data is
     * non-empty, so get(0) has an element. what 2 shows the no-station layout. what 3 and 4 only
     * show toasts.
     */
    Handler handler1=new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what==1){
                nogasstation_lay.setVisibility(View.GONE);
                hasgasstation_lay.setVisibility(View.VISIBLE);
                gasname_txt.setText(data.get(0).getGas_name());
                gasid=data.get(0).getId();
            }else if(msg.what==2){
                hasgasstation_lay.setVisibility(View.GONE);
                nogasstation_lay.setVisibility(View.VISIBLE);
            }else if(msg.what==3){
                CustomToast.showToast(getApplicationContext(), "服务器正在升级中", 1000);
            }else if(msg.what==4){
                CustomToast.showToast(getApplicationContext(), "当前无网络，请检查网络连接", 1000);
            }
        };
    };

    /**
     * Queries stations within km=1 of the current fix. For example, a fix at lng 116.4 and lat
     * 39.9 builds a query ending in km=1&lng=116.4&lat=39.9. A result counts as valid only when
     * both res and flag equal "1".
     */
    class getstation extends Thread {
        @Override
        public void run() {
            String httpUrl = "";
            httpUrl = "https://www.carpark-app.example/Park/m/gas/getNearGasInfo.do?"
                    +"km="+1
                    +"&lng="+jt
                    +"&lat="+wt;
            String result = JsonUtils.request(httpUrl);
            Message msg = new Message();
            try {
                JSONObject obj = new JSONObject(result);
                String res = obj.getString("res");
                String flag = obj.getString("flag");
                if(res.equals("1")&&flag.equals("1")){
                    JSONArray array=obj.getJSONArray("data");
                    // The list is parsed with the current coordinates and assigned from this
                    // background thread, replacing the list the dialog reads.
                    data=JsonUtils.getGasStationInfos(array, jt, wt);
                    // A successful response with an empty array is reported as what 2, the same as
                    // a failed one.
                    if(data.size()!=0){
                        msg.what=1;
                        msg.obj=data;
                    }else{
                        msg.what=2;
                    }
                    handler1.sendMessage(msg);
                }else{
                    msg.what=2;
                    handler1.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.what=2;
                handler1.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled pick leaves the current photo and button state
        // unchanged.
        if(resultCode==RESULT_OK){
            switch (requestCode) {
                case TO_SELECT_PHOTO:
                    picPath=data.getStringExtra("photo_path");
                    System.out.println("最终选择的是："+picPath);
                    // A null path shows a toast and leaves the previous selection as it was.
                    if(picPath!=null){
                        bitmap=BitmapFactory.decodeFile(picPath);
                        isselect=true;
                        updateimg_btn.setEnabled(isselect);
                        billimg_view.setImageBitmap(bitmap);
                        deleteimg_view.setVisibility(View.VISIBLE);
                        addimg_view.setVisibility(View.GONE);
                    }else{
                        Toast.makeText(this, "上传的文件路径出错", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Shows a progress dialog, then sends the file at picPath under form key "file" with userId,
     * imgType "3", gasId and the trimmed station name. The result comes back through onUploadDone.
     */
    private void toUploadFile() {
        progressDialog.setMessage("正在上传...");
        progressDialog.show();
        String fileKey = "file";
        UploadUtil uploadUtil = UploadUtil.getInstance();
        // The listener is set on each upload, so UploadUtil's callbacks reach this activity.
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userid);
        params.put("imgType", "3");
        System.out.println("userid"+userid);
        System.out.println("gasid"+gasid);
        System.out.println("name"+gasname_txt.getText().toString().trim());
        params.put("gasId",gasid);
        params.put("gasName", gasname_txt.getText().toString().trim());
        uploadUtil.uploadFile(picPath, fileKey, UpdateConstant.requestURL, params);
    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        progressDialog.dismiss();
        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1=responseCode;
        msg.obj=message;
        handler.sendMessage(msg);
    }
    @Override
    public void onUploadProcess(int uploadSize) {
        Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1=uploadSize;
        handler.sendMessage(msg);
    }

    @Override
    public void initUpload(int fileSize) {
        Message msg = Message.obtain();
        msg.what = 4;
        msg.arg1=fileSize;
        handler.sendMessage(msg);
    }
}
