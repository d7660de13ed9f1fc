/*
 * Callers build it with a controller, call setconstant to supply text, title, target URL, image
 * and type, and then call share(). share() registers the QQ, QZone and WeChat handlers, sets
 * content for each platform, installs one completion listener and opens the panel. The success
 * path runs on childthread, which picks an endpoint from appid and type and turns the reply into a
 * message code. handler then opens the order or share screen, or shows a toast. setconstant must
 * run before share() because the content setters and the QQ handler read its fields, and
 * childthread and handler read type.
 */
package com.bratator.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.bratator.activities.OrderActivity;
import com.bratator.activities.ShareAPPActivity;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.weights.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up Umeng share platforms and content for one activity, then opens the share panel. After a
 * share returns code 200 and userid is non-empty, it reports the share to the server on a
 * background thread and reacts through handler.
 */
public class ShareItem {
	Activity activity;
	String userid;
	/**
	 * The factory controller is replaced by the one passed to the constructor, so the caller's
	 * instance is the one configured and opened.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService(DESCRIPTOR);
	public static final String DESCRIPTOR = "com.umeng.share";
	/**
	 * These are the default QQ and WeChat credentials; addQQQZonePlatform and addWXPlatform
	 * overwrite them for the gas app id, and the change stays for this instance.
	 */
	String qqAppid = "QQ_APP_ID_PLACEHOLDER";
	String qqAppkey = "QQ_APP_KEY_PLACEHOLDER";
	String wxAppid = "WX_APP_ID_PLACEHOLDER";
	String wxAppkey = "WX_APP_SECRET_PLACEHOLDER";
	String Content;
	String Title;
	String TargetUrl;
	int resimg;
	String imgurl;
	String appid;
	String type;

	public ShareItem(String userid, Activity activity, String appid,
			UMSocialService mController) {
		this.userid = userid;
		this.activity = activity;
		this.appid = appid;
		this.mController = mController;
	}

	public void config() {
		configPlatforms();
	}

	/**
	 * Platforms and content must be set before addCustomPlatforms, which ends by calling
	 * openShare.
	 */
	public void share() {
		configPlatforms();
		setShareContent();
		addCustomPlatforms();
	}

	/** 配置分享平台参数 */
	private void configPlatforms() {

		addQQQZonePlatform();
		addWXPlatform();
	}

	// 资源的id内容，标题，分享图片的资源ID，分享目标的网址，分享网络图片路径
	public void setconstant(String content, String title, String targeturl,
			int res_Img, String imgUrl, String type) {
		Content = content;
		Title = title;
		TargetUrl = targeturl;
		resimg = res_Img;
		imgurl = imgUrl;
		this.type = type;
	}

	/**
	 * 根据不同的平台设置不同的分享内容</br> <br>
	 */
	private void setShareContent() {
		// 设置腾讯微博SSO handler
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
				"QZONE_APP_ID_PLACEHOLDER", "QZONE_APP_KEY_PLACEHOLDER");
		qZoneSsoHandler.addToSocialSDK();

		// Every content object below carries the same text and the same image built from the
		// resource id; all but SMS also carry the title and target URL.
		mController.setShareContent(Content);

		UMImage localImage = new UMImage(activity, resimg);

		UMImage urlImage = new UMImage(activity, imgurl);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(Content);
		weixinContent.setTitle(Title);
		weixinContent.setTargetUrl(TargetUrl);
		weixinContent.setShareMedia(localImage);
		mController.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(Content);
		circleMedia.setTitle(Title);
		circleMedia.setShareImage(localImage);
		circleMedia.setTargetUrl(TargetUrl);
		mController.setShareMedia(circleMedia);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(Content);
		qzone.setTargetUrl(TargetUrl);
		qzone.setTitle(Title);
		qzone.setShareImage(localImage);
		mController.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(Content);
		qqShareContent.setTitle(Title);
		qqShareContent.setShareImage(localImage);
		qqShareContent.setTargetUrl(TargetUrl);
		mController.setShareMedia(qqShareContent);

