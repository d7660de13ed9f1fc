/*
 * Photo picker offering camera, gallery or cancel. Each choice first names a fresh cache file. The
 * camera writes straight into it through the nested Photos provider, while a gallery pick is
 * copied into it when the result comes back. onActivityResult then reports the file's path only
 * when the file holds data.
 */
package com.bratator.activity.useractivities;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.bratator.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the platform's camera or gallery app supply a photo. Returns RESULT_OK with "photo_path", the
 * absolute path of a copy in the cache directory (no path when nothing could be read).
 */
public class SelectPicActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes that tell onActivityResult which app answered.
	 */
	private static final int TAKE_PHOTO = 1, PICK_PHOTO = 2;
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_pic);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Named from the current time in milliseconds; onActivityResult reuses this field.
		photo = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		if (v.getId() == R.id.btn_take_photo) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Points the camera at Photos, whose openFile maps the last path segment back to this
			// file; the camera is granted write permission for that URI.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("content://" + Photos.AUTHORITY + "/" + photo.getName()));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, TAKE_PHOTO);
		} else if (v.getId() == R.id.btn_pick_photo) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick finishes without setResult, so the caller gets
		// RESULT_CANCELED.
		if (resultCode == RESULT_OK) {
			Intent result = new Intent();
			try {
				// Copied in 4 KB chunks. The camera result needs no copy, since the photo was
				// written in place.
				if (requestCode == PICK_PHOTO) {
					InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(photo);
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					in.close();
					out.close();
				}
				// An empty or missing file, e.g. when the camera wrote nothing, leaves photo_path
				// out while still returning RESULT_OK.
				if (photo.length() > 0) {
					result.putExtra("photo_path", photo.getAbsolutePath());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			setResult(RESULT_OK, result);
		}
		finish();
	}

	/** Lets the camera app write the photo into this app's cache directory. */
	public static class Photos extends ContentProvider {
		static final String AUTHORITY = "com.bratator.igas.photos";

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Every mode opens the cache file read-write and creates it if missing.
			return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
					ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Queries, inserts, deletes and updates do nothing and return null or 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
