/*
 * Drives the profile, avatar, profile fields and certification screens under Robolectric against
 * the test server, whose state is both seeded and checked directly. setUp resets the server, opens
 * the app's shared string store and fetches the logged-in user, whom profile() then opens. photo
 * and edit run a child activity and hand its result back to the caller by hand, since activities
 * built separately are not linked. cameraPhoto supplies a large JPEG for the size limit on
 * intents. Later assertions read user and server.state, so edits must reach the server, not just
 * the screen.
 */
package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.intent;
import static com.bratator.Harness.loggedIn;
import static com.bratator.Harness.server;
import static com.bratator.Harness.text;
import static com.bratator.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratator.activity.useractivities.CertificationActivity;
import com.bratator.activity.useractivities.ChangeUserInfo;
import com.bratator.activity.useractivities.ImageShower;
import com.bratator.activity.useractivities.SelectPicActivity;
import com.bratator.activity.useractivities.UserInfoActivity;
import com.bratator.activity.useractivities.UserLoginActivity;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.SharePerfermanceString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import igasserver.State;

/** Log out, the profile, the avatar, the profile fields, certification. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	Application app;
	/**
	 * The string store the app itself uses, keyed by SystemConstant.GASAPPID, checked after logout
	 * and upload.
	 */
	SharePerfermanceString share;
	/**
	 * Server-side record of the logged-in account, whose fields are compared after each edit.
	 */
	State.User user;

	@Before
	public void setUp() throws Exception {
		server();
		app = RuntimeEnvironment.getApplication();
		share = new SharePerfermanceString(app, SystemConstant.GASAPPID);
		user = server.state.user(loggedIn());
	}

	Activity profile() {
		// Opens the profile for app id "20" and the current user's id.
		return Robolectric.buildActivity(UserInfoActivity.class, intent(UserInfoActivity.class,
				SystemConstant.APPIDNAMEExtra, "20", SystemConstant.USERIDNAMEExtra, user.id)).setup().get();
	}

	/** A 4000 x 3000 camera-sized JPEG in the cache. */
	static File cameraPhoto() throws Exception {
		// 12,000,000 pixels at 4 bytes each, about 48 MB, so the image is the size of a real
		// camera photo.
		int[] px = new int[4000 * 3000];
		Random r = new Random(1);
		for (int i = 0; i < px.length; i++) {
			// The column (i % 4000) divided by 17 gives a gray step from 0 to 235, plus noise from
			// 0 to 7, so the value never passes 242 or carries into the next channel. Multiplying
			// by 0x10101 copies it into R, G and B. For example, column 3999 gives 235, and the
			// noise keeps the JPEG from shrinking much.
			px[i] = 0xff000000 | (i % 4000 / 17 + r.nextInt(8)) * 0x10101;
		}
		File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg");
		OutputStream out = new FileOutputStream(jpg);
		Bitmap.createBitmap(px, 4000, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 75, out);
		out.close();
		return jpg;
	}

	/** Taps the view; SelectPicActivity takes a photo (gallery null) or picks the gallery file; its result goes back. */
	static void photo(Activity caller, int view, File gallery) throws Exception {
		click(caller, view);
		Intent start = shadowOf(caller).getNextStartedActivity();
		Activity pick = Robolectric.buildActivity(SelectPicActivity.class, start).setup().get();
		click(pick, gallery == null ? R.id.btn_take_photo : R.id.btn_pick_photo);
		// The capture or gallery intent that the picker started.
		Intent app = shadowOf(pick).getNextStartedActivity();
		if (gallery == null) {
			// A camera result has no data, so an 8x8 PNG is written to the cache file named by the
			// EXTRA_OUTPUT uri, where the picker can read it.
			OutputStream out = new FileOutputStream(
					new File(pick.getCacheDir(), ((Uri) app.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()));
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		// The gallery result carries the file uri; the camera result carries null.
		shadowOf(pick).receiveResult(app, Activity.RESULT_OK,
				gallery == null ? null : new Intent().setData(Uri.fromFile(gallery)));
		// The picker's result goes back to the caller under the intent that started the picker.
		shadowOf(caller).receiveResult(start, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	@Test
	public void logOut() throws Exception {
		Activity profile = profile();
		click(profile, R.id.outacount_btn);
		// The negative button must leave the profile open; only the positive one logs out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(profile.isFinishing());
		click(profile, R.id.outacount_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> profile.isFinishing());
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		// Logout empties the stored user id and pay password rather than leaving the old values.
		assertEquals("", share.getString(SystemConstant.USERIDNAMEExtra));
		assertEquals("", share.getString(SystemConstant.USERPAYPASSExtra));
	}

	@Test
	public void viewProfile() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored after the offline check.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		profile();
		waitFor(() -> app.getString(R.string.UnConn_tips).equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(cm).setActiveNetworkInfo(net);
		// a reply that is no JSON (a plain-text answer) still closes the progress dialog
		System.setProperty("server.url", System.getProperty("server.url") + "/Park/m/park/getJifen?");
		profile();
		waitFor(() -> app.getString(R.string.server_tips).equals(ShadowToast.getTextOfLatestToast()));
		server();
		// Wrapped in a HashMap because Map.of is immutable. A record with auth_type "2" and
		// is_check "1" must show the certified label.
		server.state.auths.add(new HashMap<>(Map.of("user_id", user.id, "auth_type", "2", "img_l", "", "is_check", "1")));
		Activity profile = profile();
		// The phone shows its first three and last four digits around four stars, so 13912345678
		// appears as 139****5678.
		assertEquals(user.phone.substring(0, 3) + "****" + user.phone.substring(7), text(profile, R.id.userinfophone_txt));
		assertEquals("", text(profile, R.id.userinfosex_txt));
		waitFor(() -> "已认证".equals(text(profile, R.id.iscettified_txt)));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.iscettified_txt).getVisibility());
	}

	@Test
	public void changeAvatar() throws Exception {
		Activity profile = profile();
		// A gallery file that does not exist must end in the path-error toast, with nothing
		// uploaded.
		photo(profile, R.id.userhead_img, new File(app.getCacheDir(), "none.png"));
		assertEquals("上传的文件路径出错", ShadowToast.getTextOfLatestToast());
		File png = new File(app.getCacheDir(), "avatar.png");
		OutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		photo(profile, R.id.userhead_img, png);
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("https://www.carport.example" + user.img_s, share.getString(SystemConstant.USERIMGSMALLExtra));
		// The server must hold exactly as many bytes as the PNG file, so the upload sends the file
		// unchanged.
		assertEquals(png.length(), server.state.images.get(user.img_s).length);
		ImageView head = (ImageView) profile().findViewById(R.id.userhead_img);
		// A freshly opened profile loads the uploaded avatar, whose bitmap is expected to be 200
		// wide.
		waitFor(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 200);
	}

	/** Opens ChangeUserInfo with the intent, lets input fill it in and saves. */
	static Activity edit(Intent start, Consumer<Activity> input) throws Exception {
		Activity change = Robolectric.buildActivity(ChangeUserInfo.class, start).setup().get();
		input.accept(change);
		// The save control is taken as the last child of the layout's root, so adding a view after
		// it would make this click something else.
		ViewGroup form = (ViewGroup) ((ViewGroup) change.findViewById(android.R.id.content)).getChildAt(0);
		form.getChildAt(form.getChildCount() - 1).performClick();
		waitFor(() -> change.isFinishing());
		return change;
	}

	@Test
	public void editNameNicknameSexBirthday() throws Exception {
		Activity profile = profile();
		// Each pair is the row to tap and the text view that shows the saved value.
		int[][] rows = { { R.id.userinfo_layout1, R.id.userinfoname_txt }, { R.id.userinfo_layout10, R.id.userinfonickname_txt },
				{ R.id.userinfo_layout2, R.id.userinfosex_txt } };
		List<Consumer<Activity>> inputs = List.of(c -> ((TextView) c.findViewById(R.id.userName)).setText("张三"),
				c -> ((TextView) c.findViewById(R.id.nickName)).setText("小张"), c -> c.findViewById(R.id.fmale).performClick());
		String[] shown = { "张三", "小张", "女" };
		for (int i = 0; i < rows.length; i++) {
			click(profile, rows[i][0]);
			Intent start = shadowOf(profile).getNextStartedActivity();
			// Each edit's result is delivered to the profile with RESULT_OK, and the row's text
			// must then show the new value.
			shadowOf(profile).receiveResult(start, Activity.RESULT_OK, shadowOf(edit(start, inputs.get(i))).getResultIntent());
			assertEquals(shown[i], text(profile, rows[i][1]));
		}
		// The birthday screen is opened directly by its "changUserInfo" extra instead of through a
		// profile row.
		Intent birthday = intent(ChangeUserInfo.class, SystemConstant.APPIDNAMEExtra, "20", SystemConstant.USERIDNAMEExtra,
				user.id, "changUserInfo", "changeBirthdayName");
		// Saving without picking a date still stores a year-month-day date with unpadded month and
		// day.
		edit(birthday, c -> {});
		assertTrue(user.birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}"));
		// The date listener is read through the "mDelegate" and "mOnDateChangeListener" fields and
		// called directly. Months there count from 0, so month 0 and day 5 of 2000 give
		// "2000-1-5".
		edit(birthday, c -> ((CalendarView.OnDateChangeListener) ReflectionHelpers.getField(
						ReflectionHelpers.getField(c.findViewById(R.id.birthdayName), "mDelegate"), "mOnDateChangeListener"))
						.onSelectedDayChange(null, 2000, 0, 5));
		assertEquals("2000-1-5", text(profile(), R.id.userinfobirth_txt));
		// Choosing the female button is stored on the server as sex "2".
		assertEquals("张三 小张 2 2000-1-5", user.user_name + " " + user.nick_name + " " + user.sex + " " + user.birthday);
	}

	@Test
	public void uploadCertificationAndSeeStatus() throws Exception {
		Activity profile = profile();
		click(profile, R.id.userinfo_layout9);
		Activity cert = Robolectric.buildActivity(CertificationActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		click(cert, R.id.updateimg_btn);
		// Uploading with no image only raises this dialog.
		assertEquals("请至少选择一种认证方式",
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// img1 comes from the camera path and img2 from the large gallery JPEG.
		photo(cert, R.id.img1_view, null);
		photo(cert, R.id.img2_view, cameraPhoto());
		click(cert, R.id.img2_view); // a camera-sized photo reaches the viewer in fewer bytes than an Intent can carry (1 MB)
		// The byte array must stay under 1,048,576 bytes.
		assertTrue(shadowOf(cert).getNextStartedActivity().getByteArrayExtra("bitmap").length < 1024 * 1024);
		click(cert, R.id.img1_view);
		Activity shower = Robolectric.buildActivity(ImageShower.class, shadowOf(cert).getNextStartedActivity())
				.setup().get();
		// The viewer's only content is the ImageView, and clicking it must finish the viewer.
		ImageView image = (ImageView) ((ViewGroup) shower.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(image.getDrawable());
		image.performClick();
		assertTrue(shower.isFinishing());
		click(cert, R.id.updateimg_btn);
		waitFor(() -> cert.isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// One auth record is stored per uploaded image.
		assertEquals(2, server.state.auths.stream().filter(a -> a.get("user_id").equals(user.id)).count());
		// Reopened with status "0", the screen must load the pending status from the server, and
		// so must the profile.
		Activity again = Robolectric.buildActivity(CertificationActivity.class, intent(CertificationActivity.class,
				SystemConstant.APPIDNAMEExtra, "20", SystemConstant.USERIDNAMEExtra, user.id, "status", "0"))
				.setup().get();
		waitFor(() -> "正在审核中".equals(text(again, R.id.certifiedstatus_txt)));
		Activity p = profile();
		waitFor(() -> "正在审核中".equals(text(p, R.id.iscettified_txt)));
	}

	@Test
	public void uploadAgainAfterAFailure() throws Exception {
		Activity cert = Robolectric.buildActivity(CertificationActivity.class, intent(CertificationActivity.class,
				SystemConstant.APPIDNAMEExtra, "20", SystemConstant.USERIDNAMEExtra, user.id, "status", "3")).setup().get();
		photo(cert, R.id.img1_view, null);
		photo(cert, R.id.img2_view, null);
		// The upload click runs inside Harness.serverDown, which waits for the failure dialog.
		Harness.serverDown(() -> click(cert, R.id.updateimg_btn), () -> "上传失败".equals(Harness.dialogMessage()));
		click(cert, R.id.deleteimg2_view);
		// Removing img2 takes a confirm in the SweetAlert dialog.
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		click(cert, R.id.updateimg_btn);
		waitFor(() -> cert.isFinishing());
		// Only one record remains: the failed upload left none, and the deleted image is not sent.
		assertEquals(1, server.state.auths.stream().filter(a -> a.get("user_id").equals(user.id)).count());
	}
}
