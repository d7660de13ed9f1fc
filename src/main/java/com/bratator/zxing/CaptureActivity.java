package com.bratator.zxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.bratator.activities.InparkActivity;
import com.bratator.activities.InputgasmoneyActivity;
import com.bratator.activities.InputmoneyActivity;
import com.bratator.activity.useractivities.SelectPicActivity;
import com.bratator.entity.ConnNet;
import com.bratator.entity.GasOrder;
import com.bratator.entity.Operaton;
import com.bratator.entity.Order;
import com.bratator.entity.ScanInOutPark;
import com.bratator.entity.SystemConstant;
import com.bratator.weights.CustomToast;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONException;
import org.json.JSONObject;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 扫一扫: the platform's camera app takes the picture (SelectPicActivity, "photo_path"), zxing reads the QR code in it
 * and the screen the code names opens. A code is a small JSON text:
 * {"type":"gas","gasId"} a station's code: an order is created for it, then InputgasmoneyActivity with the GasOrder;
 * {"type":"pump","orderId","orderNub","gasId","gasName","productName"} a pump's code with its order: InputmoneyActivity;
 * {"type":"park","parkid","parkname","parkaddress","parkprice","porkid","price","intime"} a car park's entry code:
 * InparkActivity with the ScanInOutPark. Any other code is told to the user.
 */
public class CaptureActivity extends Activity {
	static final int PHOTO = 1;
	String userid, appid;
	GasOrder gasorder = new GasOrder();
	SweetAlertDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		userid = getIntent().getStringExtra(SystemConstant.USERIDNAMEExtra);
		appid = getIntent().getStringExtra(SystemConstant.APPIDNAMEExtra);
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(this, SelectPicActivity.class), PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = data == null ? null : data.getStringExtra("photo_path");
		if (resultCode != RESULT_OK || path == null) {
			finish();
			return;
		}
		String text = decode(path);
		if (text == null) {
			CustomToast.showToast(getApplicationContext(), "未识别到二维码", 1000);
			finish();
			return;
		}
		JSONObject code;
		try {
			code = new JSONObject(text);
		} catch (JSONException e) {
			code = new JSONObject();
		}
		String type = code.optString("type");
		Intent intent = new Intent();
		intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
		intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
		if (type.equals("gas")) {
			pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
			pDialog.setTitleText("请稍后");
			pDialog.show();
			new updateorder(code.optString("gasId")).start();
			return;
		} else if (type.equals("pump")) {
			Order order = new Order();
			order.setOrderid(code.optString("orderId"));
			order.setOrder_no(code.optString("orderNub"));
			order.setParkid(code.optString("gasId"));
			order.setParkName(code.optString("gasName"));
			intent.setClass(this, InputmoneyActivity.class);
			intent.putExtra("order", order);
			intent.putExtra("productName", code.optString("productName"));
		} else if (type.equals("park")) {
			ScanInOutPark park = new ScanInOutPark();
			park.setParkid(code.optString("parkid"));
			park.setParkname(code.optString("parkname"));
			park.setParkaddress(code.optString("parkaddress"));
			park.setParkprice(code.optString("parkprice"));
			park.setPorkid(code.optString("porkid"));
			park.setPrice(code.optString("price"));
			park.setIntime(code.optString("intime"));
			intent.setClass(this, InparkActivity.class);
			intent.putExtra("scanpark", park);
		} else {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("无法识别此二维码：" + text)
					.setPositiveButton("确定", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					}).show();
			return;
		}
		startActivity(intent);
		finish();
	}

	/** the text of the QR code in the picture, or null */
	static String decode(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	// 创建订单，成功后进入支付（如 GasStationDetailsActivity.updateorder）
	class updateorder extends Thread {
		String gasId;

		updateorder(String gasId) {
			this.gasId = gasId;
		}

		public void run() {
			Message msg = new Message();
			if (ConnNet.isNetworkAvailable(CaptureActivity.this)) {
				String[] params = { "userId", "gasId", "appId" };
				String[] values = { userid, gasId, appid };
				String jsonResult_success = new Operaton().getDatafromService("scanCreatOrderPlay2.do", "gas",
						params, values);
				try {
					JSONObject jsonObj_success = new JSONObject(jsonResult_success);
					if (jsonObj_success.getString("flag").equals("1")) {
						gasorder.setOilbeans(jsonObj_success.getString("oilbeans"));
						gasorder.setOrder_no(jsonObj_success.getString("orderNub"));
						gasorder.setId(jsonObj_success.getString("orderId"));
						gasorder.setGas_name(jsonObj_success.getString("gasStaionName"));
						gasorder.setGas_id(gasId);
						msg.what = 4;
					} else {
						msg.what = 2;
					}
				} catch (JSONException e) {
					msg.what = 2;
				}
			} else {
				msg.what = 3;
			}
			mhandler.sendMessage(msg);
		}
	}

	final Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			if (msg.what == 4) {
				Intent intent = new Intent();
				intent.setClass(CaptureActivity.this, InputgasmoneyActivity.class);
				intent.putExtra("order", gasorder);
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
				finish();
			} else if (msg.what == 2) {
				pDialog = new SweetAlertDialog(CaptureActivity.this, SweetAlertDialog.WARNING_TYPE);
				pDialog.setTitleText("该加油站暂不支持网上支付");
				pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						finish();
					}
				});
				pDialog.show();
			} else {
				CustomToast.showToast(CaptureActivity.this, "当前无网络，请检查网络", 1000);
				finish();
			}
		}
	};
}
