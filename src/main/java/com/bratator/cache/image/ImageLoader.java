package com.bratator.cache.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bratator.igas.R;
import com.bratator.utils.AsyncImageLoader;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a picture from the server in a list row: the default avatar until it has come and when it
 * cannot be had; pictures once loaded are kept (AsyncImageLoader's cache).
 */
public class ImageLoader {
	private final Context context;
	private final AsyncImageLoader loader = new AsyncImageLoader();
	/** the url each view was last asked for, so a recycled row never shows an older row's picture */
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		this.context = context;
	}

	/** kind "touxiang": an avatar, the only kind the lists ask for */
	public void displayImage(String url, ImageView imageView, String kind) {
		wanted.put(imageView, url);
		Drawable d = loader.loadDrawable(context, url, imageView, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, ImageView view, String imageUrl) {
				if (imageDrawable != null && imageUrl.equals(wanted.get(view))) {
					view.setImageDrawable(imageDrawable);
				}
			}
		});
		if (d != null) {
			imageView.setImageDrawable(d);
		} else {
			imageView.setImageResource(R.drawable.user_head);
		}
	}
}
