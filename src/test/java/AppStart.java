import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratator.Harness;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test): the server replacement on a free port, the application, then the launcher
 * activities (or -Dactivity=<class>) opened the way the platform opens them; prints the texts on
 * screen and saves target/start/<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Harness.server();
		System.out.println("server replacement at " + System.getProperty("server.url"));
		for (String name : activities()) {
			Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), name);
			if (System.getProperty("activity") == null) {
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
			}
			System.out.println("== " + name);
			Activity activity;
			try {
				activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup()
						.get();
			} catch (RuntimeException e) {
				System.out.println("  does not open without its caller's extras: " + e);
				continue;
			}
			for (int i = 0; i < 40; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			View root = activity.getWindow().getDecorView();
			print(root);
			save(root, name);
		}
	}

	/** -Dactivity, else the MAIN/LAUNCHER activities of the manifest, else every registered one. */
	static List<String> activities() throws Exception {
		List<String> names = new ArrayList<String>(), launchers = new ArrayList<String>();
		if (System.getProperty("activity") != null) {
			names.add(System.getProperty("activity"));
			return names;
		}
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
		Matcher m = Pattern.compile("<activity[^>]*android:name=\"([^\"]+)\"(.*?)(/>|</activity>)", Pattern.DOTALL)
				.matcher(manifest);
		while (m.find()) {
			names.add(m.group(1));
			if (m.group(2).contains("android.intent.category.LAUNCHER")) {
				launchers.add(m.group(1));
			}
		}
		return launchers.isEmpty() ? names : launchers;
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (shown.length() > 0) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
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
