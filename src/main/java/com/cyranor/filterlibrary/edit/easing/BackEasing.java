/*
 * Back easing curves that overshoot their range: IN dips below 0 before rising, OUT passes 1
 * before settling, and INOUT does both, once in each half.
 */
package com.cyranor.filterlibrary.edit.easing;

public abstract class BackEasing extends Easing {

    /**
     * Sets how deep the overshoot goes; with it, IN.ease(0.5) = 0.25 × (2.70158 × 0.5 − 1.70158) ≈
     * −0.088.
     */
    protected float overshoot = 1.70158f;


    public static final BackEasing IN = new BackEasing() {

        @Override
        public final float ease(float p) {
            float s = overshoot;
            return p * p * ((1 + s) * p - s);
        }

        public String toString() {

            return "Back.IN";
        }
    };

    public static final BackEasing OUT = new BackEasing() {

        @Override
        public final float ease(float p) {
            float s = overshoot;
            p -= 1;
            return (p * p * ((s + 1) * p + s) + 1);
        }

        public String toString() {
            return "Back.OUT";
        }
    };

    public static final BackEasing INOUT = new BackEasing() {

        @Override
        public final float ease(float p) {
            float s = overshoot;
            p = p * 2;
            if (p < 1) {
                // Each half runs on doubled progress with the overshoot scaled by 1.525, and its
                // output is halved, so the two halves meet at 0.5.
                s *= 1.525f;
                return 0.5f * (p * p * ((s + 1) * p - s));
            }
            p -= 2;
            s *= 1.525f;
            return 0.5f * (p * p * ((s + 1) * p + s) + 2);
        }

        public String toString() {
            return "Back.INOUT";
        }
    };
}
