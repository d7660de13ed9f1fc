/*
 * Lets the user type feedback of at most 255 characters and submit it along with userid and appid
 * taken from the intent. A click on submit shows a progress dialog and starts a thread that calls
 * Operaton.addFeedback, joins flag and res into one string and posts it to handler. handler
 * dismisses the dialog, then finishes the activity on "11" or shows a failure toast for any other
 * value. The top-left button simply finishes the activity.
 */
package com.bratator.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bratator.R;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener {
	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;// 正上标题
	private EditText feedbackcontent_edit;// 反馈内容
	private Button feedbacksubmit_btn;//提交按钮
	ProgressDialog dialog;
	String userid, appid;
	private TextView max;// 最多输入几个字
	private TextView numTV;// 已输入字数
	/**
	 * This limit must match the 255 in the LengthFilter and in the max label; change all three
	 * together.
	 */
	int num = 255;// 最多可以输入num个文字的意见

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		Intent intent = getIntent();
		// If the extras are absent, userid and appid stay null and are sent to addFeedback as they
		// are.
		if (intent != null) {
			userid = intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
			appid = intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
		}
		initweight();
		// 设置监听事件
		topleft_imgbtn.setOnClickListener(this);
		feedbacksubmit_btn.setOnClickListener(this);
	}

	public void initweight() {
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topleft_imgbtn.setImageResource(R.drawable.topreturn);
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("意见反馈");
		feedbackcontent_edit = (EditText) findViewById(R.id.feedbackcontent_edit);
		// LengthFilter cuts off typed or pasted input beyond 255 characters before it reaches the
		// text.
		feedbackcontent_edit
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						255) });
		numTV = (TextView) findViewById(R.id.fb_tv_zishu);
		max = (TextView) findViewById(R.id.fb_tv_max);
		max.setText("255");// 最大字数

		feedbacksubmit_btn = (Button) findViewById(R.id.feedbacksubmit_btn);
		dialog = new ProgressDialog(this);
		dialog.setMessage("请稍等...");
		feedbackcontent_edit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// temp keeps the latest text so afterTextChanged can compare its length with num.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = s.length();
				// The counter shows the current length after every edit, for example "3" after
				// three characters.
				numTV.setText("" + number);
				selectionStart = feedbackcontent_edit.getSelectionStart();
				selectionEnd = feedbackcontent_edit.getSelectionEnd();
				// When the text is longer than num, the character just before the cursor is
				// deleted, through to the selection end. The text is then set again and the cursor
				// is placed back at its old start.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					feedbackcontent_edit.setText(s);
					feedbackcontent_edit.setSelection(tempSelection);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topleft_imgbtn) {
			finish();
		} else if (v.getId() == R.id.feedbacksubmit_btn) {
			// The dialog is shown before the thread starts; handler dismisses it for every
			// message, success or failure.
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Operaton operation = new Operaton();
					// The text is read and trimmed on the worker thread; an empty result is still
					// sent.
					String feedbackcontent = feedbackcontent_edit.getText().toString()
							.trim();
					String jsonResult_success = operation.addFeedback(
							"yu_user_feedback", userid, feedbackcontent, appid);
					try {
						if ("f" == jsonResult_success) {
							handler.sendMessage(handler.obtainMessage(0, jsonResult_success));
						} else {
							JSONObject jsonObj_success = new JSONObject(
									jsonResult_success);
							String flag_success = jsonObj_success
									.getString("flag");
							String res_success = jsonObj_success
									.getString("res");
							Message msg = new Message();
							// flag and res are joined, so "1" and "1" give "11" (success) while
							// "1" and "0" give "10" (failure).
							msg.obj = flag_success + res_success;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed response is reported to handler as "f", which leads to the
						// failure toast.
						handler.sendMessage(handler.obtainMessage(0, "f"));
					}
				}
			}).start();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			// Only the exact string "11" counts as success; "f" and every other combination show
			// the failure toast.
			if (msg.obj.toString().equals("11")) {
				Toast.makeText(FeedbackActivity.this, "发送成功",Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(FeedbackActivity.this, "添加失败",Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};
}
