/*
 * Audio player strip with a seek bar and play/pause, replay and stop buttons, all routed to one
 * Player that initNetPlayer creates. Each control method checks for that Player and only logs when
 * it is absent. finish() releases it, so the next initNetPlayer starts fresh. Separately, an
 * outside ImageView given to setIvDisplayController toggles the strip between visible and
 * invisible and swaps its own icon to match.
 */
package com.example.beibeistudent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.example.beibeistudent.Player;
import com.example.beibeistudent.R;

/**
 * MP3 play widget
 * Usage: <br />
 * 1. Define play widget with DisplayController in your own layout.<br />
 * 2. call setIvDisplayController method<br />
 */
public class Playbox extends LinearLayout implements View.OnClickListener {
	private static final String LOG_TAG = Playbox.class.getSimpleName();
	private SeekBar progressBar;
	private ImageView ivPlayOrPause;
	private ImageView ivDisplayController;
	private Player mPlayer;
	private boolean isExpanded;

	public Playbox(Context context) {
		super(context);
		initViews(context);
	}

	public Playbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public Playbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		// Inflated without a parent and added below at match-parent width, so the layout's root
		// sits inside this LinearLayout.
		View view = LayoutInflater.from(context).inflate(R.layout.audio_play_box, null, false);
		
		progressBar = (SeekBar) view.findViewById(R.id.sb_audio_play_progress);
		ivPlayOrPause = (ImageView) view.findViewById(R.id.iv_audio_play_or_pause);
		ImageView ivReplay = (ImageView) view.findViewById(R.id.iv_audio_replay);
		ImageView ivStop = (ImageView) view.findViewById(R.id.iv_audio_stop);

		ivPlayOrPause.setOnClickListener(this);
		ivReplay.setOnClickListener(this);
		ivStop.setOnClickListener(this);

		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_audio_replay:
			replay();
			break;
		case R.id.iv_audio_play_or_pause:
			// The play/pause button calls pause() and ignores its result; what happens next is
			// decided inside Player.
			pause();
			break;
		case R.id.iv_audio_stop:
			stop();
			break;
		default:
			break;
		}
	}
	
	public Player getPlayer() {
		return mPlayer;
	}
	
	/**
	 * Initialize media player with remote url<br />
	 * @param url
	 */
	public void initNetPlayer(String url) {
		// The first call creates the Player bound to progressBar, starts playback and then hands
		// it the play/pause icon. Later calls reuse that Player and only switch the URL through
		// playUrl.
		if (mPlayer == null) {
			mPlayer = new Player(url, progressBar);
			play();
			mPlayer.setIvPlayControler(ivPlayOrPause);
		} else {
			mPlayer.playUrl(url);
		}
	}
	
	public void play() {
		if (mPlayer == null) {
			Log.e(LOG_TAG, "play------mPlayer is null");
		} else {
			mPlayer.play();
		}
	}
	
	public void replay() {
		if (mPlayer == null) {
			Log.e(LOG_TAG, "replay------mPlayer is null");
		} else {
			mPlayer.replay();
		}
	}
	
	/**
	 * 
	 * @return boolean-----------   true if it pause action was successful, false otherwise
	 */
	public boolean pause() {
		if (mPlayer == null) {
			Log.e(LOG_TAG, "pause------mPlayer is null");
			return false;
		} else {
			return mPlayer.pause();
		}
	}
	
	public void stop() {
		if (mPlayer == null) {
			Log.e(LOG_TAG, "stop------mPlayer is null");
		} else {
			mPlayer.stop();
		}
	}
	
	/**
	 * Does nothing before initNetPlayer has created a Player. Otherwise it stops playback, then
	 * releases the MediaPlayer and clears that field and the Player, so a later initNetPlayer
	 * makes a new one.
	 */
	public void finish() {
		if (mPlayer != null) {
			stop();
			mPlayer.mediaPlayer.release();
			mPlayer.mediaPlayer = null;
			mPlayer = null;
		}
	}
	
	/**
	 * Set the controller that shows or folds this widget<br />
	 * @param ivDisplayController
	 */
	public void setIvDisplayController(ImageView ivDisplayController) {
		this.ivDisplayController = ivDisplayController;
		ivDisplayController.setOnClickListener(controllerListener);
		// Resets the toggle state and folds the strip. fold does nothing if the strip is already
		// invisible or gone, so in that case the controller icon is not set.
		isExpanded = false;
		fold();
	}
	
	public void extend() {
		// Acts only on a change from invisible or gone, so repeated calls leave the controller
		// icon alone.
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			if (ivDisplayController != null) {
				ivDisplayController.setImageResource(R.drawable.player_fold);
			}
		}
	}
	
	public void fold() {
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.INVISIBLE);
			if (ivDisplayController != null) {
				ivDisplayController.setImageResource(R.drawable.player_extend);
			}
		}
	}
	
	
	private OnClickListener controllerListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// isExpanded is flipped only here and reset only in setIvDisplayController. Direct
			// calls to extend or fold leave it unchanged, so the next tap goes by this flag rather
			// than by the current visibility.
			isExpanded = !isExpanded;
			if (isExpanded) {
				extend();
			} else {
				fold();
			}
		}
	};
	
}
