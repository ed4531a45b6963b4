/*
 * Robolectric tests that sign in, open the home screen's drawer, follow its rows to other screens
 * and check what those screens show from the server's data. home builds the signed-in MainActivity
 * and opens the drawer, started pops and checks the next launched Intent, fromDrawer combines both
 * and builds the launched screen, and rows strips a list's header and footer wrapper. Several
 * tests hold the server's monitor to delay its answers until a screen is paused or gone, then idle
 * so late answers land on it.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.beibeistudent.util.CustomerHttpClient;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The side drawer inside the home screen and the screens its rows open. */
public class DrawerTest extends ServerTestBase {

	private static Intent started(Activity a, Class<?> screen) {
		// Peeking leaves the Intent queued until it exists; getNextStartedActivity then removes
		// it, so each launch is checked once.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static MainActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
		// Clicking the head area opens the drawer whose rows the tests click next.
		main.findViewById(R.id.rl_main_head).performClick();
		return main;
	}

	/** Signs in, opens the drawer, taps the row and starts the screen it asks for. */
	private static <T extends Activity> T fromDrawer(int row, Class<T> screen) {
		MainActivity main = home();
		main.findViewById(row).performClick();
		// The launched Intent, with its extras, builds the new screen.
		return Robolectric.buildActivity(screen, started(main, screen)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The data rows behind a list, without an XListView's header and footer. */
	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Without unwrapping, the count would include the header and footer rows an XListView
		// adds.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	@Test
	public void drawerShowsAccountNewOrderMarkAndGoesHome() {
		MainActivity main = home();
		assertEquals("13800000001", text(main, R.id.usertel));
		waitFor(() -> main.findViewById(R.id.ll_leftmenu_img_new).getVisibility() == View.VISIBLE);
		waitFor(() -> main.findViewById(R.id.userhead).getBackground() != null);
		main.findViewById(R.id.ll_leftmenu_main).performClick();
		started(main, MainActivity.class);

		// leaving home before the new-order mark and a head picture that fails arrive
		Intent again = signIn();
		main.getSharedPreferences("localusers", 0).edit().putString("headPicture", "none.png").commit();
		synchronized (server) {// the server answers once the screen has gone
			// The whole lifecycle runs while the lock is held; idle afterwards gives the delayed
			// answers time to reach the destroyed screen.
			Robolectric.buildActivity(MainActivity.class, again).setup().pause().stop().destroy();
		}
		idle(1500);
	}

	@Test
	public void userInfo() {
		UserSetActivity user = fromDrawer(R.id.ll_leftmenu_headlayout, UserSetActivity.class);
		waitFor(() -> text(user, R.id.user_infomation_usernametext).equals("张小明"));
		assertEquals("13800000001", text(user, R.id.usertel));
		assertEquals("男", text(user, R.id.user_infomation_sextext));
		assertEquals("2010-05-12", text(user, R.id.user_infomation_brithtext));
	}

	@Test
	public void walletAndCoupons() throws Exception {
		// Coupon 1 gets a picture name that does not load, for the row-reuse check below.
		server.state().getJSONArray("coupons").getJSONObject(1).put("picture", "none.png");
		WalletActivity wallet = fromDrawer(R.id.ll_leftmenu_wallet, WalletActivity.class);
		assertEquals("余额：500.00元    积分：120", text(wallet, R.id.wallet_money));
		ListView coupons = (ListView) wallet.findViewById(R.id.coupons_listview);
		waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 3);
		View row = coupons.getAdapter().getView(0, null, coupons);
		assertEquals("2027年03月31日  到期", text(row, R.id.coupons_listitem_time));
		// a row reused for a coupon whose picture does not come drops the previous coupon's picture
		View picture = row.findViewById(R.id.coupons_listitem_img);
		waitFor(() -> picture.getBackground() instanceof BitmapDrawable);
		// Passing the used row as convertView makes the adapter rebind that same view for coupon
		// 1.
		coupons.getAdapter().getView(1, row, coupons);
		assertEquals("2027年06月30日  到期", text(row, R.id.coupons_listitem_time));
		assertFalse(picture.getBackground() instanceof BitmapDrawable);
	}

	/** Opens the bills from the drawer and waits for both tabs' first pages. */
	private static ListView openBills(BillActivity bill) {
		waitFor(() -> bill.findViewById(R.id.bill_listview) != null && bill.findViewById(R.id.bill_listview2) != null);
		ListView open = (ListView) bill.findViewById(R.id.bill_listview);
		ListView finished = (ListView) bill.findViewById(R.id.bill_listview2);
		// 20 and 5 are the first page sizes of the two tabs.
		waitFor(() -> rows(open).getCount() == 20 && rows(finished).getCount() == 5);
		return open;
	}

	/** Taps the open bill at data index i (row i + 1, below the refresh header) and opens its detail. */
	private static OrderDetailActivity tapBill(BillActivity bill, ListView open, int i, String orderid) {
		@SuppressWarnings("unchecked")
		Map<String, String> order = (Map<String, String>) rows(open).getItem(i);
		assertEquals(orderid, order.get("orderid"));
		// Both the view and the position use i + 1; the id argument is not checked.
		open.performItemClick(open.getAdapter().getView(i + 1, null, open), i + 1, 0);
		Intent intent = started(bill, OrderDetailActivity.class);
		assertEquals(orderid, intent.getStringExtra("orderid"));
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		waitFor(() -> text(detail, R.id.orderdetail_orderid).equals(orderid));
		return detail;
	}

	/** The colour in the middle of the head picture a row's image view shows, or 0 for none. */
	private static int headColour(ListView list, int row) {
		View head = list.getChildAt(row).findViewById(R.id.main_listview_item_head);
		// A row whose picture has not arrived has no background, so this returns 0 and the waiting
		// condition keeps failing.
		if (head.getBackground() == null) {
			return 0;
		}
		Bitmap picture = ((BitmapDrawable) head.getBackground()).getBitmap();
		return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
	}

	/**
	 * Native graphics mode gives bitmaps real decoded pixels for headColour to compare.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void billsPageAndOpenTheTappedOrder() {
		BillActivity bill = fromDrawer(R.id.ll_leftmenu_historybill, BillActivity.class);
		ListView open = openBills(bill);
		// the load-more footer is the list's last row
		View footer = open.getAdapter().getView(open.getAdapter().getCount() - 1, null, open);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(open).getCount() == 24);
		// Lets any further answers settle before the tapped order is checked.
		idle(2500);
		OrderDetailActivity detail = tapBill(bill, open, 1, "1023");
		assertEquals("待接单", text(detail, R.id.orderdetail_orderstatus));
		assertEquals("初二数学", text(detail, R.id.orderdetail_subject));
		assertEquals(View.GONE, detail.findViewById(R.id.orderdetail_gopay).getVisibility());
		ListView applicants = (ListView) detail.findViewById(R.id.applypeople_listview);
		waitFor(() -> applicants.getAdapter() != null && applicants.getAdapter().getCount() == 2);
		// each applicant's head picture lands on that applicant's row (teacher2.png orange, teacher3.png purple)
		waitFor(() -> applicants.getChildCount() == 2 && headColour(applicants, 0) == 0xfff57c00
				&& headColour(applicants, 1) == 0xff6a1b9a);
		assertEquals("刘芳", text(applicants.getChildAt(0), R.id.main_listview_item_name));
		assertEquals("陈静", text(applicants.getChildAt(1), R.id.main_listview_item_name));
	}

	@Test
	public void billsTakeEachPageOnceAndLeavingMidRequestIsSafe() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.ll_leftmenu_historybill).performClick();
		ActivityController<BillActivity> bills = Robolectric.buildActivity(BillActivity.class, started(main, BillActivity.class));
		// Pause then resume asks for a second refresh while the lock still holds back the first
		// answer.
		synchronized (server) {// a second refresh is asked before the first is answered
			bills.setup();
			waitFor(() -> bills.get().findViewById(R.id.bill_listview) != null && bills.get().findViewById(R.id.bill_listview2) != null);
			bills.pause().resume();
		}
		ListView open = (ListView) bills.get().findViewById(R.id.bill_listview);
		ListView finished = (ListView) bills.get().findViewById(R.id.bill_listview2);
		waitFor(() -> rows(open).getCount() >= 20 && rows(finished).getCount() >= 5);
		idle(500);
		// Exact counts show each page was added once despite the duplicate refresh.
		assertEquals(20, rows(open).getCount());
		assertEquals(5, rows(finished).getCount());

		synchronized (server) {// the screen goes away while its orders are asked for
			bills.pause().resume();
			idle(300);
			// The screen is destroyed while the refresh from resume is still unanswered.
			bills.pause().stop().destroy();
		}
		idle(1000);
		// Passes only if uncaught collected nothing while the late answers arrived.
		assertEquals(Collections.emptyList(), uncaught);
		// nor does an answer that fails after leaving
		try (ServerSocket silent = new ServerSocket(0)) {// takes the requests and answers none
			// Points the HTTP client at the silent port for the screen built below.
			CustomerHttpClient.setServer("http://127.0.0.1:" + silent.getLocalPort() + "/");
			Robolectric.buildActivity(BillActivity.class, bills.getIntent()).setup().pause().stop().destroy();
		}
		// Closing the socket at the end of the try block makes the pending requests fail after the
		// screen is destroyed; idle lets those failures arrive.
		idle(1000);
	}

	@Test
	public void unpaidOrderOpensPayment() {
		BillActivity bill = fromDrawer(R.id.ll_leftmenu_historybill, BillActivity.class);
		// Data index 3 of the first page is the unpaid order.
		OrderDetailActivity detail = tapBill(bill, openBills(bill), 3, "1021");
		waitFor(() -> detail.findViewById(R.id.orderdetail_gopay).getVisibility() == View.VISIBLE);
		assertEquals("等待付款", text(detail, R.id.orderdetail_orderstatus));
		assertEquals("刘芳", text(detail, R.id.orderdetail_teacher_name));
		detail.findViewById(R.id.orderdetail_gopay).performClick();
		assertEquals("1021", started(detail, PayActivity.class).getStringExtra("orderid"));
	}

	@Test
	public void courseTable() {
		RecentlyCourseActivity courses = fromDrawer(R.id.ll_leftmenu_timetable, RecentlyCourseActivity.class);
		ListView list = (ListView) courses.findViewById(R.id.recentcourse_listview);
		// Only the first of the ten rows has its texts checked.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("初二数学", text(row, R.id.mycourse_item_subject));
		assertEquals("授课老师：王建国", text(row, R.id.mycourse_item_status));
		assertEquals("开课时间：2026-12-20 10:00:00", text(row, R.id.mycourse_item_time));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		AboutUsActivity about = fromDrawer(R.id.ll_leftmenu_aboutus, AboutUsActivity.class);
		assertEquals(about.getString(R.string.app_name) + " V1.0", text(about, R.id.aboutus_versioncode));
	}
}