		SmsShareContent sms = new SmsShareContent();
		sms.setShareContent(Content);
		sms.setShareImage(localImage);
		mController.setShareMedia(sms);
	}

	private void shareback() {

		// Registers the post listener: a result code of 200 counts as success and other codes do
		// nothing. A non-empty userid starts the server report; otherwise only a toast is shown.
		mController.getConfig().registerListener(
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						if (eCode == 200) {
							if (!userid.equals("")) {
								new childthread().start();
							} else {
								Toast.makeText(activity, "分享完成",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

	}

	/** 添加所有的平台 */
	private void addCustomPlatforms() {

		addWXPlatform();
		addQQQZonePlatform();

		// 清除已注册的监听
		mController.getConfig().cleanListeners();
		shareback();

		// Only these four platforms appear in the panel, although SMS content is also prepared.
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
		mController.openShare(activity, false);
	}

	private void addSMS() {
		// 添加短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		// 注意：在微信授权的时候，必须传递appSecret
		if (appid.equals(SystemConstant.GASAPPID)) {
			wxAppid = "GAS_WX_APP_ID_PLACEHOLDER";
			wxAppkey = "GAS_WX_APP_SECRET_PLACEHOLDER";
		}
		// The same id and secret serve both handlers; the second is switched to the friend circle
		// by setToCircle.
		UMWXHandler wxHandler = new UMWXHandler(activity, wxAppid, wxAppkey);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, wxAppid,
				wxAppkey);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		wxCircleHandler.setRefreshTokenAvailable(false);
	}

	/**
	 * @功能描述 : 添加QQ平台支持
	 */
	private void addQQQZonePlatform() {
		// appid must be non-null here, since equals is called on it.
		if (appid.equals(SystemConstant.GASAPPID)) {
			qqAppid = "GAS_QQ_APP_ID_PLACEHOLDER";
			qqAppkey = "GAS_QQ_APP_KEY_PLACEHOLDER";
		}
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, qqAppid,
				qqAppkey);
		// TargetUrl comes from setconstant, so setconstant must run first or the QQ handler gets
		// null.
		qqSsoHandler.setTargetUrl(TargetUrl);
		qqSsoHandler.addToSocialSDK();

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, qqAppid,
				qqAppkey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/* 分享成功后通知服务器。=================================================================================================================== */
	class childthread extends Thread {

		@Override
		public void run() {
			// Runs the report off the UI thread and sends one handler message. The only exception
			// is a non-JSON exception escaping to the outer catch, such as Integer.valueOf on a
			// non-numeric data field; in that case nothing is sent.
			try {

				Operaton operation;
				JSONObject jsonObj_success;
				String jsonResult_success;
				// what stays 0 if JSON parsing fails, and handler ignores 0.
				Message msg = new Message();
				if (ConnNet.isNetworkAvailable(activity) == true) {
					operation = new Operaton();
					String method_success = "";
					String soap_success = "park";
					String[] name = { "userId", "appId" };
					String[] value = { userid, appid };
					// The gas app id with type "app" uses the first endpoint; every other
					// combination, including other app ids, uses the second.
					if (appid.equals(SystemConstant.GASAPPID)
							&& type.equals("app")) {
						method_success = "renrenfengXiang.do";

					} else {
						method_success = "doFenxiang";
					}
					jsonResult_success = operation.getDatafromService(
							method_success, soap_success, name, value);
					if (!jsonResult_success.equals("f")) {
						try {
							jsonObj_success = new JSONObject(
									jsonResult_success);
							// There are three reply shapes. For the gas app with type "app", flag
							// and res must both be "1" for code 1, else code 2. For the gas app
							// with any other type, the code is always 1, with the reward count in
							// obj or 0 on failure. Other app ids need only flag "1" for code 1.
							if (appid.equals(SystemConstant.GASAPPID)
									&& type.equals("app")) {
								String flag_success = jsonObj_success
										.getString("flag");
								String res_success = jsonObj_success
										.getString("res");
								if (flag_success.equals("1")
										&& res_success.equals("1")) {
									JSONObject ob = jsonObj_success
											.getJSONObject("data");

									msg.what = 1;
								} else {
									msg.what = 2;
								}
							} else if (appid.equals(SystemConstant.GASAPPID)) {
								String flag_success = jsonObj_success
										.getString("flag");
								String res_success = jsonObj_success
										.getString("res");
								if (flag_success.equals("1")
										&& res_success.equals("1")) {
									String data = jsonObj_success
											.getString("data");
									// Example: data "5" gives msg.obj 5, and handler shows the
									// reward toast with 5. obj holds an Integer on both outcomes
									// of this branch, which matches the cast in handler.
									msg.obj = Integer.valueOf(data);
									msg.what = 1;
								} else {
									msg.obj = 0;
									msg.what = 1;
								}
							} else {
								if (jsonObj_success.getString("flag").equals(
										"1")) {
									msg.what = 1;
								} else {
									msg.what = 2;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// Code 5 marks an "f" result and code 4 below marks no network; handler
						// shows only a toast for either.
						msg.what = 5;
					}
				} else {
					msg.what = 4;
				}
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* 处理子线程发送过来的消息。=================================================================================================================== */
	Handler handler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that constructs ShareItem, so
		// it must be built on the UI thread for the toasts and activity starts here.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (appid.equals(SystemConstant.GASAPPID)
						&& !type.equals("app")) {
					// A zero reward skips the toast but still moves on to OrderActivity and
					// finishes the current activity.
					if ((Integer) msg.obj != 0) {
						CustomToast.showToast(activity, "分享成功，获得"
								+ msg.obj + "个油豆", 1000);
					}
					Intent intent = new Intent();
					intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					intent.setClass(activity, OrderActivity.class);
					activity.startActivity(intent);
					activity.finish();
				} else {
					// Code 1 for the gas app with type "app", or for any other app id, opens
					// ShareAPPActivity with a fade and leaves the current activity open.
					Intent in = new Intent(activity, ShareAPPActivity.class);
					in.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					in.putExtra(SystemConstant.USERIDNAMEExtra, userid);
					activity.startActivity(in);
					activity.overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}

			} else if (msg.what == 2) {
				CustomToast.showToast(activity, "分享成功", 1000);
			} else if (msg.what == 5) {
				CustomToast.showToast(activity, "服务器正在升级中", 1000);
			} else if (msg.what == 4) {
				CustomToast.showToast(activity, "当前无网络", 1000);
			}

		}
	};

}
