package cn.bratator.changcity.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The picker's cities in an SQLite table, filled on first run from the asset 1.txt ([{city, pinyin, wd, jd}]). */
public class MyCityDBHelper extends SQLiteOpenHelper {
	private final Context context;

	public MyCityDBHelper(Context context, String appid) {
		super(context, "city_" + appid + ".db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table city (name text primary key, pinyin text not null)");
		try {
			JSONArray cities = new JSONArray(JsonUtils.read(context.getAssets().open("1.txt")));
			for (int i = 0; i < cities.length(); i++) {
				JSONObject o = cities.getJSONObject(i);
				db.execSQL("insert into city (name, pinyin) values (?, ?)",
						new Object[] { o.getString("city"), o.getString("pinyin") });
			}
		} catch (Exception e) {
			throw new IllegalStateException("the asset 1.txt can't be read", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** the city database itself; its table is made and filled when first opened */
	public MyCityDBHelper getCityDB() {
		return this;
	}

	/** every city, sorted by pinyin and so by letter */
	public List<City> getAllCity() {
		List<City> list = new ArrayList<City>();
		Cursor c = getReadableDatabase().rawQuery("select name, pinyin from city order by pinyin", null);
		while (c.moveToNext()) {
			list.add(new City(c.getString(0), c.getString(1)));
		}
		c.close();
		close();
		return list;
	}
}
