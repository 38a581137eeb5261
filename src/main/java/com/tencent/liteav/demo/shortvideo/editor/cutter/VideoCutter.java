/*
 * Binds the editor's cut views and keeps the cut range in TCVideoEditerWrapper. Each slider move
 * recomputes both times, previews the moved edge and updates the label. show() loads the stored
 * range into the sliders; confirm hides the panel, shows the tool bar again and restarts playback.
 */
package com.tencent.liteav.demo.shortvideo.editor.cutter;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.liteav.demo.R;
import com.tencent.liteav.demo.shortvideo.editor.TCVideoEditerActivity;
import com.tencent.liteav.demo.shortvideo.editor.TCVideoEditerWrapper;

import java.util.Locale;

/**
 * Cut panel of the editor: two sliders set the start and end of the cut range (in per mille of
 * the video), the label shows the range and the playing time; confirm closes the panel.
 */
public class VideoCutter implements SeekBar.OnSeekBarChangeListener {
    private final TCVideoEditerActivity mActivity;
    private final View mLayout;
    private final SeekBar mStart, mEnd;
    private final TextView mTime;

    /**
     * The views come from the activity's layout, so its content view must be set before this is
     * built.
     */
    public VideoCutter(TCVideoEditerActivity activity) {
        mActivity = activity;
        mLayout = activity.findViewById(R.id.video_cutter_layout);
        mStart = activity.findViewById(R.id.cut_start);
        mEnd = activity.findViewById(R.id.cut_end);
        mTime = activity.findViewById(R.id.cut_time);
        mStart.setOnSeekBarChangeListener(this);
        mEnd.setOnSeekBarChangeListener(this);
        activity.findViewById(R.id.cut_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setVisibility(View.GONE);
                mActivity.getEditToolNavBar().show();
                mActivity.restartPlay();
            }
        });
    }

    public boolean isShowing() {
        return mLayout.getVisibility() == View.VISIBLE;
    }

    public void show() {
        TCVideoEditerWrapper w = TCVideoEditerWrapper.getInstance();
        long duration = w.getTXVideoInfo().duration;
        // An unknown or zero duration leaves the sliders where they were and avoids dividing by
        // zero. For 20000 ms with a start at 5000, the start slider goes to 250.
        if (duration > 0) {
            mStart.setProgress((int) (w.getCutterStartTime() * 1000 / duration));
            mEnd.setProgress((int) (w.getCutterEndTime() * 1000 / duration));
        }
        mLayout.setVisibility(View.VISIBLE);
    }

    public void setCurrentTimeMs(int timeMs) {
        TCVideoEditerWrapper w = TCVideoEditerWrapper.getInstance();
        // Start 5000, end 15000 and time 7300 show as "5.0s - 15.0s  7.3s".
        mTime.setText(String.format(Locale.CHINA, "%.1fs - %.1fs  %.1fs", w.getCutterStartTime() / 1000f,
                w.getCutterEndTime() / 1000f, timeMs / 1000f));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The corrective setProgress below comes back here with fromUser false, and this check
        // stops that second pass.
        if (!fromUser) {
            return;
        }
        if (mEnd.getProgress() <= mStart.getProgress()) {
            // The moved slider is pushed one step back across the other. Dragging start to 600
            // with end at 600 sets start to 599, so end always stays ahead.
            seekBar.setProgress(seekBar == mStart ? mEnd.getProgress() - 1 : mStart.getProgress() + 1);
        }
        TCVideoEditerWrapper w = TCVideoEditerWrapper.getInstance();
        long duration = w.getTXVideoInfo().duration;
        // Both times are recomputed from the sliders. For 20000 ms and start 599, the start is
        // 20000 * 599 / 1000 = 11980 ms.
        w.setCutterStartTime(duration * mStart.getProgress() / 1000, duration * mEnd.getProgress() / 1000);
        mActivity.previewAtTime(seekBar == mStart ? w.getCutterStartTime() : w.getCutterEndTime());
        setCurrentTimeMs((int) (seekBar == mStart ? w.getCutterStartTime() : w.getCutterEndTime()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
