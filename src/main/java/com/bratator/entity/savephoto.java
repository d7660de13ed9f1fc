/*
 * Saves the Bitmap carried in an Intent's "data" extra as a JPEG on external storage and records
 * where it went. The constructor only keeps the Context and Intent, and save() does all the work.
 * It writes img/temp.jpg under the external storage root, stores a style marker and the file path
 * in the LOCATION_TAG preferences, then shows a toast. When external storage is not mounted, it
 * logs and shows a toast instead.
 */
package com.bratator.entity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class savephoto {

	private final String SHARE_LOCATION_TAG = "LOCATION_TAG";
	private String SHARE_PHOTO = "PHOTO";
	private String SHARE_STYLE = "STYLE";
	Context context;
	Intent data;

	public savephoto(Context context, Intent data) {
		this.context = context;
		this.data = data;
	}

	public void save() {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断SD卡是否可用

			// 取得返回的Bitmap对象
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/img/";
			// 设置要保存的文件目录，没有img文件夹则进行创建
			File dirs = new File(path);
			dirs.mkdirs();
			// The name is fixed, so each save overwrites the previous temp.jpg.
			path = path + "temp.jpg";
			// 以JPEG格式保存到文件中
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(path);

				photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				
				SharedPreferences share = context
						.getSharedPreferences(SHARE_LOCATION_TAG,
								Context.MODE_PRIVATE);
				// Each key is committed by its own editor; readers then find STYLE set to "PHOTO"
				// and PHOTO set to the full file path.
				share.edit().putString(SHARE_STYLE, "PHOTO").commit();
				share.edit().putString(SHARE_PHOTO, path).commit();
				Toast.makeText(context, "照片已保存", Toast.LENGTH_LONG).show();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}

		} else {
			Log.i("TestFile",
					"SD card is not avaiable/writeable right now.");
			Toast.makeText(context, "储存卡目前不支持读写功能", Toast.LENGTH_LONG).show();
		}
	}

}
