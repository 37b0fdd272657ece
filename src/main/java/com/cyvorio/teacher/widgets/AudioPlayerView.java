/*
 * Shows playback controls for a shared audio player: a play/pause image, a seek bar with elapsed
 * and total time, and a close button. Child views are bound in onFinishInflate, and the player is
 * fetched from the application context the first time the view becomes visible. While visible, the
 * view registers its PlayerListener so progress and state callbacks drive the bar, labels and
 * icon; hiding or detaching unregisters it. Clicks and drags go back to the same player, using the
 * last status code and URL the listener stored.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsabex.framework.audio.bean.AudioStatus;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.TimeUtils;
import com.cyvorio.teacher.modules.homework.correct2.AudioPlayer;
import com.cyvorio.teacher.modules.homework.correct2.PlayerListener;

/**
 * audio播放器界面
 */
public class AudioPlayerView extends LinearLayout implements View.OnClickListener {

    /**
     * 播放/暂停按钮
     */
    private ImageView statusImage;
    /**
     * 进度条
     */
    private SeekBar progressBar;
    /**
     * 当前播放进度txt
     */
    private TextView progressText;
    /**
     * 时长txt
     */
    private TextView durationText;
    /**
     * 关闭按钮
     */
    private ImageView closeButton;
    /**
     * 进度是否处于改变中
     */
    private boolean seekPending;
    /**
     * Fetched lazily in onVisibilityChanged and kept for reuse; the seek and click handlers call
     * it directly.
     */
    private AudioPlayer playbackService;
    /**
     * 当前播放状态
     */
    private int playStatus;

    /**
     * 当前要播放的链接
     */
    private String audioUrl;

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates the default layout only when the view has no children yet, so children declared
        // in an enclosing layout are kept; the findViewById calls below need these IDs either way.
        if (getChildCount() == 0) inflate(getContext(), R.layout.widget_audio_player, this);
        statusImage = ((ImageView) findViewById(R.id.audioplayer_status_img));
        progressBar = ((SeekBar) findViewById(R.id.audioplayer_progress_bar));
        progressText = ((TextView) findViewById(R.id.audioplayer_progress_txt));
        durationText = ((TextView) findViewById(R.id.audioplayer_duration_txt));
        closeButton = ((ImageView) findViewById(R.id.audioplayer_close));
        statusImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; the setProgress calls in updateProgress also
                // fire this callback and must not loop back into seekTo. Setting seekPending makes
                // the next progress report apply late.
                if (fromUser) {
                    playbackService.seekTo(progress);
                    seekPending = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // When visible, the player is fetched if not held, the listener registered and the labels
        // zeroed; for any other visibility the listener is removed so callbacks stop updating a
        // hidden view.
        if (visibility == View.VISIBLE) {
            if (playbackService == null) {
                playbackService = (AudioPlayer) BaseApp.getAppContext().
                        getSystemService("com.cyvorio.wb_audioPlayerservice");
            }
            playbackService.getListeners().addListener(playerListener);
            resetProgress();
        } else {
            if (playbackService != null) {
                playbackService.getListeners().removeListener(playerListener);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters again in case the view is detached while still visible, which
        // onVisibilityChanged alone would not cover.
        if (playbackService != null) {
            playbackService.getListeners().removeListener(playerListener);
        }
        super.onDetachedFromWindow();
    }

    public void resetProgress() {
        try {
            progressBar.setProgress(0);
            progressBar.setMax(100);
            progressText.setText("00:00");
            durationText.setText("/00:00");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A value of -1 leaves its label and bar field unchanged. The bar's max is set to the
     * duration, so progress and max share units.
     */
    private void updateProgress(long progress, long duration) {
        if (progress != -1) {
            progressText.setText(TimeUtils.formatDuration(progress));
            progressBar.setProgress((int) progress);
        }
        if (duration != -1) {
            durationText.setText("/" + TimeUtils.formatDuration(duration));
            progressBar.setMax((int) duration);
        }
        // 距结束不足1秒时直接显示为播放完毕
        if (duration != -1 && progress != -1 && duration - progress < 1000) {
            progressText.setText(TimeUtils.formatDuration(duration));
            progressBar.setProgress((int) duration);
        }
        // Status 7 forces the end: a duration text like "/03:25" loses its leading slash to become
        // the elapsed text "03:25", and the bar is filled.
        if (playStatus == 7) {
            progressText.setText(durationText.getText().toString().substring(1));
            progressBar.setProgress(progressBar.getMax());
        }

    }

    PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onProgress(final long progress, final long duration) {
            if (getVisibility() == View.GONE)
                return;
            progressText.setVisibility(View.VISIBLE);
            // The first report after a user seek is applied 1000 later through HandlerUtils, with
            // the captured values, so the thumb just moved is not overwritten at once; clearing
            // the flag lets later reports update directly.
            if (seekPending) {
                HandlerUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(progress, duration);
                    }
                }, 1000);
                seekPending = false;
            } else {
                updateProgress(progress, duration);
            }
        }

        @Override
        public void onStatus(int statusCode) {

        }

        @Override
        public void onState(AudioStatus status, int playStatus) {
            // Codes 2, 3 and 4 show the pause icon, every other code the start icon.
            if (playStatus == 4 || playStatus == 3
                    || playStatus == 2) {
                statusImage.setImageResource(R.drawable.icon_audioplayer_pause);
            } else {
                statusImage.setImageResource(R.drawable.icon_audioplayer_start);
            }
            // Qualified because the parameter shadows the field; the stored code and URL decide
            // between resume and play in onClick.
            AudioPlayerView.this.playStatus = playStatus;
            audioUrl = status.getUrl();
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audioplayer_status_img:
                // Playing pauses; otherwise status 5 resumes and any other status plays the last
                // stored URL.
                if (playbackService.isPlaying()) {
                    playbackService.pause();
                } else {
                    if (playStatus == 5) {
                        playbackService.resume();
                    } else {
                        playbackService.play(audioUrl);
                    }
                }
                break;
            case R.id.audioplayer_close:
                // Hiding triggers onVisibilityChanged, which removes the listener; nothing here
                // stops playback.
                setVisibility(View.GONE);
                break;
        }
    }
}
