/*
 * Shows one comment on a gas station with its replies, and lets the user post a new reply. Two
 * worker threads talk to the server: getreply loads the comment and its replies, and reply posts
 * the text typed in commentEdit. Each thread ends by sending a Message to replyhandler, whose what
 * code selects the outcome and which does all view updates on the main thread. gasid and commentId
 * come from the launching Intent and userid from shared preferences in onCreate, before any thread
 * starts, and a successful reply starts getreply again so the shown list refreshes.
 */
package com.bratator.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.cache.image.ImageLoader;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.igas.R;
import com.bratator.igas.entity.UserComment;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyCommentActivity extends Activity implements View.OnClickListener {
	
	SharePerfermanceString share;
	private Button commentButton;
	private EditText commentEdit;
	private TextView topcenter;
	ListView replayList;
	TextView nodata_txt,replaycount_txt;
	SweetAlertDialog pDialog;
	/**
	 * Same list object the adapter was built on; after a successful load it holds only the
	 * replies, because the first row is moved into topcomment and removed.
	 */
	private List<UserComment> comment = new ArrayList<UserComment>();
	
	CommentReplyAdapter adapter;
	private ImageLoader imageLoader;
	
	/**
	 * First row of the latest successful load, the comment being replied to, shown in the header
	 * views.
	 */
	UserComment topcomment;
	
	String userid,gasid,username,commentId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏
		setContentView(R.layout.replaycomment);
		
		Intent lastintent = this.getIntent();
		gasid = lastintent.getStringExtra("gasId");
		commentId = lastintent.getStringExtra("commentId");
		username = lastintent.getStringExtra(SystemConstant.USERNAMENAMEExtra);
		
		share = new SharePerfermanceString(getApplicationContext(), SystemConstant.GASAPPID);
		userid = share.getString(SystemConstant.USERIDNAMEExtra);
		
		initViews();
		
		// Created here because replyhandler needs it to draw the top comment's avatar once the
		// first load arrives.
		if (imageLoader == null) {
			imageLoader = new ImageLoader(getApplicationContext());
		}
		
		// The progress dialog stays up until replyhandler dismisses it, which happens for every
		// result code.
		pDialog.show();
		new getreply().start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topleft_imgbtn:
			finish();
			break;
		case R.id.commentButton:
			// Blank or whitespace-only text is rejected with a toast; otherwise the keyboard is
			// hidden, the loading title is cleared, and the post runs on a new reply thread.
			if (hasInput()) {
				onFocusChange(false);
				pDialog.setTitleText("");
				pDialog.show();
				new reply().start();
			}
			break;
		}
	}
	
	public void initViews()
	{
		// The dialog is created here, so initViews must run before onCreate calls pDialog.show().
		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("正在加载");
		ImageButton top = (ImageButton) findViewById(R.id.topleft_imgbtn);
		top.setOnClickListener(this);
		topcenter = (TextView) findViewById(R.id.topcenter_txt);
		replayList = (ListView) findViewById(R.id.replayList);
		// The adapter reads the comment field's list directly, so replyhandler updates the screen
		// by mutating that list and calling notifyDataSetChanged.
		adapter = new CommentReplyAdapter(getApplicationContext(), comment,this);
		replayList.setAdapter(adapter);
		
		nodata_txt = (TextView) findViewById(R.id.nodata_txt);
		replaycount_txt = (TextView) findViewById(R.id.replaycount_txt);
		
		commentButton = (Button) findViewById(R.id.commentButton);
		commentButton.setOnClickListener(this);
		commentEdit = (EditText) findViewById(R.id.commentEdit);
		
	}
	
	/**
	 * Runs 100 ms later on the calling thread's looper: true toggles the soft keyboard, false
	 * hides it for commentEdit's window.
	 */
	private void onFocusChange(final boolean hasFocus) {
		(new Handler()).postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) commentEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					imm.hideSoftInputFromWindow(commentEdit.getWindowToken(),
							0);
				}
			}
		}, 100);
	}
	
	/**
	 * Built as a field while the activity is constructed, so it binds to the main looper and its
	 * code may touch views; codes are 1 loaded, 2 server error, 3 no network, 4 reply posted, 5
	 * reply refused.
	 */
	Handler replyhandler = new Handler(){
		public void handleMessage(Message msg)
		{
			// Every result, failures included, closes the dialog and empties the input box.
			pDialog.dismiss();
			commentEdit.setText("");
			switch(msg.what)
			{
				case 1://查询回复成功
				{
					comment.clear();
					// Code 1 is only sent with a non-empty list, so topcomment is set and the
					// removal of row 0 below cannot fail.
					comment.addAll((List<UserComment>) msg.obj);
					if (comment.size()>0) {
						topcomment = comment.get(0);
					}
					
					ImageView topcommentuser_img = (ImageView) findViewById(R.id.topcommentuser_img);
					TextView commentname_txt = (TextView) findViewById(R.id.commentname_txt);
					RatingBar comment_ratingbar = (RatingBar) findViewById(R.id.comment_ratingbar);
					TextView huanjing_txt = (TextView) findViewById(R.id.huanjing_txt);
					TextView zhiliang_txt = (TextView) findViewById(R.id.zhiliang_txt);
					TextView taidu_txt = (TextView) findViewById(R.id.taidu_txt);
					TextView commentcontent_txt = (TextView) findViewById(R.id.commentcontent_txt);
					TextView commenttime_txt = (TextView) findViewById(R.id.commenttime_txt);
					
					String name = topcomment.getUsername();
					
					// A name equal to the text "null" or empty is shown as the guest label.
					if (name.equals("null") || name.equals("")) {
						name = "游客";
					}
					
					topcenter.setText(name+"的评论");
					
					commentname_txt.setText(name);
					commentcontent_txt.setText(topcomment.getContent());
					commenttime_txt.setText(topcomment.getAdd_time());
					huanjing_txt.setText(topcomment.getStation_enviroment());
					zhiliang_txt.setText(topcomment.getStation_quality());
					taidu_txt.setText(topcomment.getStation_service());
					float level;
					// A comment_star of "4.5" gives 4.5 stars; text that is not a number gives 0.
					try {
						level = Float.valueOf(topcomment.getComment_star());
					} catch (Exception e) {
						level = 0;
						e.getStackTrace();
					}
					comment_ratingbar.setRating(level);
					
					imageLoader.displayImage(topcomment.getUserimg(),topcommentuser_img,"touxiang");
					
					// With 3 rows there are 2 replies, so the empty hint is hidden; after row 0 is
					// removed the counter reads 回复(2).
					if (comment.size()>1) {
						nodata_txt.setVisibility(View.GONE);
					}else {
						nodata_txt.setVisibility(View.VISIBLE);
					}
					
					// 第一条是被回复的评论，其余为回复
					comment.remove(0);
					
					replaycount_txt.setText("回复("+comment.size()+")");
					
					adapter.notifyDataSetChanged();
				}
				break;
				case 2://服务器数据出错
					CustomToast.showToast(getApplicationContext(), getResources().getString(R.string.server_tips),1000);
				break;
				case 3: //网络未连接
					CustomToast.showToast(getApplicationContext(), getResources().getString(R.string.UnConn_tips),1000);
				break;
				case 4://回复评论成功
					CustomToast.showToast(getApplicationContext(), "回复评论成功",1000);
					// Reloads the comment and replies so the new reply appears; the dialog was
					// already dismissed above.
					new getreply().start();
				break;
				case 5://回复评论失败
					CustomToast.showToast(getApplicationContext(), "回复评论失败",1000);
				break;
			}
		}
	};
	
	class getreply extends Thread
	{
		@Override
		public void run() {
			 Message msg = new Message();

			// Without a network the request is skipped and code 3 is sent.
			if (ConnNet.isNetworkAvailable(ReplyCommentActivity.this)) {
				Operaton operation = new Operaton();
				String  []params = new String[]{"gasStationId","commentId"};
				String  []values = new String[]{gasid,commentId};
				// Both IDs come from the Intent; the answer is a JSON string or "f".
				String jsonResult_success = operation.getDatafromService("queryReplyAndComment.do","gas", params, values);
				 try {
					if ("f" != jsonResult_success) {
						 JSONObject jsonObj_success = new JSONObject(jsonResult_success);
					        String res_success = jsonObj_success.optString("res");
					        String flag_success = jsonObj_success.optString("flag");
					        
					        if(res_success != null && flag_success != null)
					        {
					        	// Only res and flag both equal to "1" count as success; any other
					        	// value, unparsable JSON or an exception gives code 2.
					        	if (res_success.equals("1") && flag_success.equals("1")) {
					        		
					        		JSONArray logs = jsonObj_success.getJSONArray("commentInfo");
					        		// Built apart and swapped into the shown list by replyhandler, so a
					        		// failed load leaves the previous list untouched.
					        		List<UserComment> rows = new ArrayList<UserComment>();
									for (int i = 0; i < logs.length(); i++) {
										JSONObject obj = logs.getJSONObject(i);
										
										// getString throws if any field is absent, so one
										// incomplete row sends the whole load to the catch and
										// code 2.
										String id = obj.getString("id");
										String nick_name = obj.getString("nick_name");					
										String img_s = obj.getString("img_s");
										String content = obj.getString("content");
										String add_time = obj.getString("add_time");
										String good_type = obj.getString("good_type");
										String station_service = obj.getString("station_service");
										String station_quality = obj.getString("station_quality");
										String station_enviroment = obj.getString("station_enviroment");
										String comment_star = obj.getString("comment_star");
										String user_id = obj.getString("user_id");
										String status = obj.getString("status");
										String comment_type = obj.getString("comment_type");
										
										UserComment item = new UserComment();
										item.setGood_type(good_type);
										item.setStation_enviroment(station_enviroment);
										item.setStation_quality(station_quality);
										item.setStation_service(station_service);
										item.setAdd_time(add_time);
										item.setContent(content);
										item.setComment_star(comment_star);
										item.setId(id);
										item.setComment_type(comment_type);
										item.setStatus(status);
										item.setUserid(user_id);
										
										// Values without "http:" are treated as server-relative
										// paths and get the server's base address in front.
										if (!img_s.contains("http:")) {
											item.setUserimg("https://www.app-server.example"+img_s);
										}else {
											item.setUserimg(img_s);
										}
										
										
										item.setUsername(nick_name);
										rows.add(item);
								}
								msg.obj = rows;
								// With no comment in the answer there is nothing to show: code 2.
								msg.what = rows.size() > 0 ? 1 : 2;
								replyhandler.sendMessage(msg);
						  }else {
							  msg.what = 2;
							  replyhandler.sendMessage(msg);
						  }
					 
				        }else {
					       msg.what = 2;
					       replyhandler.sendMessage(msg);
				        }
				        
				 }else {
					 msg.what = 2;
					 replyhandler.sendMessage(msg);
				 }
				 }catch (Exception e) {
					msg.what = 2;
				    e.getStackTrace();
				    replyhandler.sendMessage(msg);
				}
				
			}else {
				msg.what = 3;
				// 网络未连接
				replyhandler.sendMessage(msg);
			}
			
		}
	}
	
	class reply extends Thread
	{
		@Override
		public void run() {
			 Message msg = new Message();

			if (ConnNet.isNetworkAvailable(ReplyCommentActivity.this)) {
				Operaton operation = new Operaton();
				// The text is read when the thread runs, after hasInput has checked it, and is
				// trimmed the same way.
				String content = commentEdit.getText().toString().trim();
				String  []params = new String[]{"gasStationId","userId","commentId","content"};
				String  []values = new String[]{gasid,userid,commentId,content};
				String jsonResult_success = operation.getDatafromService("replyComment.do","gas", params, values);
				 try {
					if ("f" != jsonResult_success) {
						 JSONObject jsonObj_success = new JSONObject(jsonResult_success);
					        String res_success = jsonObj_success.optString("res");
					        String flag_success = jsonObj_success.optString("flag");
					        
					        if(res_success != null && flag_success != null)
					        {
					        	// Here a well-formed answer without success gives code 5 rather
					        	// than 2, so the user sees that the reply was refused; bad JSON or
					        	// an exception still gives 2.
					        	if (res_success.equals("1") && flag_success.equals("1")) {
					        		msg.what = 4;// 回复评论成功
									replyhandler.sendMessage(msg);
						  }else {
							  msg.what = 5; // 回复评论失败
							  replyhandler.sendMessage(msg);
						  }
					 
				        }else {
					       msg.what = 2;
					       replyhandler.sendMessage(msg);
				        }
				        
				 }else {
					 msg.what = 2;
					 replyhandler.sendMessage(msg);
				 }
				 }catch (Exception e) {
					msg.what = 2;
				    e.getStackTrace();
				    replyhandler.sendMessage(msg);
				}
				
			}else {
				// Like getreply, no network means code 3 and no request.
				msg.what = 3;
				// 网络未连接
				replyhandler.sendMessage(msg);
			}
			
		}
	}
	
	/**
	 * Used only as a gate before posting; the toast is the sole feedback for empty input.
	 */
	private boolean hasInput()
	{
		boolean result = false;
		String content = commentEdit.getText().toString().trim();
		if (content.equals("")) {
			Toast.makeText(getApplicationContext(), "评论不能为空", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}

		return result;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message code 10 opens the soft keyboard through the same 100 ms delayed path.
			if (msg.what == 10) {
				onFocusChange(true);
			}
		}
	};
	
}
