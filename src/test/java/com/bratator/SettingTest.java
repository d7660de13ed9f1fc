/*
 * Exercises the settings screen and what it opens (web pages, the navigation preference, cache
 * clearing, the voice reminder switch, the about page, a phone call), plus feedback sending and
 * the savephoto helper. Most tests build SettingActivity through setting(), click a row, and
 * inspect the intent it started; h5 packages that check for rows that open H5PageActivity. Only
 * sendFeedback uses the test server. It points the server.url property at an unreachable port and
 * at an endpoint whose reply is not JSON before calling server() again. Asynchronous results are
 * polled with waitFor.
 */
package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.intent;
import static com.bratator.Harness.server;
import static com.bratator.Harness.sweetTitle;
import static com.bratator.Harness.text;
import static com.bratator.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.webkit.WebView;

import com.bratator.activities.FeedbackActivity;
import com.bratator.activities.H5PageActivity;
import com.bratator.activities.SetnavigationchoseActivity;
import com.bratator.activities.SettingActivity;
import com.bratator.activities.Setting_AboutUs_Activity;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.entity.savephoto;
import com.bratator.utils.SharePerfermanceString;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings, web pages and feedback; savephoto. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Base of every web page URL checked here; each h5 call appends a relative path to it.
	 */
	static final String WEB = "https://www.app-vendor.example/weixin/";

	/**
	 * setup() brings the activity to resumed, so its views can be clicked at once.
	 */
	static Activity open(Class<? extends Activity> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Passes user id "1" and appid "20"; turnVoiceRemindersOnOrOff opens its preferences under
	 * that same "20".
	 */
	static Activity setting() {
		return open(SettingActivity.class, intent(SettingActivity.class, SystemConstant.USERIDNAMEExtra, "1",
				SystemConstant.APPIDNAMEExtra, "20"));
	}

	/** Clicks the view and checks the web page screen it opens; returns that screen's intent. */
	static Intent h5(Activity a, int id, String title, String url) {
		click(a, id);
		// getNextStartedActivity removes the intent it returns, so successive h5 calls on one
		// screen each see the intent from their own click.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(H5PageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(title, next.getStringExtra(SystemConstant.H5TITLENAMEExtra));
		assertEquals(WEB + url, next.getStringExtra(SystemConstant.H5URLNAMEExtra));
		return next;
	}

	@Test
	public void readTermsDisclaimerAndFeatureIntro() {
		Activity s = setting();
		// The three rows sit on the same settings screen, and each click is checked separately.
		h5(s, R.id.useagreement_txt, "使用协议", "app_protocal/AppProtocal.html");
		h5(s, R.id.disclaimer_txt, "免责声明", "ResponsibleStatementForS/ResStatement.html");
		h5(s, R.id.functionintroduce_relay, "功能介绍", "FunctionIntroductionForS/FunctionIntroForUser.html");
	}

	@Test
	public void openAWebPageInTheApp() {
		// Opened directly with the two extras that h5 checks a row puts.
		Activity a = open(H5PageActivity.class, intent(H5PageActivity.class, SystemConstant.H5TITLENAMEExtra, "使用协议",
				SystemConstant.H5URLNAMEExtra, WEB + "app_protocal/AppProtocal.html"));
		WebView web = a.findViewById(R.id.h5_webview);
		// The screen loads exactly the URL from the extra, with JavaScript enabled.
		assertEquals(WEB + "app_protocal/AppProtocal.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("使用协议", text(a, R.id.topcenter_txt));
	}

	@Test
	public void chooseTheNavigationRoutePreference() {
		Activity s = setting();
		click(s, R.id.navigationset_relay);
		IntentForResult next = shadowOf(s).getNextStartedActivityForResult();
		Activity nav = open(SetnavigationchoseActivity.class, next.intent);
		click(nav, R.id.highspeedfirst_btn);
		// The second tap must not replace the choice already stored, so the preference still reads
		// "highspeed".
		click(nav, R.id.passtoilstation_btn); // a second tap before the screen is gone
		assertEquals("highspeed", nav.getSharedPreferences("LOCATION_TAG", 0).getString("NAVIGATION", null));
		// Delivers the chooser's result intent to the settings screen, as the framework would when
		// the chooser finishes; the label on the next line changes only through this result.
		shadowOf(s).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(nav).getResultIntent());
		assertEquals("高速优先", text(s, R.id.navigationset_txt));
	}

	@Test
	public void clearTheCache() throws Exception {
		// External storage is set to mounted before the files are written and before the screen
		// measures them.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		// One file goes in the internal files directory and one in the external cache directory,
		// each with 2048 zero bytes.
		File files = new File(app.getFilesDir(), "a.txt"), cache = new File(app.getExternalCacheDir(), "b.jpg");
		for (File f : new File[] { files, cache })
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(new byte[2048]);
			}
		Activity s = setting();
		// The label the screen shows when it is created reads "2KB" for these files.
		assertEquals("2KB", text(s, R.id.clearset_txt));
		click(s, R.id.clearset_relay);
		// The label changes at once on click, before the clearing finishes.
		assertEquals("正在清除...", text(s, R.id.clearset_txt));
		waitFor(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the success toast, the label reads "0B" and both files written above are deleted.
		assertEquals("0B", text(s, R.id.clearset_txt));
		assertFalse(files.exists());
		assertFalse(cache.exists());
	}

	@Test
	public void turnVoiceRemindersOnOrOff() {
		Activity s = setting();
		// Preferences under "20", the appid that setting() passes.
		SharePerfermanceString share = new SharePerfermanceString(s, "20");
		// Two rounds on one screen: the first dialog offers to turn reminders off, the second to
		// turn them back on.
		for (String title : new String[] { "是否关闭语音提醒", "是否打开语音提醒" }) {
			click(s, R.id.homepageset_relay);
			assertEquals(title, sweetTitle());
			ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
			// The switch background shows the off drawable after the round whose title contains
			// "关闭", and the on drawable after the other.
			assertEquals(title.contains("关闭") ? R.drawable.off : R.drawable.on,
					shadowOf(s.findViewById(R.id.isneedttl_txt).getBackground()).getCreatedFromResId());
			// The stored flag is true after the round whose title contains "关闭", and false after
			// the other.
			assertEquals(title.contains("关闭"), share.getBoolean(SystemConstant.TTLNAMEExtra));
		}
	}

	@Test
	public void aboutUsAndCopyright() {
		Activity s = setting();
		click(s, R.id.aboutus_relay);
		// The about screen is built from the intent the settings screen started.
		Activity about = open(Setting_AboutUs_Activity.class, shadowOf(s).getNextStartedActivity());
		assertEquals("关于我们", text(about, R.id.topcenter_txt));
		assertTrue(text(about, R.id.textView).startsWith("示例平台"));
		h5(about, R.id.sa_tv_shengming, "版权声明", "VersionStatementS/VerStatement.html");
	}

	@Test
	public void callCustomerService() {
		Activity s = setting();
		click(s, R.id.setting_telNum);
		Intent call = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialled number is read from the clicked view itself, so the check does not depend on
		// the number's value.
		assertEquals("tel:" + text(s, R.id.setting_telNum), call.getDataString());
	}

	@Test
	public void sendFeedback() throws Exception {
		// The server is started before registered() and server.state are used.
		server();
		String uid = server.state.user(Harness.registered()).id;
		Activity f = open(FeedbackActivity.class, intent(FeedbackActivity.class, SystemConstant.USERIDNAMEExtra, uid,
				SystemConstant.APPIDNAMEExtra, "20"));
		// Nothing has been typed yet, so the first submit ends in the failure toast.
		click(f, R.id.feedbacksubmit_btn);
		waitFor(() -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
		// no server, then a reply that is no JSON (the points call answers plain text)
		for (String url : new String[] { "http://localhost:1", Operaton.server("/Park/m/park/getJifen?to=") }) {
			System.setProperty("server.url", url);
			click(f, R.id.feedbacksubmit_btn);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		// server() is called again before the successful submit, as after every server.url change
		// in these tests.
		server();
		Harness.type(f, R.id.feedbackcontent_edit, "多开几个加油站");
		// The counter shows "7" after the seven-character text is typed.
		assertEquals("7", text(f, R.id.fb_tv_zishu));
		click(f, R.id.feedbacksubmit_btn);
		waitFor(() -> f.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// The newest feedback entry is the last in the list; user_id and content are joined so one
		// assertion checks both.
		Map<String, String> last = server.state.feedback.get(server.state.feedback.size() - 1);
		assertEquals(uid + "多开几个加油站", last.get("user_id") + last.get("content"));
	}

	@Test
	public void savePhoto() {
		Activity a = setting();
		// Storage is marked mounted after the screen opens and before save() runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An 8×8 bitmap under the "data" extra is what save() writes out.
		new savephoto(a, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))).save();
		assertEquals("照片已保存", ShadowToast.getTextOfLatestToast());
		String path = Environment.getExternalStorageDirectory().getPath() + "/img/temp.jpg";
		assertTrue(new File(path).length() > 0);
		SharedPreferences prefs = a.getSharedPreferences("LOCATION_TAG", 0);
		// STYLE must be "PHOTO" and PHOTO must be the saved path; both are joined into one
		// comparison.
		assertEquals("PHOTO" + path, prefs.getString("STYLE", "") + prefs.getString("PHOTO", ""));
		// With storage unmounted and no bitmap in the intent, save() only shows the storage error
		// toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		new savephoto(a, new Intent()).save();
		assertEquals("储存卡目前不支持读写功能", ShadowToast.getTextOfLatestToast());
	}
}
