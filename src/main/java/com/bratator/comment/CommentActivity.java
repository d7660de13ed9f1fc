/*
 * Collects a station rating from three star bars and a text box capped at 255 characters, then
 * posts it from a background thread. The station id comes from the launching intent's "gasId"
 * extra and the user id from shared preferences, both read in onCreate. Each bar change recomputes
 * the stored scores and the average shown on screen. Submitting shows a progress dialog, and the
 * thread sends one Message to handler, whose what code picks the dialog or toast that replaces it.
 */
package com.bratator.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.igas.R;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rating screen for one station: three star bars plus free text, posted on a worker thread, with
 * the result sent back through handler.
 */
public class CommentActivity extends Activity implements View.OnClickListener {
	RatingBar huanjing_ratingbar, taidu_ratingbar, zhiliang_ratingbar;
	/**
	 * Scores start at 5 and change only when calcalate reads the bars after a rating change, so
	 * submitting before touching any bar sends 5 for all four values.
	 */
	int huanjing = 5;
	int taidu = 5;
	int zhiliang = 5;
	int total = 5;
	EditText commentcontent_edit;
	TextView totalstar_txt;
	private String gasid;
	SharePerfermanceString share;
	String userid;

	SweetAlertDialog pDialog;
	private TextView numTV;
	private TextView max;
	/**
	 * Maximum comment length enforced by the text watcher; the label in initViews repeats it as a
	 * literal, so both must change together.
	 */
	int num =255;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment);
		share=new SharePerfermanceString(this.getApplicationContext(),SystemConstant.GASAPPID);
		userid=share.getString(SystemConstant.USERIDNAMEExtra);
		Intent intent = getIntent();
		gasid=intent.getStringExtra("gasId");
		initViews();
	}

	private void initViews() {
		TextView title_txt = (TextView) findViewById(R.id.topcenter_txt);
		title_txt.setText("加油评价");
		ImageButton leftimg = (ImageButton) findViewById(R.id.topleft_imgbtn);
		leftimg.setOnClickListener(this);
		huanjing_ratingbar = (RatingBar) findViewById(R.id.huanjing_ratingbar);
		taidu_ratingbar = (RatingBar) findViewById(R.id.taidu_ratingbar);
		zhiliang_ratingbar = (RatingBar) findViewById(R.id.zhiliang_ratingbar);
		huanjing_ratingbar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						calcalate();
					}
				});
		taidu_ratingbar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						calcalate();
					}
				});
		zhiliang_ratingbar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
					    calcalate();
					}
				});
		totalstar_txt = (TextView) findViewById(R.id.totalstar_txt);
		commentcontent_edit = (EditText) findViewById(R.id.commentcontent_edit);
		Button commentsubmit_btn = (Button) findViewById(R.id.commentsubmit_btn);
		commentsubmit_btn.setOnClickListener(this);
		numTV = (TextView) findViewById(R.id.fb_tv_zishu);
		max = (TextView) findViewById(R.id.fb_tv_max);
		max.setText("255");
		commentcontent_edit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Updates the live character count, then trims: temp holds the text from
				// onTextChanged, and when it exceeds num the span from one before the cursor to
				// the selection end is removed, the text is re-set and the cursor returns to its
				// old start.
				int number = s.length();
				numTV.setText(number +"");
				selectionStart = commentcontent_edit.getSelectionStart();
				selectionEnd = commentcontent_edit.getSelectionEnd();
				if (temp.length() > num) {
					s.delete(selectionStart-1, selectionEnd);
					int tempSelection = selectionStart;
					// setText fires this watcher again, so the length check also runs on the
					// shortened text.
					commentcontent_edit.setText(s);
					commentcontent_edit.setSelection(tempSelection);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commentsubmit_btn:
			pDialog = new SweetAlertDialog(CommentActivity.this);
			pDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
			pDialog.setTitleText("");
			pDialog.show();
			addcomment addcomment = new addcomment();
			addcomment.start();
			break;
		case R.id.topleft_imgbtn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads all three bars whenever any one changes, truncating each float rating to an int, and
	 * averages with integer division: 5, 4 and 4 give 13 / 3 = 4, shown as "4.0"; a 4.5 rating
	 * counts as 4.
	 */
	private void calcalate() {
		huanjing = (int) huanjing_ratingbar.getRating();
		taidu = (int) taidu_ratingbar.getRating();
		zhiliang = (int) zhiliang_ratingbar.getRating();
		total = (huanjing + taidu + zhiliang) / 3;
		totalstar_txt.setText(total + ".0");
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch
	 * dialogs. It always dismisses the progress dialog first. Code 3 shows a success dialog whose
	 * confirm closes the screen, 4 a warning that leaves the form open for another try, and 5 a
	 * no-network toast; any other code, such as the default 0, only removes the progress dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			if (msg.what == 3) {
				// 评论成功
				pDialog = new SweetAlertDialog(CommentActivity.this);
				pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
				pDialog.setTitleText("评论成功");
				pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						pDialog.dismiss();
						finish();
					}
				});
				pDialog.show();

			} else if (msg.what == 4) {
				// 评论失败
				pDialog = new SweetAlertDialog(CommentActivity.this);
				pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
				pDialog.setTitleText("评论失败");
				pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						pDialog.dismiss();
					}
				});
				pDialog.show();

			} else if (msg.what == 5) {
				CustomToast.showToast(getApplicationContext(), "当前无网络",
						1000);
			}
		};
	};

	public class addcomment extends Thread {

		@Override
		public void run() {
			try {
				Message msg = new Message();
				// Without a network no request is made and code 5 is sent.
				if (ConnNet.isNetworkAvailable(CommentActivity.this)) 
				{
					Operaton operaton = new Operaton();
					// params and values are parallel arrays matched by index: total goes as
					// commentStar, taidu as stationService, zhiliang as stationQuality and
					// huanjing as stationEnviroment, so reorder both together.
					String[] params = new String[] { "gasStationId", "userId",
							"content", "commentStar", "stationService",
							"stationQuality","stationEnviroment" };
					String content = commentcontent_edit.getText()
							.toString().trim();
					String[] values = new String[] { gasid,userid,content,
							total + "",
							taidu + "", zhiliang + "",huanjing+"" };
					String jsonResult_success = operaton
							.getDatafromService(
									"insertPingFeng_V2.do",
									"gas", params, values);
					try {
						// The literal "f" from getDatafromService is treated as no usable reply,
						// so parsing is skipped and msg.what stays 0; it also stays 0 when the
						// reply is not valid JSON or lacks flag or res.
						if (!"f".equals(jsonResult_success)) {
							JSONObject jsonObj_success = new JSONObject(
									jsonResult_success);
							String flag_success = jsonObj_success
									.getString("flag");
							String res_success = jsonObj_success
									.getString("res");
							// Success needs both res and flag equal to "1"; any other pair, such
							// as res "1" with flag "0", is reported as failure (4).
							if ("1".equals(res_success)
									&& "1".equals(flag_success)) 
							{
								msg.what = 3;
							}
							else 
							{
								msg.what = 4;
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					msg.what = 5;
				}
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
