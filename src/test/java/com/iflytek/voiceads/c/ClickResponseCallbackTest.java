/*
 * Feeds a ClickResponseCallback built on a t tracker three responses and reads a.a(act) after
 * them. A response with ret 0 and no data, and one with data but ret 1, leave params null. The
 * third, with ret 0 and data, makes params a JSON object holding the link and three tracking
 * lists, each __CLICK_ID__ swapped for the clickid.
 */
package com.iflytek.voiceads.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad click response. */
@RunWith(RobolectricTestRunner.class)
public class ClickResponseCallbackTest {

	@Test
	public void clickResponseHandsOnLinkAndTracking() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		t tracker = new t();
		tracker.b = act;
		tracker.f = "ad7";
		// Each template carries __CLICK_ID__ so the asserts can see it become the clickid, e.g.
		// start?c=__CLICK_ID__ turns into start?c=k9; c, d and e come back as url_download_start,
		// url_download_success and url_install_success, and the empty e must stay empty.
		tracker.c = new JSONArray("[\"http://t.example/start?c=__CLICK_ID__\"]");
		tracker.d = new JSONArray("[\"http://t.example/done?c=__CLICK_ID__\"]");
		tracker.e = new JSONArray("[]");
		ClickResponseCallback cb = new ClickResponseCallback(tracker);
		cb.a("{\"ret\":0}".getBytes("utf-8"));
		cb.a("{\"ret\":1,\"data\":{\"dstlink\":\"http://d.example/app\",\"clickid\":\"k9\"}}".getBytes("utf-8"));
		assertNull(a.a(act).params);
		cb.a("{\"ret\":0,\"data\":{\"dstlink\":\"http://d.example/app\",\"clickid\":\"k9\"}}".getBytes("utf-8"));
		JSONObject p = new JSONObject(a.a(act).params);
		assertEquals("http://d.example/app", p.getString("url"));
		assertEquals("http://t.example/start?c=k9", p.getJSONArray("url_download_start").getString(0));
		assertEquals("http://t.example/done?c=k9", p.getJSONArray("url_download_success").getString(0));
		assertEquals(0, p.getJSONArray("url_install_success").length());
		assertEquals("ad7", a.a(act).adId);
		assertEquals(act, a.a(act).activity);
	}
}
