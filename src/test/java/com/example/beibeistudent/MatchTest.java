/*
 * Opens MatchActivity from the home screen, walks each picker screen it launches, and then checks
 * the request the server stores. Robolectric does not pass results between activities. So each
 * step takes the intent MatchActivity recorded, builds the picker from it and acts there. answer()
 * then hands the picker's result code and intent back through receiveResult, matched to the
 * original launch by that intent. pickTime drives the year wheel in the time popup relative to the
 * current year, so the tests hold no fixed dates.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.beibeistudent.adapter.PoiAddressAdapter;
import com.example.beibeistudent.view.WheelView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Posting a tutoring request from MatchActivity and the screens it opens. */
public class MatchTest extends ServerTestBase {

	@Test
	public void chooseSubjectMarksPicksAndReturnsGradeAndSubject() {
		Activity match = openMatch();
		// ll_match_subject opens ChooseSubjectActivityCommon. Pressing ensure with nothing chosen
		// asks for a grade.
		Intent asked = click(match, R.id.ll_match_subject);
		Activity choose = start(ChooseSubjectActivityCommon.class, asked);
		click(choose, R.id.choosesubject_ensure);
		assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
		// a grade and a subject that the school level picked next hides are dropped
		click(choose, R.id.chooseschool_smallschool, R.id.chooseschool_grade6, R.id.chooseschool_meishu,
				R.id.chooseschool_middleschool, R.id.choosesubject_ensure);
		assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
		// After the switch of school level, grade6 is back to the gray border, so the grade is
		// missing again. Choosing grade2 fixes that, and the subject is then reported missing
		// because meishu was dropped as well.
		assertEquals(R.drawable.bg_gray_biankuang, background(choose, R.id.chooseschool_grade6));
		click(choose, R.id.chooseschool_grade2, R.id.choosesubject_ensure);
		assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.bg_gray_biankuang, background(choose, R.id.chooseschool_meishu));
		// Only one subject is marked at a time: picking yuwen after shuxue moves the red border to
		// yuwen.
		click(choose, R.id.chooseschool_shuxue, R.id.chooseschool_yuwen);
		assertEquals(R.drawable.bg_red_biankuang, background(choose, R.id.chooseschool_yuwen));
		assertEquals(R.drawable.bg_gray_biankuang, background(choose, R.id.chooseschool_shuxue));
		click(choose, R.id.choosesubject_ensure);
		// ensure finishes with result code 111. Once the result is handed back, MatchActivity
		// shows the middle-school grade and the subject in one line.
		assertEquals(111, shadowOf(choose).getResultCode());
		answer(match, asked, choose);
		assertEquals("初中二年级　语文", text(match, R.id.tv_subject));
	}

	@Test
	public void newAddressFromPlaceSearchIsSavedListedAndPicked() {
		Activity match = openMatch();
		Intent asked = click(match, R.id.ll_match_location);
		Activity addresses = start(MyAdressActivity.class, asked);
		ListView list = (ListView) addresses.findViewById(R.id.myaddress_listview);
		// The address list starts with the two addresses the server holds.
		waitFor(() -> list.getCount() == 2);
		Intent search = click(addresses, R.id.myaddress_add_address);
		Activity poi = start(PoiSearchResultActivity.class, search);
		((EditText) poi.findViewById(R.id.poikeyWord)).setText("北京大学");
		ListView results = (ListView) poi.findViewById(R.id.poi_result_listview);
		// Typing a keyword makes PoiSearchResultActivity fill its list through a
		// PoiAddressAdapter. Picking the first result returns to the address screen, which then
		// lists three addresses.
		waitFor(() -> results.getAdapter() instanceof PoiAddressAdapter && results.getCount() > 0);
		results.performItemClick(null, 0, 0);
		answer(addresses, search, poi);
		waitFor(() -> list.getCount() == 3);
		// the pick is in the search history now
		Activity again = start(PoiSearchResultActivity.class, search);
		// Reopened with the same intent, the search screen shows a single entry: the pick just
		// made.
		assertEquals(1, ((ListView) again.findViewById(R.id.poi_result_listview)).getCount());

		// Picking index 2, the new address, returns code 111 with the place name under filed3 and
		// the longitude under field2.
		list.performItemClick(null, 2, 2);
		assertEquals(111, shadowOf(addresses).getResultCode());
		Intent picked = shadowOf(addresses).getResultIntent();
		assertEquals("北京大学", picked.getStringExtra("filed3"));
		assertEquals("116.310316", picked.getStringExtra("field2"));
		answer(match, asked, addresses);
		// MatchActivity shows the place name followed directly by the street.
		assertEquals("北京大学颐和园路5号", text(match, R.id.tv_location));
	}

	@Test
	public void requestIsCheckedBeforeItIsSent() {
		Activity match = openMatch();
		// The checks run in order. A missing price is reported at once. With a price set, the
		// missing address is reported only after a wait, and by then the progress dialog is
		// closed.
		click(match, R.id.match_order);
		assertEquals("请填入课程单价！", ShadowToast.getTextOfLatestToast());
		((EditText) match.findViewById(R.id.et_money)).setText("150");
		click(match, R.id.match_order);
		waitFor(() -> "请选择上课地址".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());// 付款状态的进度框已关
		// A start time one year back is refused, and the field stays empty.
		pickTime(match, -1);
		assertEquals("截止时间不能小于当前时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(match, R.id.tv_start_time));
		// One press of tv_addtime makes the duration 3 in the test below, so nine presses would go
		// past 8; the shown value stops at 8.
		for (int i = 0; i < 9; i++) {
			click(match, R.id.tv_addtime);
		}
		assertEquals("8", text(match, R.id.tv_time));
	}

	@Test
	public void serverStoresTheRequestWithTheChosenValues() throws Exception {
		Activity match = openMatch();
		Intent asked = click(match, R.id.ll_match_subject);
		Activity choose = start(ChooseSubjectActivityCommon.class, asked);
		// The choice is high school, grade 1, physics.
		click(choose, R.id.chooseschool_highschool, R.id.chooseschool_grade1, R.id.chooseschool_wuli, R.id.choosesubject_ensure);
		answer(match, asked, choose);

		asked = click(match, R.id.ll_match_location);
		Activity addresses = start(MyAdressActivity.class, asked);
		ListView list = (ListView) addresses.findViewById(R.id.myaddress_listview);
		waitFor(() -> list.getCount() == 2);
		// Address index 1 supplies the location text, latitude and longitude that are checked at
		// the end.
		list.performItemClick(null, 1, 1);
		answer(match, asked, addresses);

		asked = click(match, R.id.ll_match_sex);
		Activity sex = start(UpdateSexActivity.class, asked);
		// updatesex_item2 is stored as sex 2.
		click(sex, R.id.updatesex_item2);
		answer(match, asked, sex);

		asked = click(match, R.id.ll_match_school);
		Activity school = start(ChooseSchool.class, asked);
		ListView schools = (ListView) school.findViewById(R.id.chooseschool_listview);
		// Six schools load, and index 1 is the university that gets stored.
		waitFor(() -> schools.getCount() == 6);
		schools.performItemClick(null, 1, 1);
		answer(match, asked, school);

		// A time one year ahead is accepted, and its shown text must equal predictStartTime on the
		// server. The single tv_addtime press that follows makes the duration 3.
		String when = pickTime(match, 1);
		click(match, R.id.tv_addtime);
		((EditText) match.findViewById(R.id.et_money)).setText("150");
		click(match, R.id.match_order);
		waitFor(match::isFinishing);
		// A request that is sent finishes MatchActivity with result code 121.
		assertEquals(121, shadowOf(match).getResultCode());

		// server.state() holds the stored orders. The first one is the request just sent, with
		// every chosen value as a string.
		JSONObject order = server.state().getJSONArray("orders").optJSONObject(0);
		assertEquals("1", order.optString("userid"));
		assertEquals("高中一年级", order.optString("grade"));
		assertEquals("物理", order.optString("subject"));
		assertEquals("望京花园北京市朝阳区望京街10号", order.optString("location"));
		assertEquals("39.996794", order.optString("latitude"));
		assertEquals("116.470290", order.optString("longitude"));
		assertEquals("2", order.optString("sex"));
		assertEquals("清华大学", order.optString("university"));
		assertEquals(when, order.optString("predictStartTime"));
		assertEquals("3", order.optString("duration"));
		assertEquals("150", order.optString("price"));
	}

	/** Signs in and opens MatchActivity from the home screen, as the user does. */
	private static Activity openMatch() {
		Activity main = start(MainActivity.class, signIn());
		return start(MatchActivity.class, click(main, R.id.rl_main_match));
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() runs the whole start-up, so views can be looked up as soon as this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks the views in turn and returns the screen the last click started, if any. */
	private static Intent click(Activity activity, int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
		// getNextStartedActivity takes the oldest launch not yet consumed and gives null when none
		// is pending. A test must therefore consume each launch before it clicks toward the next
		// one.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Hands the result the finished screen set back to the screen that asked for it. */
	private static void answer(Activity asker, Intent asked, Activity answerer) {
		// The answerer must have finished, which is when its result code and intent are final.
		assertTrue(answerer.isFinishing());
		shadowOf(asker).receiveResult(asked, shadowOf(answerer).getResultCode(), shadowOf(answerer).getResultIntent());
	}

	/** Opens the time wheels, turns the year by years from now, confirms; returns the time shown. */
	private static String pickTime(Activity match, int years) {
		click(match, R.id.ll_start_time);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View wheels = popup.getContentView();
		((WheelView) wheels.findViewById(R.id.yearwheel)).setCurrentItem(Calendar.getInstance().get(Calendar.YEAR) + years - 2008);
		wheels.findViewById(R.id.choose_ensure).performClick();
		return text(match, R.id.tv_start_time);
	}

	private static int background(Activity activity, int id) {
		// Tells which drawable resource the background was made from, to tell the red selected
		// border from the gray one.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
