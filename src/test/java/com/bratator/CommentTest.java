/*
 * Covers station comments: the tabbed list that splits them by rating, writing a rated comment,
 * reading and posting replies, and a second list screen with its own comment form. comment() posts
 * straight through Operaton to the server replacement and reads the new id back from server.state,
 * so tests seed data without the UI. tab() starts each tab's activity itself from the tab spec's
 * intent, with the list screen set as its parent. Each test calls server() before seeding or
 * logging in.
 */
package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.intent;
import static com.bratator.Harness.server;
import static com.bratator.Harness.sweetTitle;
import static com.bratator.Harness.text;
import static com.bratator.Harness.type;
import static com.bratator.Harness.waitFor;
import static com.bratator.MessageTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.bratator.comment.CommentActivity;
import com.bratator.comment.CommentListActivity;
import com.bratator.comment.ReplyCommentActivity;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.igas.CommentListActy;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import igasserver.State;

/** Station comments. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	/** A rated comment of the user on the station; returns its id. */
	static String comment(String station, String userId, int star, String text) {
		// All four sub-ratings take the same value as the overall star.
		new Operaton().getDatafromService("insertPingFeng_V2.do", "gas", new String[] { "gasStationId", "userId",
				"content", "commentStar", "stationService", "stationQuality", "stationEnviroment" },
				new String[] { station, userId, text, "" + star, "" + star, "" + star, "" + star });
		List<Map<String, String>> all = server.state.comments;
		// The newest entry in the replacement's comment list is the one just inserted.
		return all.get(all.size() - 1).get("id");
	}

	static TabActivity commentList(String station) {
		return Robolectric.buildActivity(CommentListActivity.class, intent(CommentListActivity.class, "gasId", station))
				.setup().get();
	}

	/** Tab i's activity, started as the platform's TabHost starts it: from the tab's intent, inside the list screen. */
	@SuppressWarnings("unchecked")
	static Activity tab(TabActivity list, int i) throws Exception {
		TabHost host = list.findViewById(android.R.id.tabhost);
		// Switching first makes this tab the current spec, whose content intent is read next.
		host.setCurrentTab(i);
		Intent in = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(((ShadowTabHost) Shadow.extract(host))
				.getCurrentTabSpec())).getContentAsIntent();
		Class<Activity> cls = (Class<Activity>) Class.forName(in.getComponent().getClassName());
		ActivityController<Activity> c = Robolectric.buildActivity(cls, in);
		// The parent is set before setup so the tab activity is embedded from its first lifecycle
		// call.
		shadowOf(c.get()).setParent(list);
		return c.setup().get();
	}

	@Test
	public void commentsByRatingTab() throws Exception {
		server();
		// Stars are i % 5 + 1: for i = 1..11 that gives two 5s, two 4s, two 3s, three 2s and two
		// 1s, so 4 at four or five stars, 2 at three and 5 at one or two, the counts asserted
		// below.
		for (int i = 1; i <= 11; i++) {
			comment("104", server.state.user("13800000001").id, i % 5 + 1, "评论" + i);
		}
		TabActivity list = commentList("104");
		Activity all = tab(list, 0);
		// The counts arrive asynchronously; 11 in total.
		waitFor(() -> "全部(11)".equals(text(list, R.id.commentall_txt)));
		assertEquals("(4)", text(list, R.id.commentcategorynumber_txt));
		assertEquals("(2)", text(list, R.id.commentcategorynumber2_txt));
		assertEquals("(5)", text(list, R.id.commentcategorynumber3_txt));
		PullToRefreshListView pull = all.findViewById(R.id.comment_list);
		ListView rows = pull.getRefreshableView();
		// Pages hold 10 rows, newest first.
		assertEquals(10, Harness.rows(rows));
		assertEquals("评论11", row(rows, 0, R.id.comment_txt));
		assertEquals("老王", row(rows, 0, R.id.username_txt));
		pull.pullUp();
		waitFor(() -> Harness.rows(rows) == 11);
		assertEquals("评论1", row(rows, 10, R.id.comment_txt));
		pull.pullUp();
		waitFor(() -> "数据已经全部加载完".equals(ShadowToast.getTextOfLatestToast()));
		// Tab 3 holds the one- and two-star comments: 评论11 (two stars) and 评论10 (one star) are the
		// newest of its five.
		ListView bad = ((PullToRefreshListView) tab(list, 3).findViewById(R.id.comment_list)).getRefreshableView();
		waitFor(() -> Harness.rows(bad) == 5);
		assertEquals("评论11", row(bad, 0, R.id.comment_txt));
		assertEquals("评论10", row(bad, 1, R.id.comment_txt));
		// each list run to its end pages again after a pull-down, and after a pull-up that failed
		PullToRefreshListView[] pulls = { pull, null, null, null };
		for (int t = 1; t < 4; t++) {
			PullToRefreshListView p = pulls[t] = tab(list, t).findViewById(R.id.comment_list);
			int toasts = ShadowToast.shownToastCount();
			p.pullUp();
			// Any new toast marks the pull-up as handled.
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
		}
		// 22 more: seven five-star, nine three-star and six one-star, so each rating tab holds 11
		// and the all tab 33.
		for (int i = 0; i < 22; i++) {
			comment("104", server.state.user("13800000001").id, i < 7 ? 5 : i < 16 ? 3 : 1, "补" + i);
		}
		ConnectivityManager cm = (ConnectivityManager) all.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		for (PullToRefreshListView p : pulls) {
			p.pullDown();
			waitFor(() -> !p.isRefreshing());
			// The offline pull-up must fail without using up the next page, so the online pull-up
			// after it still loads it.
			shadowOf(cm).setActiveNetworkInfo(null);
			p.pullUp();
			waitFor(() -> !p.isRefreshing());
			shadowOf(cm).setActiveNetworkInfo(net);
			p.pullUp();
			// After the pull-down shows 10, one more page gives 20 of 33 on the all tab and all 11
			// on each rating tab.
			waitFor(() -> Harness.rows(p.getRefreshableView()) == (p == pull ? 20 : 11));
		}
	}

	@Test
	public void writeRatedComment() throws Exception {
		server();
		Harness.loggedIn();
		Activity rate = Robolectric.buildActivity(CommentActivity.class, intent(CommentActivity.class, "gasId", "103"))
				.setup().get();
		((RatingBar) rate.findViewById(R.id.zhiliang_ratingbar)).setRating(2);
		((RatingBar) rate.findViewById(R.id.taidu_ratingbar)).setRating(4);
		// The total updates as soon as a bar changes, before anything is submitted.
		assertEquals("3.0", text(rate, R.id.totalstar_txt));
		click(rate, R.id.commentsubmit_btn);
		// Submitting with no text fails with a dialog that must be dismissed before retrying.
		waitFor(() -> "评论失败".equals(sweetTitle()));
		ShadowDialog.getLatestDialog().dismiss();
		type(rate, R.id.commentcontent_edit, "洗手间很干净");
		// The counter shows the typed text's length, six characters.
		assertEquals("6", text(rate, R.id.fb_tv_zishu));
		click(rate, R.id.commentsubmit_btn);
		waitFor(() -> "评论成功".equals(sweetTitle()));
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		assertTrue(rate.isFinishing());
		TabActivity list = commentList("103");
		ListView good = ((PullToRefreshListView) tab(list, 2).findViewById(R.id.comment_list)).getRefreshableView();
		waitFor(() -> Harness.rows(good) == 1);
		assertEquals("(1)", text(list, R.id.commentcategorynumber2_txt));
		assertEquals("洗手间很干净", row(good, 0, R.id.comment_txt));
		// The average of 3 puts the comment under tab 2 with count (1), shown under the guest
		// name.
		assertEquals("游客", row(good, 0, R.id.username_txt));
	}

	@Test
	public void readRepliesAndReply() throws Exception {
		server();
		State.User li = server.state.user(Harness.registered());
		li.nick_name = "小李";
		li.img_s = "/img/li.png";
		// The app's own drawable supplies real PNG bytes for the avatar download to decode.
		server.state.images.put(li.img_s, Files.readAllBytes(Paths.get("src/main/res/drawable/default1.png")));
		String id = comment("102", li.id, 5, "服务热情");
		Harness.loggedIn();
		final Activity reply = Robolectric.buildActivity(ReplyCommentActivity.class, intent(ReplyCommentActivity.class,
				"gasId", "102", "commentId", id, SystemConstant.USERNAMENAMEExtra, "小李")).setup().get();
		waitFor(() -> "小李的评论".equals(text(reply, R.id.topcenter_txt)));
		final ImageView avatar = reply.findViewById(R.id.topcommentuser_img);
		// -1 means the drawable was not made from a resource: the downloaded avatar has replaced
		// the placeholder.
		waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);
		assertEquals("服务热情", text(reply, R.id.commentcontent_txt));
		assertEquals("5", text(reply, R.id.huanjing_txt));
		assertEquals("回复(0)", text(reply, R.id.replaycount_txt));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.nodata_txt).getVisibility());
		click(reply, R.id.commentButton);
		// An empty reply is rejected with a toast.
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		type(reply, R.id.commentEdit, "同感");
		click(reply, R.id.commentButton);
		// The count changes only after the reply's round trip.
		waitFor(() -> "回复(1)".equals(text(reply, R.id.replaycount_txt)));
		assertTrue(ShadowToast.showedToast("回复评论成功"));
		ListView rows = reply.findViewById(R.id.replayList);
		assertEquals("同感", row(rows, 0, R.id.comment_txt));
		ImageView guest = rows.getAdapter().getView(0, null, rows).findViewById(R.id.userpic_img);
		// The replier has no avatar here, so the row keeps the default head resource.
		assertEquals(R.drawable.user_head, shadowOf(guest.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, reply.findViewById(R.id.nodata_txt).getVisibility());
	}

	@Test
	public void otherCommentListAndStarComment() throws Exception {
		server();
		Harness.loggedIn();
		final Activity list = Robolectric.buildActivity(CommentListActy.class, intent(CommentListActy.class, "gasId", "201"))
				.setup().get();
		// Station 201 starts with no comments, so the nodata text shows.
		waitFor(() -> list.findViewById(R.id.nodata_txt).getVisibility() == View.VISIBLE);
		click(list, R.id.topright_imgbtn);
		Dialog form = ShadowAlertDialog.getLatestAlertDialog();
		// Submitting the form without content only toasts.
		form.findViewById(R.id.submit_btn).performClick();
		assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.content_edit)).setText("价格实惠");
		((RatingBar) form.findViewById(R.id.subratingbar)).setRating(4);
		form.findViewById(R.id.submit_btn).performClick();
		waitFor(() -> "评论成功".equals(sweetTitle()));
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		final ListView rows = list.findViewById(R.id.commentList);
		// The adapter can still be null until the first load, hence the null check.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		assertEquals("价格实惠", row(rows, 0, R.id.comment_txt));
		// The rating of 4 reaches the row's bar exactly (delta 0).
		assertEquals(4f, ((RatingBar) rows.getAdapter().getView(0, null, rows).findViewById(R.id.commentlevel_bar))
				.getRating(), 0);
	}
}
