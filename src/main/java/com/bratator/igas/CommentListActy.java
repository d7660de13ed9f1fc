/*
 * Shows the comments for the gas station whose gasId comes in the intent, and lets the user post a
 * comment with a star rating. Loading and posting run on plain threads, childThread and
 * addcomment, which call the server through Operaton. They report to handler with msg.what codes:
 * 1 rows found, 2 none, 3 posted, 4 rejected, 5 no network. The handler runs on the main thread,
 * closes pDialog, then fills the list or shows a result dialog. Confirming a successful post
 * starts a new childThread, so the list reloads with the new comment. The submit button sets
 * content and starnum before it starts addcomment, which reads them.
 */
package com.bratator.igas;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.igas.entity.UserComment;
import com.bratator.igas.entity.UserCommentAdapter;
import com.bratator.pollRefresh_Fragment.CustomListView;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名:CommentListActy
 * <ol>
 * 功能:
 * <li>显示评论的内容
 * <li>增加评论的内容
 * </ol>
 */
public class CommentListActy extends Activity implements View.OnClickListener {
	private TextView topcenter_txt;
	private ImageButton topleft_imgbtn, topright_imgbtn;
	private CustomListView commentList;
	private TextView nodata_txt;
	private UserCommentAdapter adapter;
	private String appid;
	private String gasId;
	private String userid;
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	SweetAlertDialog pDialog = null;
	private int mCount = 10;
	private List<UserComment> comment = new ArrayList<UserComment>();
	/**
	 * Written on the main thread by the submit button just before addcomment starts, and sent by
	 * that thread as the comment text and star count.
	 */
	String content = "";
	int starnum = 0;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The dialog is closed first for every code, so the loading dialog also closes when
			// msg.what stays 0.
			pDialog.dismiss();
			if (msg.what == 1) {
				nodata_txt.setVisibility(View.GONE);
				commentList.setVisibility(View.VISIBLE);
				// The list from the thread replaces comment, so the next childThread copies these
				// rows.
				comment = (List<UserComment>) msg.obj;
				adapter = new UserCommentAdapter(getApplicationContext(),
						comment);
				commentList.setAdapter(adapter);

			} else if (msg.what == 2) {
				nodata_txt.setVisibility(View.VISIBLE);
				commentList.setVisibility(View.GONE);
			} else if (msg.what == 3) {
				// pDialog is reused as the success alert. Its confirm handler turns it back into a
				// progress dialog and reloads the list.
				pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
				pDialog.setTitleText("评论成功");
				pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sDialog) {
						pDialog.dismiss();
						pDialog.setTitleText("加载中");
						pDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
						pDialog.show();
						new childThread().start();
					}
				});
				pDialog.show();
			} else if (msg.what == 4) {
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
				CustomToast.showToast(getApplicationContext(), "当前无网络", 1000);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acty_commentlist);
		initView();
		// initView must run first because it sets appid and gasId and shows the loading dialog.
		// Views are found before the thread starts because handler touches them.
		findViews();
		setListener();
		childThread thread = new childThread();
		thread.start();
	}

	/**
	 * Fills userid from the stored preferences, but only if it is still empty.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so appid is already set by initView and can serve as the
		// preferences name.
		if (userid == null || userid.equals("")) {
			SharePerfermanceString share = new SharePerfermanceString(
					getApplicationContext(), appid);
			userid = share.getString(SystemConstant.USERIDNAMEExtra);
		}
	}

	private void initView() {
		appid = SystemConstant.GASAPPID;
		// 获取gasId

		gasId = getIntent().getStringExtra("gasId");
		// Shown before the load thread starts. The handler closes it when the thread's message
		// arrives.
		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("正在加载中");
		pDialog.show();
	}

	private void findViews() {
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("评论列表");
		topright_imgbtn = (ImageButton) findViewById(R.id.topright_imgbtn);
		topright_imgbtn.setImageResource(R.drawable.text_edit);
		topright_imgbtn.setVisibility(View.VISIBLE);
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		nodata_txt = (TextView) findViewById(R.id.nodata_txt);
		commentList = (CustomListView) findViewById(R.id.commentList);
	}

	private void setListener() {
		topright_imgbtn.setOnClickListener(this);
		topleft_imgbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topleft_imgbtn:
			finish();
			break;
		case R.id.topright_imgbtn:
			opendialog();
			break;
		default:
			break;
		}
	}

	private void opendialog() {
		View longinDialogView = LayoutInflater.from(this).inflate(
				R.layout.commentdialog, null);
		ImageView closedialog_img = (ImageView) longinDialogView
				.findViewById(R.id.closedialog_img);
		final EditText content_edit = (EditText) longinDialogView
				.findViewById(R.id.content_edit);
		// LengthFilter caps typed input at 255 characters. The watcher below also trims the text
		// if it ever goes past that.
		content_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				255) });
		final TextView leftwords_txt = (TextView) longinDialogView
				.findViewById(R.id.leftwords_txt);
		final RatingBar subratingbar = (RatingBar) longinDialogView
				.findViewById(R.id.subratingbar);
		Button submit_btn = (Button) longinDialogView
				.findViewById(R.id.submit_btn);

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setView(longinDialogView);

		final AlertDialog alert = builder.create();

		alert.show();
		closedialog_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});

		content_edit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				System.out.println("s=" + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = s.length();
				// The counter shows the current length; for example, 12 after 12 characters are
				// typed.
				leftwords_txt.setText("" + number);
				selectionStart = content_edit.getSelectionStart();
				selectionEnd = content_edit.getSelectionEnd();
				// temp holds the text from the last onTextChanged. Only above 255 characters does
				// this delete from one character before the cursor to the end of the selection. It
				// then puts the text back and restores the cursor to the old start.
				if (temp.length() > 255) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					content_edit.setText(s);
					content_edit.setSelection(tempSelection);
				}
			}
		});

		submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content = content_edit.getText().toString().trim();
				// The rating is cast to int, so a half star is dropped; for example, 3.5 becomes
				// 3. A result of 0 blocks submission.
				starnum = (int) subratingbar.getRating();
				// The text is checked before the stars, so an empty comment gets the comment
				// prompt even with no rating.
				if (!TextUtils.isEmpty(content)) {
					if (starnum != 0) {
						alert.dismiss();
						new addcomment().start();
					} else {
						Toast.makeText(CommentListActy.this, "请输入体验等级", Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(CommentListActy.this, "请输入评论", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	// 获取评论列表
	private void connnet(List<UserComment> comment) {
		Operaton operaton = new Operaton();
		String params[] = { "gasStationId", "appId" };
		String values[] = { gasId, appid };
		String jsonResult_success = operaton.getDatafromService(
				"queryStationPingFeng.do", "gas", params, values);

		try {
			if ("f" != jsonResult_success) {

				JSONObject jsonObj_success = new JSONObject(jsonResult_success);
				String flag_success = jsonObj_success.getString("flag");
				String res_success = jsonObj_success.getString("res");
				if ("1".equals(res_success) && "1".equals(flag_success)) {
					// Rows are cleared only on a successful reply, so a rejected reply leaves the
					// list as passed in. A JSON error part-way through keeps the items added
					// before it.
					comment.clear();
					JSONArray jsonArr = jsonObj_success
							.getJSONArray("commentInfo");

					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject obj = jsonArr.getJSONObject(i);
						String id = obj.getString("id");
						String user_id = obj.getString("user_id");
						String nick_name = obj.getString("nick_name");
						String img_s = obj.getString("img_s");
						String content = obj.getString("content");
						String add_time = obj.getString("add_time");
						String comment_star = obj.getString("comment_star");
						String status = obj.getString("status");
						String comment_type = obj.getString("comment_type");
						UserComment item = new UserComment();
						item.setAdd_time(add_time);
						item.setContent(content);
						item.setComment_star(comment_star);
						item.setId(id);
						item.setComment_type(comment_type);
						item.setStatus(status);
						item.setUserid(user_id);
						// An address containing "http:" is kept as it is; otherwise the server
						// host is prefixed to the path.
						if (!img_s.contains("http:")) {
							img_s = "https://www.app-server.example" + img_s;
						}
						item.setUserimg(img_s);
						item.setUsername(nick_name);
						comment.add(item);
					}
				}

			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	// 获取评论
	public class childThread extends Thread {
		// Copied on the main thread that starts the load; the shown list changes only in handler.
		private List<UserComment> rows = new ArrayList<UserComment>(comment);
		@Override
		public void run() {
			try {
				Message msg = new Message();
				if (ConnNet.isNetworkAvailable(CommentListActy.this)) {
					// rows starts as a copy of the shown list. A rejected reply therefore keeps
					// the old rows, and the message can still be code 1.
					connnet(rows);
					System.out.println("comment.size:" + rows.size());
					// An accepted reply with no comments gives code 2, which shows nodata_txt and
					// hides the list.
					if (rows.size() > 0) {
						msg.what = 1;
						msg.obj = rows;
					} else
						msg.what = 2;
				} else {
					msg.what = 5;
				}
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 发布评论
	public class addcomment extends Thread {
		@Override
		public void run() {
			try {
				Message msg = new Message();
				if (ConnNet.isNetworkAvailable(CommentListActy.this)) {
					Operaton operaton = new Operaton();
					System.out.println(starnum);
					String params[] = { "gasStationId", "commentType",
							"content", "commentStar", "userId", "appId" };

					// commentType is always "1", and the star count goes as a decimal string, for
					// example "4".
					String values[] = { gasId, "1", content, starnum + "",
							userid, appid };
					String jsonResult_success = operaton.getDatafromService(
							"insertPingFeng.do", "gas", params, values);
					try {
						if ("f" != jsonResult_success) {

							JSONObject jsonObj_success = new JSONObject(
									jsonResult_success);
							String flag_success = jsonObj_success
									.getString("flag");
							String res_success = jsonObj_success
									.getString("res");
							if ("1".equals(res_success)
									&& "1".equals(flag_success)) {
								// If the reply cannot be parsed, msg.what stays 0 and handler
								// only closes the dialog.
								msg.what = 3;
							} else {
								// A reply whose flag or res is not "1" gives code 4, the failure
								// alert.
								msg.what = 4;
							}
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}

				} else {
					// With no network the handler closes the dialog and shows a toast; the typed
					// comment is not kept.
					msg.what = 5;
				}
				handler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
