/*
 * Fetches images by URL. loadDrawable returns a cached drawable at once; otherwise it starts a
 * thread that downloads and decodes the image through load. The result is then posted to the main
 * thread, where a successful drawable is cached and the callback runs. The callback gets back the
 * same view and URL it was asked with, so callers can check that the view still wants that URL.
 */
package com.bratator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import com.bratator.entity.Operaton;

/** Loads an image URL on a worker thread and hands the drawable (null on failure) to the callback on the main thread. */
public class AsyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}

	/**
	 * Static, so every loader shares it. Soft references let the system reclaim drawables under
	 * memory pressure, after which the URL is fetched again.
	 */
	private static final Map<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The cached drawable, or null while it is loaded. */
	public Drawable loadDrawable(final Context context, final String imageUrl, final ImageView imageView,
			final ImageCallback callback) {
		SoftReference<Drawable> ref = cache.get(imageUrl);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		new Thread() {
			public void run() {
				final Drawable d = load(context, imageUrl);
				handler.post(new Runnable() {
					public void run() {
						// Failures are not cached, so the next request for that URL tries again.
						if (d != null) {
							cache.put(imageUrl, new SoftReference<Drawable>(d));
						}
						callback.imageLoaded(d, imageView, imageUrl);
					}
				});
			}
		}.start();
		// null tells the caller to show a placeholder until the callback arrives.
		return null;
	}

	private static Drawable load(Context context, String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Operaton.server(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
