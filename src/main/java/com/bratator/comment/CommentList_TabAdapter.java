/*
 * Binds a list of UserComment objects to rows showing avatar, name, time, text and star rating,
 * reusing row views through a ViewHolder kept in each view's tag. Avatars load through one
 * ImageLoader created in the constructor. Each row's reply link opens ReplyCommentActivity through
 * the activity passed in, with the station id given to the constructor plus that comment's id and
 * user name.
 */
package com.bratator.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bratator.cache.image.ImageLoader;
import com.bratator.entity.SystemConstant;
import com.bratator.igas.R;
import com.bratator.igas.entity.UserComment;
import com.bratator.utils.AsyncImageLoader;

import java.util.List;

public class CommentList_TabAdapter extends BaseAdapter {

	Context mcontext;
	List<UserComment> comments;
	 private ImageLoader imageLoader; 
	 private int radiues=40;
	 Activity activity;
	 String gasid;
	public CommentList_TabAdapter(Context ctx,List<UserComment> data, Activity activity, String gasid) {
		this.mcontext = ctx;
		this.comments = data;
		if (imageLoader == null)
		{
			imageLoader = new ImageLoader(ctx);
		}
		this.activity = activity;
		this.gasid = gasid;
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are list positions, so an id does not follow a comment if the list changes.
		return position;
	}

	AsyncImageLoader good_imageAsy;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		System.out.println(convertView);
		// Child views are looked up only when no recycled view is offered; otherwise the holder
		// comes from the tag, so every field below is set again on each call to avoid showing a
		// previous row's data.
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.commentlist_tab_item, parent, false);
			// 通过设置控件的类型获得相应的控件的引用
			holder = new ViewHolder();
			holder.username_txt = (TextView) convertView
					.findViewById(R.id.username_txt);
			holder.comment_txt = (TextView) convertView
					.findViewById(R.id.comment_txt);
			holder.commenttime_txt = (TextView) convertView
					.findViewById(R.id.commenttime_txt);
			holder.userpic_img = (ImageView) convertView
					.findViewById(R.id.userpic_img);
			holder.commentlevel_bar = (RatingBar) convertView
					.findViewById(R.id.commentlevel_bar);
			holder.reply_txt= (TextView) convertView
					.findViewById(R.id.reply_txt);
			convertView.setTag(holder); // 通过setTag将convertView与holder绑定在一起
		} else { // 重用已有视图，从tag中取出holder
			holder = (ViewHolder) convertView.getTag();
		}
		
		final UserComment comment = comments.get(position);

		String name = comment.getUsername();
		// An empty name or the literal string "null" is replaced by the guest placeholder.
		if (name.equals("null") || name.equals("")) {
			name = "游客";
		}
		holder.username_txt.setText(name);
		holder.comment_txt.setText(comment.getContent());
		holder.commenttime_txt.setText(comment.getAdd_time());
		float level;
		// comment_star is parsed as a float: "4.5" gives 4.5 stars, while null or non-numeric text
		// throws and falls back to 0.
		try {
			level= Float.valueOf(comment.getComment_star());
		} catch (Exception e) {
			level = 0.0f;
			e.getStackTrace();
		}
		
		holder.commentlevel_bar.setRating(level);

		imageLoader.displayImage(comment.getUserimg(),holder.userpic_img,"touxiang");
		
		// The listener is replaced on every bind so a recycled row opens the reply screen for the
		// comment it now shows; it sends the raw user name, not the guest placeholder.
		holder.reply_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ReplyCommentActivity.class);
				intent.putExtra("gasId", gasid);
				intent.putExtra("commentId", comment.getId());
				intent.putExtra(SystemConstant.USERNAMENAMEExtra,comment.getUsername());
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
    
	static class ViewHolder {
		ImageView userpic_img;
		TextView username_txt;
		RatingBar commentlevel_bar;
		TextView commenttime_txt;
		TextView comment_txt;
		TextView reply_txt;
	}
}
