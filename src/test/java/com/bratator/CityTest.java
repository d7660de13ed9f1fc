/*
 * Opens the station search screen with a city name and the "myjd" and "mywd" coordinate extras,
 * then types keywords and checks the found list, the empty state and the result handed back.
 * search() waits until the screen's opening dialog has closed; found() makes the list build its
 * rows so row() can read children by position.
 */
package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.server;
import static com.bratator.Harness.type;
import static com.bratator.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratator.entity.GasStation;
import com.bratator.igas.SearchActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search stations by keyword in a city. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

	@Before
	public void setUp() {
		server();
	}

	/** the search screen as the home screen opens it, once its cooperating-city check is done */
	static Activity search(String city) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("city", city)
				.putExtra("myjd", 118.804616).putExtra("mywd", 32.052984);
		Activity a = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
		// The screen shows a dialog while it checks the city; keywords typed before it closes
		// could race that check.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	static ListView found(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.gases_list);
		// populateItems makes the ListView create its child views, which getChildAt needs here
		// because no real layout pass runs.
		shadowOf(list).populateItems();
		return list;
	}

	static String row(ListView list, int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void searchStationsInCooperatingCity() throws Exception {
		final Activity a = search("南京");
		assertEquals("搜索城市：南京", ((TextView) a.findViewById(R.id.topcenter_txt)).getText().toString());
		type(a, R.id.addressInfo, "鼓楼");
		waitFor(() -> found(a).getCount() == 1);
		// The row built for the first result is kept so it can be handed back later as a recycled
		// view.
		View shiyou = found(a).getAdapter().getView(0, null, found(a));
		type(a, R.id.addressInfo, "火星");
		// A keyword with no match shows the nodata view and hides the list.
		waitFor(() -> a.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.gases_list).getVisibility());
		type(a, R.id.addressInfo, "中山路");
		waitFor(() -> a.findViewById(R.id.gases_list).getVisibility() == View.VISIBLE);
		// The list turns visible again before its new content arrives, so both the count and the
		// name are polled.
		waitFor(() -> found(a).getCount() == 1 && "中石化新街口加油站".equals(row(found(a), 0, R.id.searchgasname_txt)));
		ListView list = found(a);
		// the company-100 row reused for a station of another company
		ImageView icon = list.getAdapter().getView(0, shiyou, list).findViewById(R.id.gascorperation_img);
		// getCreatedFromResId tells which resource the icon came from: the reused row must now
		// show the generic station icon.
		assertEquals(R.drawable.normal_gas_station2x, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("南京市玄武区中山路18号", row(list, 0, R.id.searchgasaddr_txt));
		assertTrue(row(list, 0, R.id.searchgasdistance_txt).endsWith("km"));
		shadowOf(list).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		// Coordinates come back as strings with four decimals.
		assertEquals("32.0560", result.getStringExtra("wd"));
		assertEquals("118.8010", result.getStringExtra("jd"));
		// The result marks the city as cooperating and carries the stations, the first with id
		// "101".
		assertTrue(result.getBooleanExtra("iscorperation", false));
		ArrayList<GasStation> points = result.getParcelableArrayListExtra("pointslist");
		assertEquals("101", points.get(0).getId());
	}

	@Test
	public void searchStationsInAnotherCityThroughThePlaceSearch() throws Exception {
		// In this city the results come from the place search, and iscorperation is false in the
		// result.
		final Activity a = search("上海市");
		type(a, R.id.addressInfo, "人民广场");
		waitFor(() -> found(a).getCount() == 1);
		assertEquals("中石化人民广场加油站", row(found(a), 0, R.id.searchgasname_txt));
		shadowOf(found(a)).performItemClick(0);
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("31.2375", result.getStringExtra("wd"));
		assertTrue(!result.getBooleanExtra("iscorperation", true));
	}

	@Test
	public void noKeywordAndNoResult() throws Exception {
		final Activity a = search("上海");
		// An empty keyword only toasts.
		click(a, R.id.search_btn);
		assertEquals("请输入查询的加油站", ShadowToast.getTextOfLatestToast());
		type(a, R.id.addressInfo, "火星");
		final View nodata = a.findViewById(R.id.nodata);
		waitFor(() -> nodata.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.gases_list).getVisibility());
	}
}
