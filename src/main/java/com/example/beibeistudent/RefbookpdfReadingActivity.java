/*
 * Shows a local PDF with a page counter and plays a matching local audio file through a Playbox.
 * onCreate reads both paths from the intent, substituting built-in paths when no PDF path is
 * given, and binds the views. displayPdf and playAudio then each check their path with
 * validatePath and show a toast instead of loading when the check fails. The PDF view reports page
 * changes to onPageChanged, which updates pageNumber and the counter. Tapping the PDF toggles a
 * full-screen mode that hides the player and the page info, and onDestroy releases the Playbox.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.view.Playbox;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.ScrollBar;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;

/**
 * <p>Title: RefbookpdfReadingActivity.java</p>
 * <p>Description:referencebook中关于pdf的浏览和播放音乐功能</p>
 */
public class RefbookpdfReadingActivity extends Activity implements OnPageChangeListener,View.OnClickListener {

    /**
     * Tag for the path-validation log lines.
     */
    private static final String LOG_TAG =  RefbookpdfReadingActivity.class.getSimpleName();

    private String pdfPath;// pdf路径
    private String audioPath;// 音乐路径

    /**
     * Page passed to defaultPage when loading. It tracks the last page reported by onPageChanged,
     * so a later load resumes there unless isFirstPage forces page 1.
     */
    private int pageNumber;
    private PDFView mPDFView;
    private RelativeLayout titlebar;// 文档标头
    private LinearLayout llPageInfo;// 文档页数信息
    private TextView tvCurrentPageNum;// 当前页
    private TextView tvPageCount;// 总页数
    private LinearLayout llExtra;// 独立播放器
    private Playbox mPlaybox;// 独立播放器
    private ImageView ivExtendFold;
    /**
     * Flipped by each tap on the PDF; false means the player and page info are visible.
     */
    private boolean isFullScreen;
    private ImageView ivBack;// 返回初始界面

    /**
     * Only ivBack registers this activity as its click listener, so any click that arrives here
     * closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refbook_pdf_reading);
        pageNumber = 1;// 默认从第一页开始
        isFullScreen = false;
        initData();
        initViews();
        displayPdf(pdfPath, false);// 加载pdf
        playAudio(audioPath);// 加载音乐
    }

    /**
     * Returns true only when path is non-empty and names an existing file. For example, null gives
     * false and logs "Path is null", and a missing file gives false and logs "Path does not
     * exist". fileType only labels the log line.
     */
    private boolean validatePath(String path, String fileType) {
        boolean state = false;
        if (TextUtils.isEmpty(path)) {
            Log.e(LOG_TAG, fileType + "\tPath is null");
        } else {
            File file = new File(path);
            if (file.exists()) {
                state = true;
            } else {
                Log.e(LOG_TAG, fileType + "\tPath does not exist");
            }
        }
        return state;
    }

    // 初始化数据
    private void initData() {
        Intent intent = getIntent();
        pdfPath = intent.getStringExtra("pdfPath");
        audioPath = intent.getStringExtra("audioPath");
        // Both defaults are applied together, so a passed audio path is also replaced whenever
        // pdfPath is empty.
        if (TextUtils.isEmpty(pdfPath)) {
            audioPath = "/storage/emulated/0/com.example.beibeistudent/download/audio/Story of My Life.mp3";
            pdfPath = "/storage/emulated/0/com.example.beibeistudent/download/pdf/test.pdf";
        }
    }

    // 初始化视图
    private void initViews() {
        mPDFView = (PDFView) findViewById(R.id.pdfView);
        titlebar = (RelativeLayout) findViewById(R.id.titlebar);
        llPageInfo = (LinearLayout) findViewById(R.id.ll_page_num);
        tvCurrentPageNum = (TextView) findViewById(R.id.tv_current_page_num);
        tvPageCount = (TextView) findViewById(R.id.tv_page_count);
        mPlaybox = (Playbox) findViewById(R.id.playbox);
        ivBack = (ImageView) findViewById(R.id.iv_refbook_leftarrow);
        ivExtendFold = (ImageView) findViewById(R.id.iv_extend_or_fold);
        llExtra = (LinearLayout) findViewById(R.id.ll_extra);

        ivBack.setOnClickListener(this);

        // Hands the expand/fold icon to the Playbox so it can drive it.
        mPlaybox.setIvDisplayController(ivExtendFold);
        ScrollBar scrollBar=(ScrollBar)findViewById(R.id.scrollBar);
        mPDFView.setClickable(true);
        mPDFView.setScrollBar(scrollBar);
        // The view is made clickable so that taps reach pdfClickListener and toggle full screen.
        mPDFView.setOnClickListener(pdfClickListener);
    }

    // 播放音乐
    private void playAudio(final String audio) {
        boolean audioState = validatePath(audio, "音频");
        if (!audioState) {
            Toast.makeText(this, "音频文件加载失败", Toast.LENGTH_SHORT).show();
        } else {
            // Reached only after validatePath has confirmed that the file exists.
            mPlaybox.initNetPlayer(audio);// 初始化http服务器在线播放
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlaybox.pause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!mPlaybox.pause()) {
            mPlaybox.pause();// 关闭音乐
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlaybox.finish();// 清空音乐
    }

    // 显示pdf文件
    private void displayPdf(String pdfPath, boolean isFirstPage) {
        boolean pdfState = validatePath(pdfPath, "pdf");
        if (!pdfState) {
            Toast.makeText(this, "pdf文件加载失败", Toast.LENGTH_SHORT).show();
        } else {
            if (isFirstPage)
                pageNumber = 1;// 设置从第一页开始显示
            // Opens at pageNumber and registers this activity for page changes and
            // pdfErrorListener for load failures.
            mPDFView.fromFile(new File(pdfPath))
                    .defaultPage(pageNumber)
                    .onPageChange(this)
                    .showMinimap(true)
                    .onError(pdfErrorListener)
                    .load();
        }
    }

    // 因为onPageChange(this)实现了此监听事件
    @Override
    public void onPageChanged(int page, int pageCount) {
        // Remembered so that a later displayPdf call with isFirstPage false reopens on this page.
        pageNumber = page;
        setPageInfo(page, pageCount);
    }

    // 显示当前页和总页数
    private void setPageInfo(int page, int pageCount) {
        tvCurrentPageNum.setText(page + "");
        tvPageCount.setText(pageCount + "");
    }

    private View.OnClickListener pdfClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap flips the mode: the first tap hides the player and the page info, and the
            // second shows them again.
            isFullScreen = !isFullScreen;
            displayFullScreen(isFullScreen);
        }
    };

    /**
     * 全屏时隐藏播放器和页数信息
     */
    private void displayFullScreen(boolean displayFullScreen) {
        if (displayFullScreen) {
            llExtra.setVisibility(View.GONE);
            llPageInfo.setVisibility(View.GONE);
        } else {
            llExtra.setVisibility(View.VISIBLE);
            llPageInfo.setVisibility(View.VISIBLE);
        }
    }

    private OnErrorListener pdfErrorListener = new OnErrorListener() {

        @Override
        public void onError(Throwable t) {
            // Shows the wrapped cause when the throwable has one, otherwise the throwable itself.
            Toast.makeText(RefbookpdfReadingActivity.this, "程序出现异常：" + (t.getCause() != null ? t.getCause() : t).toString(), Toast.LENGTH_SHORT)
                    .show();
        }
    };
}
