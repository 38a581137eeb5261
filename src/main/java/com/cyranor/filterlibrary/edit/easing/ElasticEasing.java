/*
 * Elastic easing curves: a sine wave with exponentially growing or decaying height, so values
 * swing past 0 or 1 before settling. Each curve copies amplitude and period into locals and only
 * reads the fields. While usePeriod and amplitudeAdjust stay false, the curves use a default
 * period and an amplitude of 1.
 */
package com.cyranor.filterlibrary.edit.easing;

public abstract class ElasticEasing extends Easing {

    protected float amplitude;
    protected float period;
    /**
     * Both flags default to false, so the period and amplitude fields are ignored until the flags
     * are set.
     */
    protected boolean amplitudeAdjust = false;
    protected boolean usePeriod = false;

    public static final ElasticEasing IN = new ElasticEasing() {

        @Override
        public final float ease(float p) {
            float amplitude = this.amplitude;
            float period = this.period;
            float s;
            // The ends are returned exactly rather than computed, since the formula only comes
            // close to them.
            if (p == 0)
                return 0;
            if (p == 1)
                return 1;
            if (!usePeriod)
                period = 0.3f;
            // asin needs 1/amplitude within [−1, 1], so an amplitude below 1 falls back to
            // amplitude 1 with a phase shift of period/4.
            if (!amplitudeAdjust || amplitude < 1) {
                s = period / 4;
                amplitude = 1;
            } else
                s = period / (2 * (float) Math.PI) * (float) Math.asin(1 / amplitude);
            p--;
            return -(amplitude * (float) Math.pow(2, 10 * p) * (float) Math.sin((p - s) * (2 * (float) Math.PI) / period));
        }

        public String toString() {
            return "Elastic.IN";
        }
    };

    public static final ElasticEasing OUT = new ElasticEasing() {

        @Override
        public final float ease(float p) {
            float amplitude = this.amplitude;
            float period = this.period;
            float s;
            if (p == 0)
                return 0;
            if (p == 1)
                return 1;
            if (!usePeriod)
                period = 0.3f;
            if (!amplitudeAdjust || amplitude < 1) {
                s = period / 4;
                amplitude = 1;
            } else
                s = period / (2 * (float) Math.PI) * (float) Math.asin(1 / amplitude);
            // With defaults at p = 0.1: 2^−1 = 0.5 and sin((0.1 − 0.075) × 2π / 0.3) = sin(π/6) =
            // 0.5, giving 1.25, already past 1.
            return (amplitude * (float) Math.pow(2, -10 * p) * (float) Math.sin((p - s) * (2 * (float) Math.PI) / period) + 1);
        }

        public String toString() {
            return "Elastic.OUT";
        }
    };
    public static final ElasticEasing INOUT = new ElasticEasing() {

        @Override
        public final float ease(float p) {

            float amplitude = this.amplitude;
            float period = this.period;
            float s;
            if (p == 0)
                return 0;
            p = p * 2;
            // Progress has been doubled, so 2 here is the end of the input.
            if (p == 2)
                return 1;
            if (!usePeriod)
                period = 0.3f * 1.5f;
            if (!amplitudeAdjust || amplitude < 1) {
                s = period / 4;
                amplitude = 1;
            } else
                s = period / (2 * (float) Math.PI) * (float) Math.asin(1 / amplitude);
            if (p < 1) {
                p--;
                return -0.5f * (amplitude * (float) Math.pow(2, 10 * p) * (float) Math.sin((p - s) * (2 * (float) Math.PI) / period));
            }
            p--;
            return amplitude * (float) Math.pow(2, -10 * p) * (float) Math.sin((p - s) * (2 * (float) Math.PI) / period) * 0.5f + 1;
        }

        public String toString() {
            return "Elastic.INOUT";
        }
    };
}
