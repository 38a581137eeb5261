/*
 * A slider panel that holds one shared parameter object and writes the beauty level into it on
 * each slider change. It then hands that same object, with the key saying which field changed, to
 * a single optional listener.
 */
package com.tencent.liteav.demo.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * Beauty panel of the record screen: one slider for the beauty level (0..9), reported to the
 * listener under key BEAUTYPARAM_BEAUTY.
 */
public class BeautySettingPannel extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    /**
     * Key passed with each change report, telling the listener that mBeautyLevel is the field that
     * changed.
     */
    public static final int BEAUTYPARAM_BEAUTY = 1;

    /**
     * A single instance is reused and mutated, so a listener that keeps the reference sees later
     * changes too.
     */
    public static class BeautyParams {
        public int mBeautyStyle = 0;
        public int mBeautyLevel = 4;
        public int mWhiteLevel = 1;
        public int mRuddyLevel = 0;
        public int mFaceSlimLevel;
        public int mBigEyeLevel;
        public int mFaceShortLevel;
        public int mFaceVLevel;
        public int mChinSlimLevel;
        public int mNoseScaleLevel;
        public Bitmap mFilterBmp;
        public String mGreenFile;
        public String mMotionTmplPath;
    }

    public interface IOnBeautyParamsChangeListener {
        void onBeautyParamsChange(BeautyParams params, int key);
    }

    private final BeautyParams params = new BeautyParams();
    private IOnBeautyParamsChangeListener listener;

    public BeautySettingPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(9);
        // Setting 4 here already fires onProgressChanged, but no listener is set yet, so nothing
        // is reported.
        seekBar.setProgress(params.mBeautyLevel);
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar);
    }

    public void setBeautyParamsChangeListener(IOnBeautyParamsChangeListener l) {
        listener = l;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The level is stored even when no listener is set, so a listener added later gets the
        // current value with the next change.
        params.mBeautyLevel = progress;
        if (listener != null) {
            listener.onBeautyParamsChange(params, BEAUTYPARAM_BEAUTY);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
