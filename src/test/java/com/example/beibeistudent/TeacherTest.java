/*
 * Walks a signed-in user from the home screen's teacher list through the teacher detail, the
 * booking form with its course and address pickers, and the teacher's comment list. Screens are
 * built one by one from the Intents the previous screen queued. answer() hands each picker's
 * result back through ShadowActivity.receiveResult. The booking test ends by reading the order the
 * server stored. The comment test pages with the footer and reloads by pulling down. The last test
 * fills the course list past the screen and then checks the failure path.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A teacher's detail, booking that teacher, and the teacher's comments. */
public class TeacherTest extends ServerTestBase {

	@Test
	public void bookTeacherFromListAndTipOnHome() throws Exception {
		Activity main = start(MainActivity.class, signIn());
		ListView teachers = (ListView) main.findViewById(R.id.lv_main);
		// The listener below gets a null view, so it must work from the position alone.
		waitFor(() -> teachers.getAdapter().getCount() == 10);
		teachers.performItemClick(null, 0, 0);
		Intent toDetail = shadowOf(main).getNextStartedActivity();
		Activity detail = openDetail(toDetail);
		assertEquals("北京大学", text(detail, R.id.teacher_detailinfo_schoolname));
		assertEquals("男  21岁", text(detail, R.id.teacher_detailinfo_sex));
		assertEquals(5f, ((RatingBar) detail.findViewById(R.id.app_ratingbar)).getRating(), 0f);
		waitFor(() -> ((ImageView) detail.findViewById(R.id.teacher_detailinfo_head)).getDrawable() != null);

		// click() returns the Intent the button queued, or null if it queued none.
		Intent toMatch = click(detail, R.id.teacher_detailinfo_order);
		Activity match = start(SpecifiedMatchActivity.class, toMatch);
		// Booking with nothing chosen stops at the first missing field, the course.
		click(match, R.id.specifiedmatch_order);
		assertEquals("请选择课程", ShadowToast.getTextOfLatestToast());

		Intent toCourse = click(match, R.id.specifiedmatch_subject_ll);
		assertEquals("1", toCourse.getStringExtra("userid"));
		Activity course = start(ChooseSubjectActivitySpecified.class, toCourse);
		ListView courses = (ListView) course.findViewById(R.id.course_listview);
		// getChildCount counts laid-out rows, so this also waits for the two course rows to be
		// laid out.
		waitFor(() -> courses.getChildCount() == 2);
		click(course, R.id.choosesubject_ensure);
		assertEquals("请选择课程", ShadowToast.getTextOfLatestToast());
		View row = courses.getChildAt(1);
		courses.performItemClick(row, 1, 1);
		// The item click checks the box on the very row view it was given.
		assertTrue(((CheckBox) row.findViewById(R.id.course_checkbox)).isChecked());
		click(course, R.id.choosesubject_ensure);
		// The chosen course only reaches the form once answer() passes the picker's result back.
		answer(match, toCourse, course);
		assertEquals("初三数学", text(match, R.id.specified_subject_tv));

		Intent toPlace = click(match, R.id.specifiedmatch_location_ll);
		assertEquals(1, toPlace.getIntExtra("flag", 0));
		Activity places = start(MyAdressActivity.class, toPlace);
		ListView addresses = (ListView) places.findViewById(R.id.myaddress_listview);
		waitFor(() -> addresses.getCount() == 2);
		// Position 1 is the second saved address; the form shows its name and street joined.
		addresses.performItemClick(null, 1, 1);
		answer(match, toPlace, places);
		assertEquals("望京花园北京市朝阳区望京街10号", text(match, R.id.specified_location_tv));

		click(match, R.id.specifiedmatch_order);
		assertEquals("请选择上课时间", ShadowToast.getTextOfLatestToast());
		// With course and place set, the next missing field is the start time. This control shows
		// two dialogs in turn, and each is accepted with its default through the positive button;
		// the idle lets the second appear.
		click(match, R.id.specifiedmatch_starttime_ll);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		String when = text(match, R.id.specified_starttime_tv);
		// Minutes and seconds always come out as :00:00.
		assertTrue(when.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:00:00"));
		click(match, R.id.specifiedmatch_order);
		waitFor(match::isFinishing);
		assertEquals("预约成功，请等待老师确认", ShadowToast.getTextOfLatestToast());
		// The stored order holds the teacher, the course, the exact time string shown and the
		// chosen place's coordinates as strings with six decimals.
		JSONObject order = server.state().getJSONArray("orders").getJSONObject(0);
		assertEquals("101", order.optString("teacherid"));
		assertEquals("1012", order.optString("courseId"));
		assertEquals(when, order.optString("predictStartTime"));
		assertEquals("望京花园北京市朝阳区望京街10号", order.optString("location"));
		assertEquals("39.996794", order.optString("latitude"));
		assertEquals("116.470290", order.optString("longitude"));

		// Results go back up the chain so the home screen gets its result and shows the booking
		// tip.
		answer(detail, toMatch, match);
		answer(main, toDetail, detail);
		waitFor(() -> tip() != null);
	}

	@Test
	public void commentsPageAndRefresh() {
		Activity main = start(MainActivity.class, signIn());
		ListView teachers = (ListView) main.findViewById(R.id.lv_main);
		waitFor(() -> teachers.getAdapter().getCount() == 10);
		teachers.performItemClick(null, 0, 0);
		Activity detail = openDetail(shadowOf(main).getNextStartedActivity());
		Intent toComments = click(detail, R.id.teacher_detailinfo_comment);
		// The teacher's id travels under the extra name userid.
		assertEquals("101", toComments.getStringExtra("userid"));
		Activity comments = start(CommentActivity.class, toComments);
		ListView list = (ListView) comments.findViewById(R.id.comment_listview);
		// The first page holds 15 comments, counted without the list's header and footer.
		waitFor(() -> rows(list).getCount() == 15);
		View row = rows(list).getView(1, null, list);
		assertEquals("第2条评价：非常耐心，成绩提高了", text(row, R.id.comment_content));
		assertEquals("2026-12-27 20:00:00", text(row, R.id.comment_time));
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.app_ratingbar)).getRating(), 0f);

		// the footer loads the next page, then says there is no more
		footer(list).performClick();
		// The second page adds only two, so the next tap gets a no-more toast and the count stays
		// 17.
		waitFor(() -> rows(list).getCount() == 17);
		idle(2100);
		footer(list).performClick();
		waitFor(() -> "没有更多的评论".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(17, rows(list).getCount());

		// pulling the list down reloads the first page
		long t = SystemClock.uptimeMillis();
		// DOWN at y = 100, MOVEs at 250, 400, 550 and 700, then UP at 700: a 600-pixel pull that
		// reloads the first page and drops the list back to 15.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		for (int y = 250; y <= 700; y += 150) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 700, 0));
		waitFor(() -> rows(list).getCount() == 15);
	}

	@Test
	public void courseListKeepsTheCheckAfterScrollingAndSaysWhenLoadingFails() throws Exception {
		JSONArray offered = server.state().getJSONArray("teachers").getJSONObject(0).getJSONArray("courses");
		// Thirty more courses, with ids "200" to "2029", make the list longer than the screen.
		for (int i = 0; i < 30; i++) {
			offered.put(new JSONObject().put("courseId", "20" + i).put("grade", "初二").put("subject", "数学").put("price", "90"));
		}
		// The screen is opened directly with the extras it reads, which skips sign-in.
		Intent toCourse = new Intent().putExtra("teacherid", "101").putExtra("userid", "1").putExtra("account", "13800000001");
		Activity course = start(ChooseSubjectActivitySpecified.class, toCourse);
		ListView courses = (ListView) course.findViewById(R.id.course_listview);
		waitFor(() -> courses.getChildCount() > 0);
		courses.performItemClick(courses.getChildAt(0), 0, 0);
		// scrolled down, the first row on screen is another course: it is the one checked
		courses.setSelection(20);
		idle(100);
		// shown is the adapter position of the first row on screen. It also indexes offered,
		// because the list keeps server order and has no header.
		int shown = courses.getFirstVisiblePosition();
		assertTrue(shown > 0);
		View row = courses.getChildAt(0);
		courses.performItemClick(row, shown, shown);
		assertTrue(((CheckBox) row.findViewById(R.id.course_checkbox)).isChecked());
		click(course, R.id.choosesubject_ensure);
		// The result names the clicked course, not the first one checked.
		assertEquals(offered.getJSONObject(shown).getString("courseId"), shadowOf(course).getResultIntent().getStringExtra("courseId"));

		// a reply that is no envelope closes the loading dialog and says so
		answerGarbage();
		start(ChooseSubjectActivitySpecified.class, toCourse);
		// This screen's failure toast lacks the leading "亲，" that the book list's toast has.
		waitFor(() -> "服务器好像不给力，请稍等".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the teacher detail the home list started and waits for the teacher's data. */
	private static Activity openDetail(Intent toDetail) {
		assertEquals(TeacherDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		Activity detail = start(TeacherDetailActivity.class, toDetail);
		// The name field fills when the detail reply arrives.
		waitFor(() -> text(detail, R.id.teacher_detailinfo_name).equals("王建国"));
		return detail;
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks the view and returns the screen the click started, if any. */
	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// getNextStartedActivity pops the queued Intent, so each start is returned once.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Hands the result the finished screen set back to the screen that asked for it. */
	private static void answer(Activity asker, Intent asked, Activity answerer) {
		assertTrue(answerer.isFinishing());
		// The finishing screen's code and data reach asker's onActivityResult for the Intent it
		// started.
		shadowOf(asker).receiveResult(asked, shadowOf(answerer).getResultCode(), shadowOf(answerer).getResultIntent());
	}

	/** The home screen's booking tip (dialog_onebtn), when it shows. */
	private static Dialog tip() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Shown dialogs pile up over a test; the one still showing with the single-button
			// layout is the tip.
			if (d.isShowing() && d.findViewById(R.id.onebtn_dialog_ensure) != null) {
				return d;
			}
		}
		return null;
	}

	/** The comment rows, without the list's refresh header and load-more footer. */
	private static ListAdapter rows(ListView list) {
		// The cast holds because the list has a header and a footer, which make ListView wrap its
		// adapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View footer(ListView list) {
		ListAdapter all = list.getAdapter();
		// The footer sits at the last adapter position, and getView returns that footer view.
		return all.getView(all.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content);
	}

	private static String text(Activity activity, int id) {
		// Reading from the decor view finds ids anywhere in the window.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
