/*
 * Sine easing curves built from a quarter or half cosine wave, so each maps 0 to 0 and 1 to 1
 * without overshoot.
 */
package com.cyranor.filterlibrary.edit.easing;

public abstract class SineEasing extends Easing {

    public static final SineEasing IN = new SineEasing() {

        @Override
        public final float ease(float p) {
            return (float) -Math.cos(p * ((float) Math.PI / 2)) + 1;
        }

        public String toString() {
            return "Sine.IN";
        }
    };

    public static final SineEasing OUT = new SineEasing() {

        @Override
        public final float ease(float p) {
            return (float) Math.sin(p * ((float) Math.PI / 2));
        }

        public String toString() {

            return "Sine.OUT";
        }
    };

    public static final SineEasing INOUT = new SineEasing() {

        @Override
        public final float ease(float p) {
            // Half a cosine period scaled to [0, 1]; at p = 0.5 the cosine is 0, so the result is
            // 0.5.
            return -0.5f * ((float) Math.cos((float) Math.PI * p) - 1);
        }

        public String toString() {

            return "Sine.INOUT";
        }
    };
}
