/*
 * Runs a shake-to-draw screen. Each shake reported by ShakeListener animates the two halves of the
 * shake image apart and back, vibrates and plays a sound, and two seconds later shows a progress
 * dialog and starts childthread. That thread calls the "park" service method doYaoYY with the user
 * and app ids from the launching intent and turns the JSON reply into a Message code. handler,
 * created with the activity on the UI thread, dismisses the dialog and shows the matching result
 * image or toast. The listener is stopped for the two-second sequence and otherwise follows
 * onResume and onStop.
 */
package com.bratator.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.R;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.ShakeListener;
import com.bratator.weights.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeActivity extends Activity {
	private ShakeListener mShakeListener = null;
	private int hitOkSfx;
	private SoundPool soundPool;
	private Vibrator mVibrator;
	String userid;
	String appid;
	private ImageView shakedown_imgview, shakeresult_imgview;
	private ImageView shakeup_imgview;
	SweetAlertDialog pDialog = null;

	/**
	 * Codes from childthread: 1 is a coupon win with the parkJuan amount in obj, 2 is a points win
	 * with the jifen amount in obj, 3 is the daily limit, 4 is no network and 5 is an unexpected
	 * flag. Codes 1 to 3 hide both halves and show the result image, while 4 and 5 restore the
	 * halves. Any other code, including the default 0, only dismisses the dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			if (msg.what == 1) {
				shakeup_imgview.setVisibility(View.GONE);
				shakedown_imgview.setVisibility(View.GONE);
				shakeresult_imgview.setVisibility(View.VISIBLE);
				shakeresult_imgview.setImageResource(R.drawable.winaprizeinalottery);
				CustomToast.showToast(ShakeActivity.this, "恭喜抽到了" + msg.obj + "现金停车劵", 1000);
			} else if (msg.what == 2) {
				shakeup_imgview.setVisibility(View.GONE);
				shakedown_imgview.setVisibility(View.GONE);
				shakeresult_imgview.setVisibility(View.VISIBLE);
				shakeresult_imgview.setImageResource(R.drawable.winaprizeinalottery);
				CustomToast.showToast(ShakeActivity.this, "恭喜抽到了" + msg.obj + "个积分", 1000);
			} else if (msg.what == 3) {
				shakeup_imgview.setVisibility(View.GONE);
				shakedown_imgview.setVisibility(View.GONE);
				shakeresult_imgview.setVisibility(View.VISIBLE);
				shakeresult_imgview.setImageResource(R.drawable.thankstheparticipation);
				CustomToast.showToast(ShakeActivity.this, "今天三次摇奖机会已经用完啦", 1000);
			} else if (msg.what == 5) {
				shakeup_imgview.setVisibility(View.VISIBLE);
				shakedown_imgview.setVisibility(View.VISIBLE);
				shakeresult_imgview.setVisibility(View.GONE);
				CustomToast.showToast(ShakeActivity.this, "服务器出错啦", 1000);
			} else if (msg.what == 4) {
				shakeup_imgview.setVisibility(View.VISIBLE);
				shakedown_imgview.setVisibility(View.VISIBLE);
				shakeresult_imgview.setVisibility(View.GONE);
				CustomToast.showToast(ShakeActivity.this, "当前无网络", 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shake);
		mVibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		// Allows up to 10 simultaneous streams on the system stream. hitOkSfx holds the sound ID
		// that load returns, which play needs later.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		hitOkSfx = soundPool.load(this, R.raw.shake, 0);

		Intent intent = getIntent();
		if (intent != null) {
			userid = intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
			appid = intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
		}
		initView();
	}

	private void initView() {
		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		shakeup_imgview = (ImageView) findViewById(R.id.shakeup_imgview);
		shakedown_imgview = (ImageView) findViewById(R.id.shakedown_imgview);
		shakeresult_imgview = (ImageView) findViewById(R.id.shakeresult_imgview);

		// Shakes reach setShark through the callback that setListener registers, and detection is
		// started in onResume.
		mShakeListener = new ShakeListener(this);
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("摇一摇");
		topright_txt = (TextView) findViewById(R.id.topright_txt);
		topright_txt.setVisibility(View.VISIBLE);
		topright_txt.setText("我的钱包");
		topright_txt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent start = new Intent(ShakeActivity.this,
						MywalletActivity.class);
				start.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				start.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(start);
			}

		});
		setListener();
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topleft_imgbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}

		});
	}

	private void setListener() {
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				setShark();
			}
		});
	}

	private TextView topright_txt;

	private void setShark() {
		shakeresult_imgview.setVisibility(View.GONE);
		setAnim();
		// The listener is stopped here and started again in the delayed runnable, which brackets
		// the two-second sequence.
		mShakeListener.stop();
		startVibrato();
		// The 2000 ms delay equals the two 1000 ms phases in setAnim, so the draw starts as the
		// halves return. By then the 1400 ms vibration pattern has already played out.
		shakeHandler.postDelayed(new Runnable() {
			public void run() {
				pDialog.show();
				new childthread().start();
				mVibrator.cancel();
				mShakeListener.start();
				shakeup_imgview.clearAnimation();
				shakedown_imgview.clearAnimation();
			}
		}, 2000);
	}

	private ImageButton topleft_imgbtn;

	private TextView topcenter_txt;

	private Handler shakeHandler = new Handler();

	/**
	 * Each half gets a set of two translations measured in its own height. The upper image moves
	 * up by half its height over the first second, then a translation with a 1000 ms start offset
	 * moves it down by the same amount. The lower image does the mirror of this.
	 */
	private void setAnim() {
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mup0.setDuration(1000);
		TranslateAnimation mup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mup1.setDuration(1000);
		mup1.setStartOffset(1000);
		animup.addAnimation(mup0);
		animup.addAnimation(mup1);
		shakeup_imgview.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mdn0.setDuration(1000);
		TranslateAnimation mdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mdn1.setDuration(1000);
		mdn1.setStartOffset(1000);
		animdn.addAnimation(mdn0);
		animdn.addAnimation(mdn1);

		shakedown_imgview.startAnimation(animdn);
	}

	public void startVibrato() {
		// The pattern starts with a delay and then alternates on and off: wait 500, buzz 200, wait
		// 500, buzz 200, which is 1400 ms in all, and -1 means no repeat. The sound then plays at
		// full left and right volume, with no loop and at normal rate.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
		soundPool.play(hitOkSfx, 1, 1, 0, 0, 1);
	}

	protected void onStop() {
		super.onStop();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	/** A shake whose draw has not started yet is dropped when the screen closes. */
	@Override
	protected void onDestroy() {
		shakeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mShakeListener != null) {
			mShakeListener.start();
		}
	}

	class childthread extends Thread {
		public void run() {
			try {
				// what starts at 0 and only the branches below set it. If the reply is "f", the
				// JSON fails to parse, or a win has both amounts non-zero, the message goes out
				// with 0.
				Message msg = new Message();
				// Network work runs here, off the UI thread; results come back only through
				// handler.
				if (ConnNet.isNetworkAvailable(ShakeActivity.this)) {
					Operaton operation = new Operaton();
					String methodName_success = "doYaoYY";
					String params_success[] = { "userId", "appId" };
					String values_success[] = { userid, appid };
					String jsonResult_success = operation.getDatafromService(
							methodName_success, "park",
							params_success, values_success);

					// Any reply other than the string "f" is parsed as a JSON object with a flag
					// field.
					if (!"f".equals(jsonResult_success)) {
						try {
							JSONObject jsonObj_success = new JSONObject(
									jsonResult_success);
							String flag_success = jsonObj_success
									.getString("flag");
							// Flag "1" is a win. A jifen of "0" means the prize is parkJuan (code
							// 1); otherwise a parkJuan of "0" means the prize is jifen (code 2).
							// Flag "2" gives code 3, and any other flag gives code 5.
							if (flag_success.equals("1")) {
								String jifen_success = jsonObj_success
										.getString("jifen");
								String juan_success = jsonObj_success
										.getString("parkJuan");
								if (jifen_success.equals("0")) {
									msg.obj = juan_success;
									msg.what = 1;
								} else {
									if (juan_success.equals("0")) {
										msg.obj = jifen_success;
										msg.what = 2;
									}
								}
							} else {
								if (flag_success.equals("2")) {
									msg.what = 3;
								} else {
									msg.what = 5;
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					msg.what = 4;
				}
				// This is reached on the no-network path as well as after the reply is handled.
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
