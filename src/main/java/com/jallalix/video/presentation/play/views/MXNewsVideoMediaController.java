/*
 * Inline media controls with a pause button and a seek bar that forward user actions to a
 * MediaControlListener. init inflates the layout and binds the listeners, starting in the PAUSE
 * look. Dragging the bar reports START, then DOING with each user-made position, then STOP; the
 * host drives the bar back through setProgressBar and the icon through setPlayState. The listener
 * must be set through setMediaControl before the user touches anything, since the callbacks call
 * it without a null check.
 */
package com.jallalix.video.presentation.play.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldator.video.R;

public class MXNewsVideoMediaController extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private ImageView pauseButton;
    private SeekBar progressBar;
    private TextView timeView;

    private MediaControlListener listener;
    private boolean tracking = false;

    public MXNewsVideoMediaController(Context context) {
        super(context);
        init(context);
    }

    public MXNewsVideoMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MXNewsVideoMediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are forwarded; calls to setProgressBar also fire this callback but with
        // fromUser false.
        if (fromUser) {
            listener.onProgressStateChanged(ProgressState.DOING, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // START and STOP pass 0 rather than the bar's position; the position arrives only with
        // DOING.
        listener.onProgressStateChanged(ProgressState.START, 0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        listener.onProgressStateChanged(ProgressState.STOP, 0);
    }

    @Override
    public void onClick(View view) {
        // Only the pause button is handled; any other id falls through.
        switch (view.getId()) {
            case R.id.pause:
                listener.onPauseClicked();
                break;
        }
    }

    /**
     * Clamps to 0 to 100, for example -5 becomes 0 and 130 becomes 100.
     */
    public void setProgressBar(int progress) {
        if (progress < 0)
            progress = 0;
        progress = (progress > 100 ? 100 : progress);
        progressBar.setProgress(progress);
    }

    /**
     * Shows the pause image while state is PLAY and the play image otherwise.
     */
    public void setPlayState(PlayState state) {
        pauseButton.setImageResource(
                state.equals(PlayState.PLAY) ? R.drawable.br_newsfeeds_video_pause : R.drawable.br_newsfeeds_video_play
        );
    }

    public void setMediaControl(MediaControlListener listener) {
        this.listener = listener;
    }

    public interface MediaControlListener {
        void onPauseClicked();

        void onProgressStateChanged(ProgressState state, int progress);
    }

    public enum PlayState {
        PLAY, PAUSE
    }

    public enum ProgressState {
        START, DOING, STOP
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        // Inflates the controller layout into this view; the time view id comes from a different R
        // class.
        inflate(context, R.layout.m_br_video_media_controller, this);
        pauseButton = findViewById(R.id.pause);
        progressBar = findViewById(R.id.media_controller_progress);
        timeView = findViewById(com.cyranor.media.R.id.time);
        bindListeners();
    }

    private void bindListeners() {
        progressBar.setOnSeekBarChangeListener(this);
        pauseButton.setOnClickListener(this);
        // The icon starts with the play image, as for the paused state.
        setPlayState(PlayState.PAUSE);
    }

}
