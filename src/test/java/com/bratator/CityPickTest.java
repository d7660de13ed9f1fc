package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.server;
import static com.bratator.Harness.type;
import static com.bratator.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratator.changcity.LetterSortActivity;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.SharePerfermanceString;

import cn.bratator.changcity.db.City;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The city picker. Its separators, its dialog and its toast are hidden literals, left as they are, so a
 * tapped city never matches the location label: only the paths that don't split the label are followed here.
 */
@RunWith(RobolectricTestRunner.class)
public class CityPickTest {

	@Before
	public void setUp() {
		server();
	}

	/** the picker (type "changecity" as the home screens start it), once its cities and the fix are in */
	static Activity picker(String type) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LetterSortActivity.class);
		if (type != null) {
			i.putExtra("type", type);
		}
		final Activity a = Robolectric.buildActivity(LetterSortActivity.class, i).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 0 && label(a).startsWith("你当前所在的地址"));
		return a;
	}

	static String label(Activity a) {
		return ((TextView) a.findViewById(R.id.mylocation)).getText().toString();
	}

	@Test
	public void changeTheCity() throws Exception {
		final Activity a = picker("changecity");
		assertEquals("你当前所在的地址：南京市", label(a));
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals(50, list.getCount());
		View letters = a.findViewById(R.id.right_letter);
		float y = letters.getHeight() * 18.5f / 26;
		long t = SystemClock.uptimeMillis();
		letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("S", ((TextView) a.findViewById(R.id.tv_mid_letter)).getText().toString());
		assertEquals("上海", ((City) list.getItemAtPosition(list.getSelectedItemPosition())).getCity());
		type(a, R.id.et_msg_search, "su");
		final ListView found = (ListView) a.findViewById(R.id.search_list);
		waitFor(() -> found.getCount() == 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.search_content_container).getVisibility());
		assertEquals("宿迁", ((City) found.getItemAtPosition(0)).getCity());
		// a tapped search result goes the same way as a tapped city
		shadowOf(found).performItemClick(0);
		assertEquals(1, ShadowToast.shownToastCount());
		// a tapped city is compared with the label through the hidden separators: the toast, never the dialog
		shadowOf(list).performItemClick(27);
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// the label returns no coordinates, and the home takes the fix the picker stored
		click(a, R.id.mylocation);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent().getStringExtra("wd"));
		SharePerfermanceString share = new SharePerfermanceString(a, SystemConstant.GASAPPID);
		assertEquals("南京市", share.getString("changCityName"));
		assertEquals("32.052984", share.getString("wd"));
	}

	@Test
	public void pickACityOnFirstRun() throws Exception {
		Activity a = picker(null);
		click(a, R.id.mylocation);
		assertEquals("com.bratator.igas.HomepageActivity",
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, a.isFinishing());
	}
}
