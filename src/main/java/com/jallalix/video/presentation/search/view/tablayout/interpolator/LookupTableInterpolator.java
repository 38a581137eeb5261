/*
 * Maps an input in [0,1] to an output by linear interpolation between the evenly spaced samples in
 * values, where sample i sits at input i/(n-1). The table needs at least two entries.
 */
package com.jallalix.video.presentation.search.view.tablayout.interpolator;

import android.view.animation.Interpolator;

abstract class LookupTableInterpolator implements Interpolator {
    private final float step;
    private final float[] values;

    public LookupTableInterpolator(final float[] values) {
        this.values = values;
        this.step = 1f / (this.values.length - 1);
    }

    @Override
    public float getInterpolation(final float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0f) {
            return 0f;
        }
        // Example: with 5 values the step is 0.25. Input 0.6 gives position 2, quantized 0.5 and
        // weight 0.4, so the result is values[2] + 0.4 * (values[3] - values[2]). The min keeps
        // position + 1 inside the array.
        final int position = Math.min((int) (input * (values.length - 1)), values.length - 2);
        final float quantized = position * step;
        final float difference = input - quantized;
        final float weight = difference / step;
        return values[position] + weight * (values[position + 1] - values[position]);
    }
}
