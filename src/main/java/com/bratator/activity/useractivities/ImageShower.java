/*
 * Full-screen black view that decodes the image bytes passed in the extra bitmap and closes on a
 * tap.
 */
package com.bratator.activity.useractivities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/** Shows the JPEG bytes of the extra "bitmap" full-screen; a tap closes it. */
public class ImageShower extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		byte[] bytes = getIntent().getByteArrayExtra("bitmap");
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		// The extra must be present; bytes that can't be decoded give a null bitmap and an empty
		// black screen.
		image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(image);
	}
}
