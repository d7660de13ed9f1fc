/*
 * Drives the message centre against the harness server for a user whose id is stored in the app's
 * preferences before each test. The drag helper builds slow finger drags that trigger the list's
 * pull-down refresh and its load-more at the end. toEnd repeats drags until the last row shows,
 * and row reads a fresh adapter row past any header views. The tests check a first page of 10, a
 * full count of 12, the end toast, refresh returning to the first page, and that a load-more
 * failing while the server is down still lets later pages load.
 */
package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.intent;
import static com.bratator.Harness.server;
import static com.bratator.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratator.entity.SystemConstant;
import com.bratator.message.MyActivity;
import com.bratator.utils.FileActions;
import com.bratator.utils.SharePerfermanceString;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** System messages and my car-park messages in the message centre. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	Application app;
	String userid;

	@Before
	public void setUp() {
		server();
		app = RuntimeEnvironment.getApplication();
		// The id is stored under the app id in preferences and also passed in the intent built by
		// messages.
		userid = server.state.user("13800000001").id;
		new SharePerfermanceString(app, SystemConstant.GASAPPID).put(SystemConstant.USERIDNAMEExtra, userid);
	}

	Activity messages() {
		return Robolectric.buildActivity(MyActivity.class, intent(MyActivity.class, SystemConstant.USERIDNAMEExtra,
				userid, SystemConstant.APPIDNAMEExtra, SystemConstant.GASAPPID)).setup().get();
	}

	/** A slow finger drag by dy over the rows (down from the top when positive, else up from the last row), ending at rest. */
	static void drag(ListView list, float dy) {
		// x is the list's middle. A downward drag starts 10px below the top; an upward drag starts
		// 10px above the last visible row's bottom.
		float x = list.getWidth() / 2, y = dy > 0 ? 10 : list.getChildAt(list.getChildCount() - 1).getBottom() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 100ms apart each add a tenth of dy; for dy = -480, each step is -48.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		// The hold at the end point, one second later, brings speed to zero at release, so no
		// fling carries the list on.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Drags up until the last row shows. */
	static void toEnd(ListView list) {
		do {
			// Dragging by height minus 20 stays within the 10px margins. The loop ends once the
			// last adapter position is visible.
			drag(list, -(list.getHeight() - 20));
		} while (list.getLastVisiblePosition() < list.getCount() - 1);
	}

	static String row(ListView list, int i, int id) {
		// Adding the header count maps data index i to its adapter position. A null convertView
		// builds a fresh row.
		return ((TextView) list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void readSystemMessages() throws Exception {
		Activity a = messages();
		ListView list = (ListView) a.findViewById(R.id.GroupList);
		waitFor(() -> list.getCount() == 10);
		assertEquals("欢迎使用加油，附近加油站一查便知", row(list, 0, R.id.contant_txt));
		assertEquals("2016-03-15", row(list, 0, R.id.time_txt).substring(0, 10));
		toEnd(list);
		waitFor(() -> list.getCount() == 12);
		toEnd(list);
		waitFor(() -> "数据已经全部加载完".equals(ShadowToast.getTextOfLatestToast()));
		// Drags down until the first row shows; the extra drag from the top then pulls to refresh,
		// bringing the list back to one page of 10.
		while (list.getFirstVisiblePosition() > 0) {
			drag(list, list.getHeight() - 20);
		}
		drag(list, list.getHeight() - 20);
		waitFor(() -> list.getCount() == 10);
		// after the end and a pull-down, a failed load-more leaves the next page to load
		ShadowToast.reset();
		// The toast is cleared first, so a null toast later means the second load-more raised
		// none. serverDown waits until the list's loading flag drops.
		Harness.serverDown(() -> toEnd(list), () -> !(Boolean) ReflectionHelpers.getField(list, "loading"));
		toEnd(list);
		waitFor(() -> list.getCount() == 12);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readMyCarParkMessages() throws Exception {
		Activity a = messages();
		click(a, R.id.usermsg_txt);
		ListView list = (ListView) a.findViewById(R.id.UserList);
		waitFor(() -> list.getCount() == 3);
		// The expected entry is one hour before 1458000000000, formatted in the default time zone.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1458000000000L - 3600000));
		assertEquals("您在" + time + "时通过扫码入场进入停车场", row(list, 0, R.id.contant_txt));
		View row = list.getAdapter().getView(0, null, list);
		TextView unread = (TextView) row.findViewById(R.id.contant_txt);
		assertEquals(app.getResources().getColor(R.color.small_gray), unread.getCurrentTextColor());
		// Reusing the unread row as convertView for position 2 changes its colour, so recycled
		// rows get their colour set again.
		list.getAdapter().getView(2, row, list);
		assertNotEquals(app.getResources().getColor(R.color.small_gray), unread.getCurrentTextColor());
		// Opening the car-park tab leaves none of the user's messages with status "0" on the
		// server, and the entries are kept in user.txt.
		waitFor(() -> server.state.messages.stream().noneMatch(m -> userid.equals(m.get("user_id")) && "0".equals(m.get("msg_status"))));
		waitFor(() -> new FileActions(app, "user.txt").read().contains("contant:您在" + time));
		toEnd(list);
		waitFor(() -> "数据已经全部加载完".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A car-park record of the user with one entry per time, newest first. */
	void park(long... times) {
		// Each time becomes one entry. The record goes to index 0 so that it is newest, takes its
		// add_time from the first time, and gets a unique id from nanoTime.
		List<Map<String, String>> entries = new ArrayList<>();
		for (long t : times) {
			entries.add(Map.of("in_time", "" + t, "in_type", "1.0"));
		}
		server.state.messages.add(0, new HashMap<String, Object>(Map.of("id", "p" + System.nanoTime(), "user_id", userid,
				"msg_user_type", "2", "msg_status", "1", "add_time", "" + times[0], "content", entries)));
	}

	/** A record of two entries shows both; after the list's end, a pull-down and a failed load-more, further pages still come. */
	@Test
	public void myMessagesPageOnAfterARefresh() throws Exception {
		userid = server.state.user(Harness.registered()).id;
		new SharePerfermanceString(app, SystemConstant.GASAPPID).put(SystemConstant.USERIDNAMEExtra, userid);
		park(1457996400000L, 1457992800000L);
		Activity a = messages();
		click(a, R.id.usermsg_txt);
		ListView list = (ListView) a.findViewById(R.id.UserList);
		waitFor(() -> list.getCount() == 2);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(f.format(new Date(1457996400000L)), row(list, 0, R.id.time_txt));
		assertEquals(f.format(new Date(1457992800000L)), row(list, 1, R.id.time_txt));
		toEnd(list);
		waitFor(() -> "数据已经全部加载完".equals(ShadowToast.getTextOfLatestToast()));
		// Ten records one minute apart are added after the end was reached, so the pull-down
		// reloads a full page of 10.
		for (int i = 0; i < 10; i++) {
			park(1458000000000L + i * 60000);
		}
		drag(list, list.getHeight() - 20);
		waitFor(() -> list.getCount() == 10);
		int[] changes = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// The observer counts adapter changes, and the server stays down until the first change;
		// the next load-more then reaches 12.
		Harness.serverDown(() -> toEnd(list), () -> changes[0] > 0);
		toEnd(list);
		waitFor(() -> list.getCount() == 12);
	}

	/** With no network and no server, the list kept in the file is what the screen prints. */
	@Test
	public void keptMessagesShowOffline() throws Exception {
		// The file holds one entry in the time:…;contant:… form that the screen reads back.
		new FileActions(app, "user.txt").write("time:2016-03-15 07:00:00;contant:您在2016-03-15 07:00:00时通过扫码入场进入停车场 ");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		System.setProperty("server.url", "http://localhost:1");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured as UTF-8 to see what the screen prints, and it is restored in
		// finally.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Activity a = messages();
			click(a, R.id.usermsg_txt);
			waitFor(() -> printed.toString("UTF-8").contains("contant:您在2016-03-15 07:00:00时通过扫码入场进入停车场"));
			assertEquals(View.VISIBLE, a.findViewById(R.id.UserList).getRootView().findViewById(R.id.nodata1).getVisibility());
		} finally {
			System.setOut(out);
		}
	}
}
