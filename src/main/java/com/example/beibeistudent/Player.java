/*
 * Streams one audio address through a single MediaPlayer and keeps a SeekBar and an optional
 * play/pause ImageView in step with it. Preparation is always asynchronous: playUrl resets the
 * player and starts prepareAsync, and onPrepared then starts playback if startWhenPrepared is
 * still set. The three flags prepared, preparing and startWhenPrepared are shared by every public
 * method and decide whether a call acts on the player directly or only changes what happens once
 * preparation ends. While playing, a Runnable on the main-thread Handler reschedules itself every
 * second to move the SeekBar. Each state change ends in showState, which picks the icon from
 * isPlaying.
 */
package com.example.beibeistudent;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * 网络音频播放器：播放一个地址的音频，进度条跟随播放进度（拖动进度条可跳转），
 * 播放/暂停按钮在播放时显示暂停图标，其余时候显示播放图标。
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private static final String LOG_TAG = Player.class.getSimpleName();
	/**
	 * Created once in the constructor and reused; every new address goes through reset() in
	 * playUrl.
	 */
	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private ImageView ivPlayControler;
	private String url;
	private boolean prepared;// 准备好后才能start/pause/seekTo
	private boolean preparing, startWhenPrepared;// 准备中时暂停/继续只改变准备好后是否播放
	private Handler handler = new Handler();

	// 每秒按播放位置更新进度条
	private Runnable updateProgress = new Runnable() {

		@Override
		public void run() {
			if (isPlaying()) {
				skbProgress.setProgress((int) ((long) skbProgress.getMax()
						* mediaPlayer.getCurrentPosition() / Math.max(1, mediaPlayer.getDuration())));
				handler.postDelayed(this, 1000);
			}
		}
	};

	public Player(String url, SeekBar skbProgress) {
		this.url = url;
		this.skbProgress = skbProgress;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		skbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Drags made before preparation are ignored, and the bar is reset to 0 once
				// playback starts. Example: duration 120000 ms, bar at 25 of 100 gives a seek to
				// 30000 ms.
				if (prepared) {
					mediaPlayer.seekTo((int) ((long) mediaPlayer.getDuration() * seekBar.getProgress() / seekBar.getMax()));
				}
			}
		});
	}

	public void setIvPlayControler(ImageView ivPlayControler) {
		this.ivPlayControler = ivPlayControler;
		showState();
	}

	/**
	 * Without preparation this goes through playUrl, which prepares the current url and starts it
	 * from onPrepared.
	 */
	public void play() {
		if (prepared) {
			mediaPlayer.start();
			startProgress();
		} else {
			playUrl(url);
		}
	}

	public void replay() {
		if (prepared) {
			mediaPlayer.seekTo(0);
			play();
		} else {
			playUrl(url);
		}
	}

	/**
	 * 播放时暂停，暂停时继续播放
	 * @return true 表示这次暂停了
	 */
	public boolean pause() {
		if (isPlaying()) {
			mediaPlayer.pause();
			handler.removeCallbacks(updateProgress);
			showState();
			return true;
		}
		if (preparing) {
			startWhenPrepared = !startWhenPrepared;
			return !startWhenPrepared;
		}
		play();
		return false;
	}

	public void stop() {
		handler.removeCallbacks(updateProgress);
		if (prepared) {
			mediaPlayer.stop();
			// Clearing prepared sends the next play() through playUrl, which resets and prepares
			// again.
			prepared = false;// stop后要重新准备才能播放
		}
		skbProgress.setProgress(0);
		showState();
	}

	/** 换一个地址，准备好后开始播放 */
	public void playUrl(String url) {
		this.url = url;
		prepared = false;
		preparing = true;
		startWhenPrepared = true;
		handler.removeCallbacks(updateProgress);
		skbProgress.setProgress(0);
		try {
			// reset() returns the player to its idle state, so a new data source can be set
			// whatever state the last address left it in. If setting up fails, the error is only
			// logged and prepared stays false.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(LOG_TAG, "playUrl------" + url, e);
		}
		showState();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Clears preparing first, so pause() acts on the player again and no longer on the start
		// flag.
		prepared = true;
		preparing = false;
		if (startWhenPrepared) {
			play();
		} else {
			showState();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(updateProgress);
		showState();
	}

	private boolean isPlaying() {
		// Checks prepared before asking the MediaPlayer, so the player is only queried after
		// preparation has finished.
		return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
	}

	private void startProgress() {
		// Removing before posting keeps only one update loop running when play() is called
		// repeatedly.
		handler.removeCallbacks(updateProgress);
		handler.post(updateProgress);
		showState();
	}

	private void showState() {
		// The icon view is optional and stays null until setIvPlayControler is called.
		if (ivPlayControler != null) {
			ivPlayControler.setImageResource(isPlaying() ? R.drawable.audio_pause : R.drawable.audio_play);
		}
	}
}
