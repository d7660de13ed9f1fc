package com.bratator.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Bitmap helpers for the avatars and photos. */
public class ImageUtil {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/** The centre square of the bitmap scaled into a circle of the given radius. */
	public static Bitmap getCroppedRoundBitmap(Bitmap bmp, int radius) {
		int d = radius * 2, side = Math.min(bmp.getWidth(), bmp.getHeight());
		int x = (bmp.getWidth() - side) / 2, y = (bmp.getHeight() - side) / 2;
		Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, new Rect(x, y, x + side, y + side), new Rect(0, 0, d, d), paint);
		return out;
	}

	/** The bitmap at most 1024 px a side, so a camera photo's JPEG stays well under the limit of an Intent. */
	public static Bitmap scaledForViewer(Bitmap bmp) {
		float scale = Math.min(1f, 1024f / Math.max(bmp.getWidth(), bmp.getHeight()));
		return Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * scale), Math.round(bmp.getHeight() * scale), true);
	}
}
