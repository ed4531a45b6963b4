/*
 * Starts MainActivity under Robolectric with the intent from signIn() and checks what the home
 * screen shows and which screens it opens, with replies coming from the inherited server.
 * Robolectric records the activities a screen starts instead of running them. Each test therefore
 * takes the recorded intent, checks its target class and extras, and builds the next screen from
 * it by hand, so one test can follow home to pay to wallet. Results that arrive after a background
 * request are awaited with waitFor before any assertion. Dialogs are found by a view they hold
 * rather than by being the latest one, because several can be open at once.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.beibeistudent.view.PullToRefreshLayout;

import java.security.Permission;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen as the app starts it after signing in. */
public class HomeTest extends ServerTestBase {

	/**
	 * setup() takes MainActivity through create, start, resume and visible, so its views exist and
	 * its start-up requests are under way when this returns.
	 */
	private static MainActivity home(Intent signedIn) {
		return Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
	}

	/** The newest showing dialog that holds the view id, or null. */
	private static Dialog dialogWith(int id) {
		// ShadowDialog keeps every dialog shown so far, including closed ones. The list is walked
		// from its end and a dialog counts only while it is still showing, so a prompt that was
		// shown before and closed, with the same layout, is passed over in favour of the newest
		// open one.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	/**
	 * Waits until the screen has recorded a launch, then consumes it with getNextStartedActivity
	 * so a later call sees the following launch. A launch to any other class than screen fails the
	 * assertion instead of being skipped.
	 */
	private static Intent started(Activity a, Class<?> screen) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Drags the pull-to-refresh layout by dy pixels (down when positive). */
	private static void drag(View v, int dy) {
		// All events share one timestamp. The gesture starts at (50, 400) and moves in three equal
		// steps: dy = -600 gives moves to y = 200, 0 and -200 and an UP at -200, while dy = 600
		// gives 600, 800, 1000 and an UP at 1000.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		for (int i = 1; i <= 3; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 400 + dy * i / 3, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400 + dy, 0));
	}

	@Test
	public void newsCarouselAdvancesAndOpensNews() throws InterruptedException {
		Intent signedIn = signIn();
		// The threads alive before the screen exists are recorded, so the paging thread
		// MainActivity starts can later be told apart from every other thread.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, signedIn).setup();
		MainActivity main = controller.get();
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.viewGroup);
		TextView title = (TextView) main.findViewById(R.id.newstitle);
		// Four dots mean the news list has arrived and one indicator was built per item; the title
		// then shows the first item.
		waitFor(() -> dots.getChildCount() == 4);
		assertEquals("寒假一对一辅导报名开始", title.getText().toString());
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// The pager moves to item 1 without any input. The title and the dots follow the page: dot
		// 1 turns red and dot 0 turns gray.
		waitFor(() -> pager.getCurrentItem() == 1);
		assertEquals("新用户注册送20元优惠券", title.getText().toString());
		assertEquals(R.drawable.red_point, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.point_gray, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		// A click on the pager opens the news on show, the second one: FunctionActivity gets flag
		// 8, shows that title and loads its picture from the server's files path.
		pager.getChildAt(0).performClick();
		Intent news = started(main, FunctionActivity.class);
		assertEquals(8, news.getIntExtra("flag", 0));
		Activity detail = Robolectric.buildActivity(FunctionActivity.class, news).setup().get();
		assertEquals("新用户注册送20元优惠券", ((TextView) detail.findViewById(R.id.activity_function_title)).getText().toString());
		assertEquals(server.address() + "files/news2.png",
				shadowOf((WebView) detail.findViewById(R.id.activity_function_web)).getLastLoadedUrl());

		// the thread that turns the pictures ends with the screen
		Thread banner = null;
		// The new thread whose class name ends in MainActivity$TimeThread is taken as the one that
		// turns the pages.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getClass().getName().endsWith("MainActivity$TimeThread")) {
				banner = t;
			}
		}
		// Destroying the screen must end that thread within seven seconds. join returns at the
		// timeout either way, so isAlive decides the result.
		controller.pause().stop().destroy();
		banner.join(7000);
		assertFalse(banner.isAlive());
	}

	@Test
	public void teachersPageRefreshAndOpen() {
		MainActivity main = home(signIn());
		ListView list = (ListView) main.findViewById(R.id.lv_main);
		// The first page holds ten teachers.
		waitFor(() -> list.getAdapter().getCount() == 10);
		PullToRefreshLayout ptrl = (PullToRefreshLayout) main.findViewById(R.id.ptrl_refresh);
		// The layout's first child is the ScrollView whose position decides what a drag does.
		// Scrolled to the bottom, an upward drag of 600 loads more and the count grows from 10 to
		// 12. Scrolled to the top, a downward drag refreshes and the count goes back to 10.
		ScrollView scroll = (ScrollView) ptrl.getChildAt(0);
		scroll.scrollTo(0, 100000);
		drag(ptrl, -600);
		waitFor(() -> list.getAdapter().getCount() == 12);
		idle(1500);
		scroll.scrollTo(0, 0);
		drag(ptrl, 600);
		waitFor(() -> list.getAdapter().getCount() == 10);
		@SuppressWarnings("unchecked")
		Map<String, String> first = (Map<String, String>) list.getAdapter().getItem(0);
		// A row built for item 0 shows the teacherName from the map behind it. Clicking that row
		// passes the map's userid to TeacherDetailActivity as teacherid.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(first.get("teacherName"), ((TextView) row.findViewById(R.id.main_listview_item_name)).getText().toString());
		list.performItemClick(row, 0, 0);
		assertEquals(first.get("userid"), started(main, TeacherDetailActivity.class).getStringExtra("teacherid"));

		// a reply that is no envelope ends the refresh as failed
		idle(1500);
		answerGarbage();
		drag(ptrl, 600);
		TextView state = (TextView) ptrl.findViewById(R.id.state_tv);
		// Both the refresh header's state text and a toast report the failed reply.
		waitFor(() -> "刷新失败".equals(state.getText().toString()));
		assertEquals("服务器好像不给力，请稍等", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findTeacherByPhone() {
		MainActivity main = home(signIn());
		main.findViewById(R.id.rl_main_phone).performClick();
		// Confirming an empty phone prompt only shows a toast. Each later click on rl_main_phone
		// opens a prompt again, and dialogWith takes the newest one that is showing.
		dialogWith(R.id.reason_dialog_ensure).findViewById(R.id.reason_dialog_ensure).performClick();
		assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.rl_main_phone).performClick();
		Dialog d = dialogWith(R.id.reason_edittext);
		((EditText) d.findViewById(R.id.reason_edittext)).setText("13900009999");
		d.findViewById(R.id.reason_dialog_ensure).performClick();
		// A number with no teacher gives a toast once the reply arrives. The number 13900000102
		// opens TeacherDetailActivity with teacherid 102 and flag 3.
		waitFor(() -> "没有找到该手机号对应的老师".equals(ShadowToast.getTextOfLatestToast()));
		main.findViewById(R.id.rl_main_phone).performClick();
		d = dialogWith(R.id.reason_edittext);
		((EditText) d.findViewById(R.id.reason_edittext)).setText("13900000102");
		d.findViewById(R.id.reason_dialog_ensure).performClick();
		Intent detail = started(main, TeacherDetailActivity.class);
		assertEquals("102", detail.getStringExtra("teacherid"));
		assertEquals(3, detail.getIntExtra("flag", 0));
	}

	@Test
	public void subjectGridOpensRefbooks() {
		MainActivity main = home(signIn());
		GridView grid = (GridView) main.findViewById(R.id.gv_subject);
		// The grid holds ten subjects. Cell 3 carries the label 物理 and the subject_icon_wuli
		// drawable, and clicking it passes the same label to RefbookActivity under the key
		// catagory.
		assertEquals(10, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(3, null, grid);
		assertEquals("物理", ((TextView) cell.findViewById(R.id.gridview_item)).getText().toString());
		assertEquals(R.drawable.subject_icon_wuli,
				shadowOf(((ImageView) cell.findViewById(R.id.iv_subject)).getDrawable()).getCreatedFromResId());
		grid.performItemClick(cell, 3, 3);
		assertEquals("物理", started(main, RefbookActivity.class).getStringExtra("catagory"));
	}

	@Test
	public void unreadBadgeAndMessageList() {
		MainActivity main = home(signIn());
		ImageView head = (ImageView) main.findViewById(R.id.rl_main_headimg);
		waitFor(() -> head.getDrawable() != null);// 圆形头像（失败时默认头像）
		View badge = main.findViewById(R.id.message_framelayout);
		// The badge becomes visible once the unread count arrives and shows 3. The message screen
		// built from the recorded intent then lists five entries, and row 0 shows a title and a
		// time string as given.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("3", ((TextView) main.findViewById(R.id.message_account)).getText().toString());
		main.findViewById(R.id.rl_main_msg).performClick();
		Activity msg = Robolectric.buildActivity(MessageActivity.class, started(main, MessageActivity.class)).setup().get();
		ListView list = (ListView) msg.findViewById(R.id.msg_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("老师已接单", ((TextView) row.findViewById(R.id.msg_title)).getText().toString());
		assertEquals("2026-12-15 10:00:00", ((TextView) row.findViewById(R.id.msg_time)).getText().toString());
	}

	@Test
	public void unpaidOrderReminderAndBalancePayment() {
		// The account 13800000002 has an unpaid order, so the home screen raises a one-button
		// reminder. Confirming it opens PayActivity for order 2001.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, signIn("13800000002", "123456")).setup();
		MainActivity main = controller.get();
		waitFor(() -> dialogWith(R.id.onebtn_dialog_ensure) != null);
		dialogWith(R.id.onebtn_dialog_ensure).findViewById(R.id.onebtn_dialog_ensure).performClick();
		Intent payIntent = started(main, PayActivity.class);
		assertEquals("2001", payIntent.getStringExtra("orderid"));
		Activity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
		TextView money = (TextView) pay.findViewById(R.id.pay_way_totalmoney);
		waitFor(() -> money.getText().length() > 0);
		// The total reads 80.00元. Confirming pays, and the pay screen finishes with RESULT_OK.
		assertEquals("80.00元", money.getText().toString());
		pay.findViewById(R.id.pay_way_ensure).performClick();
		waitFor(pay::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

		// back home, the drawer's wallet shows the balance the server holds after the payment
		controller.pause().resume();
		waitFor(() -> "20.00".equals(main.getSharedPreferences("localusers", 0).getString("balance", "")));
		main.findViewById(R.id.rl_main_head).performClick();
		main.findViewById(R.id.ll_leftmenu_wallet).performClick();
		Activity wallet = Robolectric.buildActivity(WalletActivity.class, started(main, WalletActivity.class)).setup().get();
		assertEquals("余额：20.00元    积分：30", ((TextView) wallet.findViewById(R.id.wallet_money)).getText().toString());
	}

	@Test
	public void shareHandsContentToShareSheet() {
		// ShareGiftActivity is built with no intent, after signIn() alone.
		signIn();
		Activity share = Robolectric.buildActivity(ShareGiftActivity.class).setup().get();
		TextView text = (TextView) share.findViewById(R.id.share_gift_code);
		waitFor(() -> text.getText().length() > 0);
		assertTrue(text.getText().toString().startsWith("邀请好友一起找家教"));
		share.findViewById(R.id.share_gift_to_other).performClick();
		// The share button starts a chooser. The intent inside it carries, as EXTRA_TEXT, text
		// that begins with the code text shown on screen.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(text.getText().toString()));
	}

	@Test
	public void backKeyAsksAndConfirmLeaves() {
		MainActivity main = home(signIn());
		// onKeyDown is called directly with a back key down event; it opens a confirm dialog whose
		// title asks whether to exit.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog d = dialogWith(R.id.tv_confirm);
		assertTrue(((TextView) d.findViewById(R.id.dialog_title)).getText().toString().startsWith("是否退出"));
		// confirming calls System.exit(0): a security manager turns it into an exception for this test only
		SecurityManager old = System.getSecurityManager();
		// checkPermission is overridden to allow everything, so installing this manager and later
		// restoring the old one are not refused; only checkExit throws.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		// The click must end in the exception carrying status 0, and fail is reached only if the
		// click returns normally. The old manager is put back in finally whatever happens.
		try {
			d.findViewById(R.id.tv_confirm).performClick();
			fail("System.exit was not called");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		// The activity had already called finish before the exit attempt.
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateCheckOffersNewVersion() {
		MainActivity main = home(signIn());
		// The dialog appears once the version check answers, and its title names version 1.1.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本 1.1".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// The positive button starts an ACTION_VIEW intent on the server's files/app.apk, leaving
		// the download to whatever handles that URL.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.address() + "files/app.apk", view.getDataString());
	}
}
