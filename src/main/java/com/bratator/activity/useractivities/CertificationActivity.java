/*
 * Lets a user pick two certification photos, shows the review state of photos already on the
 * server, and uploads new picks. When the launching intent's status is "0" or "1", onCreate starts
 * the getPicture thread. It queries authList.do, keeps the first image URL and check flag for each
 * auth type, then posts a code to handler1, which fills the status text and image views. Picks
 * return through onActivityResult. The upload button posts to handler, which sends image 1 and
 * then, after onUploadDone reports success, image 2.
 */
package com.bratator.activity.useractivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.bratator.R;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.AsyncImageLoader;
import com.bratator.utils.AsyncImageLoader.ImageCallback;
import com.bratator.utils.ImageUtil;
import com.bratator.utils.UpdateConstant;
import com.bratator.utils.UploadUtil;
import com.bratator.utils.UploadUtil.OnUploadProcessListener;
import com.bratator.weights.CustomToast;
import com.bratator.weights.Dialogs;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CertificationActivity extends Activity implements OnClickListener, OnUploadProcessListener {

	/**
	 * Request code that onActivityResult uses to route a picked path to the first image slot;
	 * TO_SELECT_PHOTO2 does the same for the second.
	 */
	public static final int TO_SELECT_PHOTO1 = 6;
	
	public static final int TO_SELECT_PHOTO2 = 7;
	
	private TextView topcenter_txt;
	
	private ImageButton topleft_imgbtn;
	
	private Button updateimg_btn;
	
	private ImageView deleteimg2_view,deleteimg1_view;
	
	private ImageView img1_view;
	
	private ImageView img2_view;
	
	private TextView certifiedstatus_txt;
	
	SweetAlertDialog pDialog;
	
	/**
	 * True only after a local pick for that slot, and false again after its delete is confirmed.
	 * It decides whether a tap opens the picker or the preview, and whether the slot is uploaded.
	 * Images loaded from the server never set it.
	 */
	boolean flagimg1=false;
	boolean flagimg2=false;
	/**
	 * Set when the upload button is pressed with both slots picked. handler clears it after the
	 * first success and then sends image 2.
	 */
	boolean flagimgtwo=false;
	private String picPath1=null;
	
	private String picPath2=null;
	
	private ProgressDialog progressDialog;      //进度条对话框
	
	String userid,appid;
	
	private AsyncImageLoader good_imageAsy = new AsyncImageLoader();
	
	Bitmap bitmap1,bitmap2;
	/**
	 * An empty string means no image of that auth type has been found yet. getPicture relies on
	 * this to keep only the first matching entry.
	 */
	String jiashizhengUrl="",xingchezhengUrl="";
	String ischeckjiashizheng="",ischeckxingchezheng="";
	/**
	 * Only "0" or "1" triggers the server query in onCreate; any other value leaves both slots
	 * empty.
	 */
	String authstatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.certification);
		Intent intent=getIntent();
		if(intent!=null){
			userid=intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
			appid=intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
			authstatus=intent.getStringExtra("status");
		}
		// Must run before the check below, because pDialog is created inside initweight.
		initweight();
		if(authstatus.equals("0")||authstatus.equals("1")){
			pDialog.show();
			new getPicture().start();
		}
		
		
	}

	
	/**
	 * Receives getPicture's result code and always dismisses the loading dialog first. Code 1
	 * fills the slots, 2 is silent, 5 shows the server tip and 4 shows the no-connection tip.
	 */
	Handler handler1=new Handler(){
		   @Override
			public void handleMessage(Message msg) {
				pDialog.dismiss();
				if(msg.what==1){
					// The auth type "3" image goes to the second slot. Its is_check sets the
					// status: "1" shows the success text and disables the upload button, "0" shows
					// the under-review text, and any other value shows the failure text.
					if(!xingchezhengUrl.equals("")){
						if(ischeckxingchezheng.equals("1")){
							updateimg_btn.setEnabled(false);
							certifiedstatus_txt.setText("认证成功");
						}else if(ischeckxingchezheng.equals("0")){
							certifiedstatus_txt.setText("正在审核中");
						}else{
							certifiedstatus_txt.setText("审核失败");
						}
						// A non-null return is shown at once and makes the delete icon visible.
						// Otherwise only the callback sets the image, and the delete icon stays
						// hidden.
						Drawable contentImage=good_imageAsy.loadDrawable(getApplicationContext(), xingchezhengUrl+"/160", img2_view, new ImageCallback() {
	    		        	
	    					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) 
	    					{
	    						if(imageDrawable!=null){
	    							bitmap2=ImageUtil.drawableToBitmap(imageDrawable);
	    		                	imageView.setImageBitmap(bitmap2);
	    						}
	    			 		}
	    		         });
						
						if(contentImage!=null){
							bitmap2=ImageUtil.drawableToBitmap(contentImage);
							img2_view.setImageBitmap(bitmap2);
							deleteimg2_view.setVisibility(View.VISIBLE);
						}
					}
					
					if(!jiashizhengUrl.equals("")){		
						// A success status from the type "3" image is never overwritten. In any
						// other case the type "2" image's state replaces it. For example, type 3
						// "0" and type 2 "2" end on the failure text, while type 3 "1" and type 2
						// "0" keep the success text.
						if(!certifiedstatus_txt.getText().toString().trim().equals("认证成功")){
							if(ischeckjiashizheng.equals("1")){
								updateimg_btn.setEnabled(false);
								certifiedstatus_txt.setText("认证成功");
							}else if(ischeckjiashizheng.equals("0")){
								certifiedstatus_txt.setText("正在审核中");
							}else{
								certifiedstatus_txt.setText("审核失败");
							}
						}
						// The auth type "2" image goes to the first slot and is loaded the same
						// way as the second slot.
						Drawable contentImage=good_imageAsy.loadDrawable(getApplicationContext(), jiashizhengUrl+"/160", img1_view, new ImageCallback() {
	    		        	
	    					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) 
	    					{
	    						if(imageDrawable!=null){
	    							bitmap1=ImageUtil.drawableToBitmap(imageDrawable);
	    		                	imageView.setImageBitmap(bitmap1);
	    						}
	    			 		}
	    		         });
						
						if(contentImage!=null){
							bitmap1=ImageUtil.drawableToBitmap(contentImage);
							img1_view.setImageBitmap(bitmap1);
							deleteimg1_view.setVisibility(View.VISIBLE);
						}
					}
				}else if(msg.what==2){
					//没有认证图片，不做提示
				}else if(msg.what==5){
					CustomToast.showToast(getApplicationContext(), getApplicationContext().getString(R.string.server_tips), 1000);
				}else if(msg.what==4){
					CustomToast.showToast(CertificationActivity.this, getApplicationContext().getString(R.string.UnConn_tips), 1000);
				}
			}
	};
	//实名认证上传图片
	private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // When slot 1 is picked it always goes first with imgType "4". Otherwise only
                    // slot 2 is sent, with imgType "5".
                    if(flagimg1){
                    	toUploadFile("4",picPath1);
                    }else{
                    	toUploadFile("5",picPath2);
                    }
                    
                    break;
                case 2:
                    // A failed first upload stops the chain, so image 2 is not sent; the next press
                    // sets flagimgtwo again from the images then chosen.
                    if (msg.arg1 == 1) {//1表示上传成功
                    	if(flagimgtwo){
                    		flagimgtwo=false;
                    		toUploadFile("5",picPath2);
                    	}else{
	                    	CustomToast.showToast(getApplicationContext(), "上传成功", 1000);
	                        finish();
                    	}
                        
                    } else {
                    	Dialogs.dialog(CertificationActivity.this, "提示", "上传失败");
                    }
                    break;
            }
            super.handleMessage(msg);
        };
    };
	
	/**
	 * Runs the network query off the main thread and writes the URL and check fields. Sending the
	 * message afterwards gives handler1 those values once it runs.
	 */
	class getPicture extends Thread{
		@Override
		public void run() {
			try {
				Message msg=new Message();
				if(ConnNet.isNetworkAvailable(CertificationActivity.this)){
					Operaton operaton=new Operaton();
					String methodName="authList.do";
					String methodFlag="user";
					String[] params = new String[] { "userId","appId" };
					String[] values = new String[] { userid,appid };
					String jsonResult_success=operaton.getDatafromService(methodName, methodFlag, params, values);
					// The literal "f" is the failure result from getDatafromService and maps to
					// code 5.
					if(!jsonResult_success.equals("f")){
						JSONObject obj=new JSONObject(jsonResult_success);
						String res=obj.getString("res");
						String flag=obj.getString("flag");
						// Both res and flag must be "1"; any other pair maps to code 2, which
						// handler1 shows nothing for.
						if(res.equals("1")&&flag.equals("1")){
							JSONArray datas=obj.getJSONArray("data");
							for(int i=0;i<datas.length();i++){
								JSONObject item=datas.getJSONObject(i);
								String auth_type=item.getString("auth_type");
								if(auth_type.equals("2")){
									if(jiashizhengUrl.equals("")){
										// The relative img_l path is joined onto a fixed host.
										// is_check is stored beside it, so URL and state always
										// come from the same entry.
										jiashizhengUrl="https://www.carpark.example"+item.getString("img_l");
										ischeckjiashizheng=item.getString("is_check");
									}
								}else if(auth_type.equals("3")){
									if(xingchezhengUrl.equals("")){
										xingchezhengUrl="https://www.carpark.example"+item.getString("img_l");
										ischeckxingchezheng=item.getString("is_check");
									}
								}
							}
							//判断用户是否已经有认证图片
							msg.what=1;
						}else{
							msg.what=2;
						}
					}else{
						msg.what=5;
					}
				}else{
					msg.what=4;
				}
				
				handler1.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}


	/**
	 * A picked path is decoded into the slot's bitmap and sets that slot's flag and delete icon. A
	 * null photo_path leaves the flag unchanged and shows a toast. A cancelled pick changes
	 * nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			if(requestCode==TO_SELECT_PHOTO1)
			{
				picPath1 = data.getStringExtra("photo_path");
				//在这里获取到了路径之后，可以对图片进行处理
				System.out.println("选择的图片为："+picPath1);
				if (picPath1 != null) {
					bitmap1=BitmapFactory.decodeFile(picPath1);
					flagimg1=true;
					img1_view.setImageBitmap(bitmap1);
					deleteimg1_view.setVisibility(View.VISIBLE);
				}
				else {
					Toast.makeText(this, "上传的文件路径出错", Toast.LENGTH_LONG).show();
				}
			}
			else if(requestCode==TO_SELECT_PHOTO2)
			{
				picPath2 = data.getStringExtra("photo_path");
				//在这里获取到了路径之后，可以对图片进行处理
				System.out.println("选择的图片为："+picPath2);
				if (picPath2 != null) {
					bitmap2=BitmapFactory.decodeFile(picPath2);
					flagimg2=true;
					img2_view.setImageBitmap(bitmap2);
					deleteimg2_view.setVisibility(View.VISIBLE);
				}
				else {
					Toast.makeText(this, "上传的文件路径出错", Toast.LENGTH_LONG).show();
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	//上传认证图片：用户ID userId，图片类型 imgType
	private void toUploadFile(String imgType,String picPath)
    {
		System.out.println("userid:"+userid);
		System.out.println("imgType:"+imgType);
		System.out.println("requestURL:"+UpdateConstant.requestURL);
        progressDialog.setMessage("正在上传...");
        progressDialog.show();
        String fileKey = "file";
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userid);
        params.put("imgType", imgType);
        uploadUtil.uploadFile( picPath,fileKey, UpdateConstant.requestURL,params);
    }

	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1 = uploadSize;
        handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
	Message msg = Message.obtain();
    msg.what = 4;
    msg.arg1 = fileSize;
    handler.sendMessage(msg);
	}

	
	/**
	 * Binds the views and registers this activity for their clicks. Both dialogs are created here,
	 * so the show and dismiss calls elsewhere need this method to have run first.
	 */
	private void initweight(){
		progressDialog = new ProgressDialog(this);  
		deleteimg2_view = (ImageView) findViewById(R.id.deleteimg2_view);
		deleteimg1_view = (ImageView) findViewById(R.id.deleteimg1_view);
		deleteimg2_view.setOnClickListener(this);
		deleteimg1_view.setOnClickListener(this);
		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("");
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topleft_imgbtn.setOnClickListener(this);
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("实名认证");
		updateimg_btn = (Button) findViewById(R.id.updateimg_btn);
		img1_view = (ImageView) findViewById(R.id.img1_view);
		img2_view = (ImageView) findViewById(R.id.img2_view);
		updateimg_btn.setOnClickListener(this);
		img1_view.setOnClickListener(this);
		img2_view.setOnClickListener(this);
		certifiedstatus_txt = (TextView) findViewById(R.id.certifiedstatus_txt);
		
	}
	
	

	@Override
	public void onClick(View v) {
		// The back button asks for confirmation before finishing. Cancel only closes the dialog.
		if(v.getId()==R.id.topleft_imgbtn){
			final SweetAlertDialog sd=new SweetAlertDialog(CertificationActivity.this, SweetAlertDialog.WARNING_TYPE);
			sd.setTitleText("是否退出实名认证");
			sd.setConfirmText("确定");
			sd.setCancelable(true);
			sd.setCancelText("取消");
			sd.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sd.dismiss();
				}
			});
			sd.setConfirmClickListener(new OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sd.dismiss();
					CertificationActivity.this.finish();
				}
			});
			sd.show();
		}else if(v.getId()==R.id.img1_view){
			// The picker is started with type "5" for this slot and "4" for the second slot. These
			// differ from the imgType values that toUploadFile sends.
			if(!flagimg1){
				final Intent intent=new Intent(CertificationActivity.this, SelectPicActivity.class);
				intent.putExtra("type", "5");
				this.startActivityForResult(intent, TO_SELECT_PHOTO1);
			}else{
				// A chosen image opens the preview. The bitmap is passed as JPEG bytes, scaled so the
				// extra stays within what an Intent carries.
				Intent intent = new Intent(CertificationActivity.this,ImageShower.class);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ImageUtil.scaledForViewer(bitmap1).compress(Bitmap.CompressFormat.JPEG,80,baos);
				byte[] bitmapByte =  baos.toByteArray();
				intent.putExtra("bitmap", bitmapByte);  
				startActivity(intent);
			}
		}else if(v.getId()==R.id.img2_view){
			if(!flagimg2){
				final Intent intent=new Intent(CertificationActivity.this, SelectPicActivity.class);
				intent.putExtra("type", "4");
				this.startActivityForResult(intent, TO_SELECT_PHOTO2);
			}else{
				Intent intent = new Intent(CertificationActivity.this,ImageShower.class);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ImageUtil.scaledForViewer(bitmap2).compress(Bitmap.CompressFormat.JPEG,80,baos);
				byte[] bitmapByte =  baos.toByteArray();
				intent.putExtra("bitmap", bitmapByte);  
				startActivity(intent);
			}
		}else if(v.getId()==R.id.updateimg_btn){
			// With neither slot picked, a prompt asks for at least one method. Server-loaded
			// images do not count, because they never set the flags.
			if(!flagimg1&&!flagimg2){
				Dialogs.dialog(CertificationActivity.this, "提示", "请至少选择一种认证方式");
			}else{
				// flagimgtwo has to be set before the message is posted, since handler reads it
				// only after the first upload succeeds.
				flagimgtwo=flagimg1&&flagimg2;
				handler.sendEmptyMessage(1);
			}
		}else if(v.getId()==R.id.deleteimg2_view){
			final SweetAlertDialog sd=new SweetAlertDialog(CertificationActivity.this, SweetAlertDialog.WARNING_TYPE);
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
			sd.setConfirmClickListener(new OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sd.dismiss();
					// Clearing the flag drops this slot from the next upload and makes a tap open
					// the picker again. picPath2 and bitmap2 keep their old values but are not
					// read until a new pick replaces them.
					flagimg2=false;
					img2_view.setImageDrawable(getResources().getDrawable(R.drawable.addpic2x));
					deleteimg2_view.setVisibility(View.GONE);
				}
			});
			sd.show();
		}else if(v.getId()==R.id.deleteimg1_view){
			final SweetAlertDialog sd=new SweetAlertDialog(CertificationActivity.this, SweetAlertDialog.WARNING_TYPE);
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
			sd.setConfirmClickListener(new OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sd.dismiss();
					// Same reset for the first slot. flagimg1 false also makes handler start with
					// slot 2 when only that one is picked.
					flagimg1=false;
					img1_view.setImageDrawable(getResources().getDrawable(R.drawable.addpic2x));
					deleteimg1_view.setVisibility(View.GONE);
				}
			});
			sd.show();
		}
	}

}
