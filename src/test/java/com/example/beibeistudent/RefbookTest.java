/*
 * Drives the reference-book screens against the StubServer from ServerTestBase: the book list, a
 * book's detail and its three tabs, the chapter reader, and the download-then-read flow. The
 * private helpers chain: books() builds on signIn(), detail(row) on books(), and chapter(row) on
 * detail(0), so every test starts with a full sign-in. Each step takes the Intent the previous
 * screen queued through started() and builds the next activity from it. The app loads data on
 * background threads and posts results to the main looper, so each check waits with waitFor().
 * Server state is reset before each test, so edits to server.state() last for one test only.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.view.FlowLayout;
import com.example.beibeistudent.view.Playbox;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Reference books, from the home screen's subject grid on. */
public class RefbookTest extends ServerTestBase {

	/** The host's part: a mounted external storage and a one-minute clip behind every audio address or file. */
	@Before
	public void hostAudioAndStorage() {
		// Marked mounted so the app sees usable external storage; the download tests expect their
		// files under Environment.getExternalStorageDirectory().
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ShadowMediaPlayer needs media info for a data source before it can prepare it. This
		// provider answers every source, whether a network address or a downloaded file, with a
		// 60000 ms duration and a 0 ms preparation delay. That lets the players start and their
		// seek bars move.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/**
	 * The wait only peeks, and the Intent is then popped once, so a later call sees the next
	 * queued start. The assert makes a wrong screen fail here rather than in a later cast or
	 * lookup.
	 */
	private static Intent started(Activity a, Class<?> screen) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only the latest toast is compared, so a toast with the same text still standing from an
	 * earlier step satisfies the wait at once.
	 */
	private static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Signed in, the home screen's "英语" cell opens the book list. */
	private static RefbookActivity books() {
		// setup() runs create, start and resume, so the subject grid is populated before it is
		// clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gv_subject);
		// Position 0 of gv_subject is the cell that opens the English book list. The clicked view
		// is built fresh from the adapter, since performItemClick only needs a view for that
		// position.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		return Robolectric.buildActivity(RefbookActivity.class, started(main, RefbookActivity.class)).setup().get();
	}

	/** The book in row `row` of the English list, opened. */
	private static ActivityController<RefbookDetailActivity> detail(int row) {
		RefbookActivity list = books();
		ListView lv = (ListView) list.findViewById(R.id.lv_refbook);
		// The adapter stays null until the book list reply has been handled, so this wait comes
		// before any row is read.
		waitFor(() -> lv.getAdapter() != null);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		return Robolectric.buildActivity(RefbookDetailActivity.class, started(list, RefbookDetailActivity.class)).setup();
	}

	/** Book 1001's catalogue on tab 2, its row `row` tapped. */
	private static Intent chapter(int row) {
		// Row 0 is book 1001, as catalogueOpensChapterReader checks.
		RefbookDetailActivity book = detail(0).get();
		book.findViewById(R.id.tv_tab_category).performClick();
		// The catalogue tab must move the pager to index 1, its second page, before that page's
		// list is looked up.
		assertEquals(1, ((ViewPager) book.findViewById(R.id.vp_opts_refbook_detail)).getCurrentItem());
		ListView lv = (ListView) book.findViewById(R.id.lv_catagory);
		// Book 1001 has three chapters, and waiting for exactly 3 keeps a half-filled adapter from
		// being clicked.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		return started(book, RefbookChapterDisplayActivity.class);
	}

	/** A finger put down on the pager and lifted dx pixels to the side. */
	private static void swipe(View pager, int dx) {
		// Both events share one down time, and the up event comes 100 ms later at x = 160 + dx.
		// With no MOVE events in between, a positive dx moves the finger right, which the chapter
		// test uses to reach earlier pages, and a negative dx moves it left.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160 + dx, 100, 0));
	}

	/** The download dialog shown after `before`. */
	private static Dialog downloadDialog(Dialog before) {
		// The wait needs a dialog that is not before, so the loading dialog or an earlier download
		// dialog cannot match. It must not be null on the first poll, and its layout must hold
		// tv_msg.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static void assertPlays(String audio, Playbox box) {
		// DataSource.toDataSource builds the same key ShadowMediaPlayer records in setDataSource,
		// so an address and a file path are both compared as plain strings.
		assertEquals(DataSource.toDataSource(audio), shadowOf(box.getPlayer().mediaPlayer).getDataSource());
	}

	/** Comment 4 (list row 4), drawn anew, shows the like state and count. */
	private static void assertLike(ListView lv, boolean liked, String count) {
		// A null convertView makes the adapter build the row again from its data. This checks the
		// stored like state, not what an earlier click changed on an old view. Position 0 is the
		// list header, so position 4 is the fourth comment.
		View row = lv.getAdapter().getView(4, null, lv);
		// getCreatedFromResId tells which of the two like icons the drawable came from.
		assertEquals(liked ? R.drawable.ic_has_liked : R.drawable.ic_has_not_liked,
				shadowOf(((ImageView) row.findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId());
		assertEquals(count, ((TextView) row.findViewById(R.id.tv_like_num)).getText().toString());
	}

	@Test
	public void bookListOpensDetail() {
		RefbookActivity list = books();
		ListView lv = (ListView) list.findViewById(R.id.lv_refbook);
		waitFor(() -> lv.getAdapter() != null);
		// The seeded server holds two English books.
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("新概念英语 第一册", ((TextView) row.findViewById(R.id.refbook_name)).getText().toString());
		assertEquals("1280人在读", ((TextView) row.findViewById(R.id.refbook_studying_status)).getText().toString());
		assertEquals("词汇,语法,听力", ((TextView) row.findViewById(R.id.tag)).getText().toString());
		// Row 1 is book 1002, and its Intent must carry the signed-in user's id and account as
		// strings next to the book id.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent detail = started(list, RefbookDetailActivity.class);
		assertEquals("1002", detail.getStringExtra("bookId"));
		assertEquals("1", detail.getStringExtra("userid"));
		assertEquals("13800000001", detail.getStringExtra("account"));

		// a reply that is no envelope closes the loading dialog and says so
		answerGarbage();
		// answerGarbage points the app at a file address, so the list opened again with the same
		// extras gets a body it cannot parse.
		Robolectric.buildActivity(RefbookActivity.class, list.getIntent()).setup();
		waitForToast("亲，服务器好像不给力，请稍等");
		// The latest dialog is the list's loading dialog, and it must be dismissed even though
		// parsing failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void detailShowsIntroTagsAndCover() {
		RefbookDetailActivity book = detail(0).get();
		// The intro fills in when the detail reply arrives, so waiting on it means the other text
		// fields below are set too.
		waitFor(() -> text(book, R.id.tv_course_intro).length() > 0);
		assertEquals("初一 英语", text(book, R.id.tv_refbook_detail_grade));
		assertEquals("课程学时: 32 学时", text(book, R.id.tv_course_length));
		assertEquals("编者：王建国，英语教研组长，从教二十年。", text(book, R.id.tv_author_intro));
		FlowLayout tags = (FlowLayout) book.findViewById(R.id.fl_tags);
		// There is one TextView per tag from the book's comma-separated tag list, in order, so
		// child 2 is the third tag.
		assertEquals(3, tags.getChildCount());
		assertEquals("听力", ((TextView) tags.getChildAt(2)).getText().toString());
		ImageView cover = (ImageView) book.findViewById(R.id.iv_cover_of_refbook);
		waitFor(() -> cover.getDrawable() != null);
		ViewPager pages = (ViewPager) book.findViewById(R.id.vp_opts_refbook_detail);
		pages.setCurrentItem(2);// 滑到第三页，页签跟着走
		// The pager was moved by code rather than by a tab click, so this checks that the
		// page-change listener recolours the tabs: the selected tab turns 0xFFF39800 and the
		// others 0xFF000000.
		assertEquals(0xFFF39800, ((TextView) book.findViewById(R.id.tv_tab_comment)).getCurrentTextColor());
		assertEquals(0xFF000000, ((TextView) book.findViewById(R.id.tv_tab_detail)).getCurrentTextColor());
	}

	@Test
	public void catalogueOpensChapterReader() {
		Intent reader = chapter(1);
		// Row 1 of the catalogue opens at page 3, so each row carries its own start page; every
		// extra here is a string.
		assertEquals("1001", reader.getStringExtra("bookId"));
		assertEquals("3", reader.getStringExtra("pageNum"));
		assertEquals("1", reader.getStringExtra("userId"));
	}

	@Test
	public void commentsPageLikeAndWrite() {
		ActivityController<RefbookDetailActivity> controller = detail(0);
		RefbookDetailActivity book = controller.get();
		// Opening the comment tab triggers the first load of ratings and comments.
		book.findViewById(R.id.tv_tab_comment).performClick();
		idle(2100);// 首次加载和 onResume 的刷新都已发出
		waitFor(() -> "7人评价".equals(text(book, R.id.tv_rating_num)));
		assertEquals("4.1", text(book, R.id.tv_rating));
		ListView lv = (ListView) book.findViewById(R.id.lv_comments);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3 + 2);// 加上头和脚
		// The XListView footer loads the next page of three comments.
		book.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 6 + 2);

		View row = lv.getAdapter().getView(4, null, lv);// 第2页的评论4：无人点赞
		ImageView like = (ImageView) row.findViewById(R.id.iv_like);
		// The icon and the count change on the tapped row at once, before the server answers; the
		// toast confirms the reply.
		like.performClick();
		assertEquals(R.drawable.ic_has_liked, shadowOf(like.getDrawable()).getCreatedFromResId());
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_like_num)).getText().toString());
		waitForToast("点赞成功");
		assertLike(lv, true, "1");// 重绘的行记得这次点赞
		// 服务器无应答时取消被退回，重绘的行也退回
		CustomerHttpClient.setServer(server.address() + "files/none");
		lv.getAdapter().getView(4, null, lv).findViewById(R.id.iv_like).performClick();
		waitForToast("亲，服务器好像不给力，请稍等");
		assertLike(lv, true, "1");
		// With the normal address back, the same comment is unliked for real and its redrawn row
		// shows 0.
		CustomerHttpClient.setServer(server.address());
		lv.getAdapter().getView(4, null, lv).findViewById(R.id.iv_like).performClick();
		waitForToast("已取消点赞");
		assertLike(lv, false, "0");

		book.findViewById(R.id.ll_write_comment).performClick();
		Activity write = Robolectric.buildActivity(RefbookMyCommentActivity.class,
				started(book, RefbookMyCommentActivity.class)).setup().get();
		((RatingBar) write.findViewById(R.id.MyLargeRatingBar)).setRating(4);
		// setRating fires the listener that writes the grade label with one decimal.
		assertEquals("评分:4.0", text(write, R.id.mycomment_grade));
		((TextView) write.findViewById(R.id.mycomment_content)).setText("图文并茂");
		// The submit button sends the rating and text, then finishes the screen once the success
		// toast shows.
		write.findViewById(R.id.mycomment_comimt).performClick();
		waitForToast("评论成功");
		assertTrue(write.isFinishing());
		controller.pause().resume();// 回到详情页，评论页刷新
		waitFor(() -> "8人评价".equals(text(book, R.id.tv_rating_num)));
		// Position 1, right after the header, holds the new comment, so the refreshed list puts
		// the newest comment first.
		View mine = lv.getAdapter().getView(1, null, lv);
		assertEquals("图文并茂", ((TextView) mine.findViewById(R.id.tv_comment_content)).getText().toString());
	}

	@Test
	public void chapterReaderTurnsPagesWithAudio() {
		// Audio addresses in the chapter data point at the server's files/ path.
		String files = server.address() + "files/";
		RefbookChapterDisplayActivity reader = Robolectric.buildActivity(RefbookChapterDisplayActivity.class,
				chapter(1)).setup().get();
		ViewPager pager = (ViewPager) reader.findViewById(R.id.vp_chapters);
		Playbox box = (Playbox) reader.findViewById(R.id.playbox);
		// The pager and the player both fill asynchronously, and the first page's audio is
		// audio1.wav.
		waitFor(() -> pager.getAdapter().getCount() == 3 && box.getPlayer() != null);// 第3、4、5页
		assertPlays(files + "audio1.wav", box);
		ImageView playPause = (ImageView) box.findViewById(R.id.iv_audio_play_or_pause);
		// Playback starts on its own, which shows as the pause icon and a moving seek bar. It
		// needs the media info from @Before and a main looper whose clock advances.
		waitFor(() -> shadowOf(playPause.getDrawable()).getCreatedFromResId() == R.drawable.audio_pause);
		SeekBar progress = (SeekBar) box.findViewById(R.id.sb_audio_play_progress);
		waitFor(() -> progress.getProgress() > 0);
		// Tapping pauses playback and swaps to the play icon at once.
		playPause.performClick();
		assertEquals(R.drawable.audio_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());

		swipe(pager, 200);// 第一页再往前：第2页
		// A swipe before the first loaded page fetches the page before it and inserts it in front,
		// so the count goes from 3 to 4 and the player switches to that page's audio2.wav.
		waitFor(() -> pager.getAdapter().getCount() == 4);
		assertPlays(files + "audio2.wav", box);
		swipe(pager, 200);
		waitFor(() -> pager.getAdapter().getCount() == 5);
		// Pages 1 to 5 are now loaded, so this swipe has nothing before page 1 and only shows a
		// toast.
		swipe(pager, 200);
		waitForToast("已经到头了");
		pager.setCurrentItem(4);// 第5页，最后一页再往后：第6页
		swipe(pager, -200);
		// The appended page 6 becomes the current item at index 5 and plays audio2.wav as well.
		waitFor(() -> pager.getAdapter().getCount() == 6 && pager.getCurrentItem() == 5);
		assertPlays(files + "audio2.wav", box);
		swipe(pager, -200);
		// Past the last page, only a toast shows.
		waitForToast("已经是最后一页了");
	}

	@Test
	public void downloadSkipsAnEmptyAddressAndItsBarsStartEmpty() throws Exception {
		// server.state() is the live state the server answers from, so editing the first book
		// changes the next detail reply.
		JSONObject book = server.state().getJSONArray("books").getJSONObject(0);
		book.put("pdf", "");// 只有音频：下完音频就打开阅读器
		RefbookDetailActivity detail = detail(0).get();
		waitFor(() -> text(detail, R.id.tv_course_intro).length() > 0);
		detail.findViewById(R.id.btn_read_refbook).performClick();
		Dialog dialog = downloadDialog(null);
		// With an empty PDF address, the dialog hides its PDF line.
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_pdfinfo).getVisibility());
		dialog.findViewById(R.id.btn_confirm).performClick();
		Intent read = started(detail, RefbookpdfReadingActivity.class);
		// The reader gets no pdfPath extra, only the downloaded audio file with content.
		assertNull(read.getStringExtra("pdfPath"));
		assertTrue(new File(read.getStringExtra("audioPath")).length() > 0);

		book.put("pdf", "none.pdf");// 服务器上没有的文件：进度条不会一开始就满
		detail.findViewById(R.id.btn_read_refbook).performClick();
		Dialog again = downloadDialog(dialog);
		again.findViewById(R.id.btn_confirm).performClick();
		// Half a second after confirming, the PDF bar still reads 0 for a file that cannot be
		// fetched.
		idle(500);
		assertEquals(0, ((ProgressBar) again.findViewById(R.id.pb_pdf_downloading)).getProgress());
	}

	@Test
	public void downloadBookThenReadPdf() {
		RefbookDetailActivity book = detail(0).get();
		waitFor(() -> text(book, R.id.tv_course_intro).length() > 0);
		book.findViewById(R.id.btn_read_refbook).performClick();
		Dialog dialog = downloadDialog(null);
		// The dialog names both files by their file names.
		assertEquals("book1001.pdf", ((TextView) dialog.findViewById(R.id.tv_pdfinfo)).getText().toString());
		assertEquals("book1001.wav", ((TextView) dialog.findViewById(R.id.tv_audioinfo)).getText().toString());
		dialog.findViewById(R.id.btn_confirm).performClick();
		Intent read = started(book, RefbookpdfReadingActivity.class);
		// The download dialog closes once the reader has been started.
		waitFor(() -> !dialog.isShowing());
		File pdf = new File(read.getStringExtra("pdfPath"));
		// Downloads land under the external storage directory, in a folder named after the
		// package, in download/pdf.
		assertEquals(new File(Environment.getExternalStorageDirectory(),
				"com.example.beibeistudent/download/pdf/book1001.pdf"), pdf);
		assertTrue(pdf.length() > 0 && new File(read.getStringExtra("audioPath")).length() > 0);

		book.findViewById(R.id.btn_read_refbook).performClick();// 再读：文件已缓存，不再下载
		Dialog again = downloadDialog(dialog);
		assertEquals("教材的pdf文件已缓存在本地", ((TextView) again.findViewById(R.id.tv_pdfinfo)).getText().toString());
		again.findViewById(R.id.btn_confirm).performClick();
		// When the file is cached, the same path is passed on unchanged.
		assertEquals(pdf.getPath(), started(book, RefbookpdfReadingActivity.class).getStringExtra("pdfPath"));

		// The reader is built from the first Intent; both Intents name the same file.
		ActivityController<RefbookpdfReadingActivity> open = Robolectric.buildActivity(RefbookpdfReadingActivity.class, read).setup();
		Activity reader = open.get();
		// The page count fills in once the PDF has loaded. The served PDF has three pages and
		// opens at page 1.
		waitFor(() -> text(reader, R.id.tv_page_count).length() > 0);
		assertEquals("1", text(reader, R.id.tv_current_page_num));
		assertEquals("3", text(reader, R.id.tv_page_count));
		Playbox box = (Playbox) reader.findViewById(R.id.playbox);
		assertPlays(read.getStringExtra("audioPath"), box);
		// The audio box starts hidden, and the extend/fold button shows it.
		assertEquals(View.INVISIBLE, box.getVisibility());
		reader.findViewById(R.id.iv_extend_or_fold).performClick();
		assertEquals(View.VISIBLE, box.getVisibility());
		// Each tap on the PDF view hides or shows the extra controls and the page-number bar
		// together.
		reader.findViewById(R.id.pdfView).performClick();
		assertEquals(View.GONE, reader.findViewById(R.id.ll_extra).getVisibility());
		assertEquals(View.GONE, reader.findViewById(R.id.ll_page_num).getVisibility());
		reader.findViewById(R.id.pdfView).performClick();
		assertEquals(View.VISIBLE, reader.findViewById(R.id.ll_extra).getVisibility());
		box.findViewById(R.id.iv_audio_stop).performClick();// 停止后离开：音频不会自己响起来
		open.pause();
		// The idle lets anything posted after pause run before the player is checked.
		idle(200);
		assertFalse(box.getPlayer().mediaPlayer.isPlaying());

		assertTrue(pdf.delete());// 文件没了：读不了
		Robolectric.buildActivity(RefbookpdfReadingActivity.class, read).setup();
		// The toast is read right after setup, with no wait, so the failed load is reported during
		// create, start or resume.
		assertEquals("pdf文件加载失败", ShadowToast.getTextOfLatestToast());

		RefbookDetailActivity noFiles = detail(1).get();// 1002 没有 pdf 和音频
		noFiles.findViewById(R.id.btn_read_refbook).performClick();
		// Passing again makes the wait skip the earlier download dialog and find the one that says
		// no material is available.
		assertEquals("没有可获得的教材", ((TextView) downloadDialog(again).findViewById(R.id.tv_msg)).getText().toString());
	}
}
