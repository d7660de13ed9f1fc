/*
 * Binds UserComment replies to rows with avatar, name, time and text, using the same ViewHolder
 * recycling as the comment list but without a rating bar. Avatars load through one ImageLoader
 * built in the constructor, and each bind refills all shown fields from the comment at that
 * position.
 */
package com.bratator.comment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratator.cache.image.ImageLoader;
import com.bratator.igas.R;
import com.bratator.igas.entity.UserComment;
import com.bratator.utils.AsyncImageLoader;

import java.util.List;

public class CommentReplyAdapter extends BaseAdapter {

	Context mcontext;
	List<UserComment> comments;
	 private ImageLoader imageLoader; 
	 private int radiues=40;
	 Activity activity;
	public CommentReplyAdapter(Context ctx,List<UserComment> data,Activity activity) {
		this.mcontext = ctx;
		this.comments = data;
		if (imageLoader == null)
		{
			imageLoader = new ImageLoader(ctx);
		}
		this.activity = activity;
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
		// Row ids are list positions, so an id does not follow a reply if the list changes.
		return position;
	}

	AsyncImageLoader good_imageAsy;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		System.out.println(convertView);
		// Child views are looked up only when no recycled view is offered; otherwise the cached
		// holder is reused, so each field below must be set on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.commentreply_item, parent, false);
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

		System.out.println(comment.getUserimg());
		// Loads the avatar into the row's ImageView with the same arguments the comment list uses,
		// overwriting whatever image a recycled row still holds.
		imageLoader.displayImage(comment.getUserimg(),holder.userpic_img,"touxiang");
		
		holder.reply_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				
			}
		});
		return convertView;
	}
    
	static class ViewHolder {
		ImageView userpic_img;
		TextView username_txt;
		TextView commenttime_txt;
		TextView comment_txt;
		TextView reply_txt;
	}
}
