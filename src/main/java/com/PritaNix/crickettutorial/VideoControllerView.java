/*
 * A control bar that adds itself to an anchor ViewGroup when shown and removes itself when hidden.
 * Callers set the player with setMediaPlayer and the anchor with setAnchorView; until an anchor is
 * set, show does nothing. Button and seek-bar events call the player and then refresh the bar at
 * once. A Runnable on a main-thread Handler also refreshes the bar every second for as long as
 * mShowing is true. The seek bar works on a scale of 0 to 1000 rather than milliseconds, so
 * positions are converted both ways through the duration.
 */
package com.PritaNix.crickettutorial;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * A bar over the bottom of its anchor with play/pause, a seek bar with position and buffer, the
 * elapsed and total time, and a full-screen button. Every control drives the player through
 * MediaPlayerControl.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * This is the player side that the bar calls. Positions and durations are in milliseconds,
     * which stringForTime formats. getBufferPercentage is scaled by 10 onto the 1000-step bar.
     */
    public interface MediaPlayerControl {
        void start();
        void pause();
        int getDuration();
        int getCurrentPosition();
        void seekTo(int pos);
        boolean isPlaying();
        int getBufferPercentage();
        boolean isFullScreen();
        void toggleFullScreen();
    }

    private MediaPlayerControl mPlayer;
    private ViewGroup mAnchor;
    /**
     * This is true only while this view is added to mAnchor. show, hide and the refresh loop all
     * check it.
     */
    private boolean mShowing;
    private ImageButton mPauseButton;
    private Button mFullscreenButton;
    private SeekBar mProgress;
    private TextView mCurrentTime, mEndTime;
    private Handler mHandler = new Handler();

    // While the bar shows, its position and times follow the player once a second.
    private Runnable mShowProgress = new Runnable() {
        public void run() {
            updateProgress();
            // Once hide clears mShowing and removes the callback, the loop stops rescheduling
            // itself.
            if (mShowing) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.media_controller, this);
        mPauseButton = (ImageButton) findViewById(R.id.pause);
        mFullscreenButton = (Button) findViewById(R.id.fullscreen);
        mProgress = (SeekBar) findViewById(R.id.mediacontroller_progress);
        mCurrentTime = (TextView) findViewById(R.id.time_current);
        mEndTime = (TextView) findViewById(R.id.time);
        // A range of 0 to 1000 keeps a position to a tenth of a percent whatever the duration.
        mProgress.setMax(1000);
        mPauseButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The buttons need setMediaPlayer to have been called first, since mPlayer is used
                // here without a check.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                updateProgress();
            }
        });
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mPlayer.toggleFullScreen();
                updateProgress();
            }
        });
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser leaves out the setProgress calls made by updateProgress. Without it,
                // every refresh would also seek the player.
                if (fromUser && mPlayer != null) {
                    // The bar is mapped back to milliseconds in long arithmetic: with a duration
                    // of 60000 and progress 500, 60000 * 500 / 1000 = 30000.
                    mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / 1000));
                    updateProgress();
                }
            }
            public void onStartTrackingTouch(SeekBar bar) {
            }
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updateProgress();
    }

    public void setAnchorView(ViewGroup view) {
        // The bar is removed from its old anchor first, so it is not left attached to a view it no
        // longer tracks.
        if (mShowing) {
            hide();
        }
        mAnchor = view;
    }

    public void show() {
        // This does nothing without an anchor or when the bar already shows, so repeated calls add
        // the view once and post a single refresh loop.
        if (!mShowing && mAnchor != null) {
            // Full width, wrapped height and bottom gravity lay the bar across the bottom edge of
            // the anchor.
            mAnchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            mShowing = true;
            mHandler.post(mShowProgress);
        }
    }

    public void hide() {
        if (mShowing) {
            mAnchor.removeView(this);
            mShowing = false;
            // Removing the pending callback stops the loop now rather than after its next run.
            mHandler.removeCallbacks(mShowProgress);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mPauseButton.setEnabled(enabled);
        mProgress.setEnabled(enabled);
        mFullscreenButton.setEnabled(enabled);
    }

    private void updateProgress() {
        if (mPlayer == null) {
            return;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // When the duration is unknown or zero, the bar position is skipped to avoid dividing by
        // zero, but the times are still written.
        if (duration > 0) {
            // For position 15000 of 60000, 1000 * 15000 / 60000 = 250.
            mProgress.setProgress((int) (1000L * position / duration));
        }
        // The buffer percentage is scaled onto the 1000-step bar: 40 becomes 400.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mCurrentTime.setText(stringForTime(position));
        mEndTime.setText(stringForTime(duration));
        mPauseButton.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mFullscreenButton.setText(mPlayer.isFullScreen() ? R.string.exit_full_screen : R.string.full_screen);
    }

    private String stringForTime(int millis) {
        // 3725000 ms is 3725 s, which has a whole hour, so it shows 1:02:05; 125000 ms shows
        // 02:05.
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            // Locale.US keeps the digits the same whatever the device's locale.
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
