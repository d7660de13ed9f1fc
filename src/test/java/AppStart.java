import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.bratator.Harness;
import com.bratator.entity.GasStation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test): the server replacement on a free port, the application, then the launcher
 * activities (or -Dactivity=<class>) opened the way the platform opens them; once their first load is
 * done, prints the texts on screen (and the stations on a map) and saves target/start/<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Harness.server();
		System.out.println("server replacement at " + System.getProperty("server.url"));
		for (Intent intent : launches()) {
			String name = intent.getComponent().getClassName();
			System.out.println("== " + name);
			Activity activity;
			String shown;
			try {
				activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup()
						.get();
				shown = settled(activity.getWindow().getDecorView());
			} catch (RuntimeException e) {
				System.out.println("  does not open or load (without its caller's extras?): " + e);
				continue;
			}
			System.out.print(shown);
			save(activity.getWindow().getDecorView(), name);
		}
	}

	/**
	 * -Dactivity (ACTION_MAIN), else what the package manager resolves for ACTION_MAIN in
	 * CATEGORY_LAUNCHER in this package, in a new task as a launcher starts it.
	 */
	static List<Intent> launches() {
		Context app = RuntimeEnvironment.getApplication();
		List<Intent> launches = new ArrayList<Intent>();
		if (System.getProperty("activity") != null) {
			launches.add(new Intent(Intent.ACTION_MAIN).setClassName(app, System.getProperty("activity")));
			return launches;
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(main, 0)) {
			launches.add(new Intent(main).setClassName(r.activityInfo.packageName, r.activityInfo.name)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
		}
		return launches;
	}

	/** idles the main looper until what the screen shows has not changed for 1.5 s (20 s at most) */
	static String settled(View root) throws Exception {
		String shown = "";
		long end = System.currentTimeMillis() + 20000, still = System.currentTimeMillis();
		while (System.currentTimeMillis() - still < 1500 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			StringBuilder now = new StringBuilder();
			shown(root, now);
			if (!now.toString().equals(shown)) {
				shown = now.toString();
				still = System.currentTimeMillis();
			}
		}
		return shown;
	}

	/** the visible texts, and the stations marked on a map */
	static void shown(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (shown.length() > 0) {
				out.append("  ").append(shown).append('\n');
			}
		}
		if (view instanceof MapView) {
			for (Overlay o : ((MapView) view).getMap().getOverlays()) {
				Bundle extra = o instanceof Marker ? ((Marker) o).getExtraInfo() : null;
				for (String key : extra == null ? new ArrayList<String>() : extra.keySet()) {
					if (extra.get(key) instanceof GasStation) {
						GasStation g = (GasStation) extra.get(key);
						out.append("  [map] ").append(g.getGas_name()).append(' ').append(g.getDistance())
								.append("km\n");
					}
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	static void save(View root, String name) throws Exception {
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start/" + name.substring(name.lastIndexOf('.') + 1) + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  saved " + file);
	}
}
