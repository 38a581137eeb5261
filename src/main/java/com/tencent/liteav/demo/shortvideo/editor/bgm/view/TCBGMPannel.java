/*
 * Builds a vertical panel in code and reports each user change to one listener. It maps the volume
 * sliders (0..100) to 0..1 and the start slider (0..1000, per mille of the track) to a start and
 * end time in milliseconds. setBgmDuration has to come before setCutRange, because both the slider
 * position and the reported times are worked out from the duration.
 */
package com.tencent.liteav.demo.shortvideo.editor.bgm.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Music panel of the editor: the track name, the video and music volumes (0..1), the music start
 * time within the track, and confirm/delete buttons.
 */
public class TCBGMPannel extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public interface BGMChangeListener {
        void onMicVolumeChanged(float volume);

        void onBGMVolumChanged(float volume);

        void onBGMTimeChanged(long startTime, long endTime);

        void onClickReverb(int pos);

        void onClickVoiceChanger(int pos);

        void onClickReplace();

        void onClickDelete();

        void onClickConfirm();
    }

    /**
     * The cut length is kept so that moving the start slider carries the end along by the same
     * length.
     */
    private final TextView mName, mStartTime;
    private final SeekBar mVideoVolume, mBgmVolume, mStart;
    private final Button mOk, mDelete;
    private BGMChangeListener mListener;
    private long mBgmDuration, mCutLength;

    public TCBGMPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // text() and seekBar() each add their view at once, so this call order is the on-screen
        // order, top to bottom, with the button row last.
        mName = text(context);
        mVideoVolume = seekBar(context, 100);
        mBgmVolume = seekBar(context, 100);
        mStartTime = text(context);
        mStart = seekBar(context, 1000);
        LinearLayout buttons = new LinearLayout(context);
        mDelete = new Button(context);
        mDelete.setText("关闭");
        mOk = new Button(context);
        mOk.setText("确定");
        buttons.addView(mDelete);
        buttons.addView(mOk);
        mDelete.setOnClickListener(this);
        mOk.setOnClickListener(this);
        addView(buttons);
    }

    private TextView text(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        addView(tv);
        return tv;
    }

    private SeekBar seekBar(Context context, int max) {
        SeekBar sb = new SeekBar(context);
        sb.setMax(max);
        sb.setOnSeekBarChangeListener(this);
        addView(sb);
        return sb;
    }

    /** The panel then closes through the delete button only. */
    public void hideOkButton() {
        mOk.setVisibility(GONE);
    }

    public void setOnBGMChangeListener(BGMChangeListener listener) {
        mListener = listener;
    }

    public void setMusicName(String name) {
        mName.setText(name);
    }

    public void setBgmDuration(long durationMs) {
        mBgmDuration = durationMs;
    }

    public void setVideoVolume(float volume) {
        // 0.75 becomes progress 75. The change is not from the user, so the listener is not called
        // back.
        mVideoVolume.setProgress((int) (volume * 100));
    }

    public void setBgmVolume(float volume) {
        mBgmVolume.setProgress((int) (volume * 100));
    }

    public void setCutRange(long startTime, long endTime) {
        mCutLength = endTime - startTime;
        // With a 180000 ms track and a start of 45000, the progress is 45000 * 1000 / 180000 =
        // 250. An unknown duration puts the slider at 0.
        mStart.setProgress(mBgmDuration <= 0 ? 0 : (int) (startTime * 1000 / mBgmDuration));
        updateBGMStartTime(startTime);
    }

    public void updateBGMStartTime(long startTime) {
        // Minutes are not wrapped at 60, so 45000 ms shows as 0:45 and 3725000 ms as 62:05.
        mStartTime.setText(String.format(Locale.CHINA, "从 %d:%02d 开始", startTime / 60000, startTime / 1000 % 60));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls from the setters are ignored here, so they are not echoed
        // back to the listener.
        if (!fromUser || mListener == null) {
            return;
        }
        if (seekBar == mVideoVolume) {
            mListener.onMicVolumeChanged(progress / 100f);
        } else if (seekBar == mBgmVolume) {
            mListener.onBGMVolumChanged(progress / 100f);
        } else {
            // Progress 250 on a 180000 ms track gives a start of 45000. With a 30000 ms cut the
            // end is 75000, but never past the track's end.
            long start = mBgmDuration * progress / 1000;
            // The start label is not updated here; the listener has to call updateBGMStartTime.
            mListener.onBGMTimeChanged(start, Math.min(mBgmDuration, start + mCutLength));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        if (v == mOk) {
            mListener.onClickConfirm();
        } else {
            mListener.onClickDelete();
        }
    }
}
