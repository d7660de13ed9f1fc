/*
 * Feeds a list of UserComment objects to a list view, inflating comment_item rows and reusing them
 * through a ViewHolder stored as the row tag. Each row shows the user name or a guest label, the
 * content, the formatted time, a star rating parsed from text, and an avatar loaded by ImageLoader
 * with the extra argument "touxiang".
 */
package com.bratator.igas.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bratator.cache.image.ImageLoader;
import com.bratator.igas.R;
import com.bratator.utils.AsyncImageLoader;

import java.util.List;

public class UserCommentAdapter extends BaseAdapter{
	Context mcontext;
	List<UserComment> comments;
	
	private ImageLoader imageLoader;
	private int radiues=40;
	AsyncImageLoader good_imageAsy;

	public UserCommentAdapter(Context ctx,List<UserComment> data){
		this.mcontext=ctx;
		// The list is kept by reference, so changes to it show up once notifyDataSetChanged is
		// called.
		this.comments=data;
		if(imageLoader==null){
			imageLoader = new ImageLoader(ctx);
		}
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
		// Row ids are positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		System.out.println(convertView);
		// A row is inflated only when no recycled view is passed in. Its child views are looked up
		// once and cached in the tag, and reused rows take them back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.comment_item, parent,false);
			viewHolder = new ViewHolder();
			viewHolder.username_txt=(TextView) convertView.findViewById(R.id.username_txt);
			viewHolder.comment_txt=(TextView) convertView.findViewById(R.id.comment_txt);
			viewHolder.commenttime_txt=(TextView) convertView.findViewById(R.id.commenttime_txt);
			viewHolder.userpic_img=(ImageView) convertView.findViewById(R.id.userpic_img);
			viewHolder.commentlevel_bar=(RatingBar) convertView.findViewById(R.id.commentlevel_bar);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		UserComment userComment=comments.get(position);
		String name = userComment.getUsername();
		// Both the literal text "null" and the empty string are shown as the guest label.
		if(name.equals("null") || name.equals("")){
			name = "游客";
		}
		viewHolder.username_txt.setText(name);
		viewHolder.comment_txt.setText(userComment.getContent());
		viewHolder.commenttime_txt.setText(userComment.getAdd_time());
		
		float level = 0;
		try{
			// Null or non-numeric star text falls back to a rating of 0; for example, "4.5" shows
			// four and a half stars, while "abc" shows none.
			level = Float.valueOf(userComment.getComment_star());
		}catch(Exception e){
			level = 0;
			e.getStackTrace();
		}
		viewHolder.commentlevel_bar.setRating(level);
		imageLoader.displayImage(userComment.getUserimg(),viewHolder.userpic_img,"touxiang");
		return convertView;
	}
	
	
	static class ViewHolder {
		TextView username_txt;
		TextView comment_txt;
		TextView commenttime_txt;
		ImageView userpic_img;
		RatingBar commentlevel_bar;
	}

}
