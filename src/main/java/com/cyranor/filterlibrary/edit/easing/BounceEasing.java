/*
 * Bounce curves: one shared piecewise bounceOut drives three singletons, with IN mirroring it, OUT
 * using it directly and INOUT joining both halves.
 */
package com.cyranor.filterlibrary.edit.easing;

public abstract class BounceEasing extends Easing {

    /** Four decaying parabolic bounces over 0..1, ending at 1. */
    static float bounceOut(float p) {
        // 7.5625 is 2.75 squared, so each arc lands exactly on its rest value; at p = 1/2.75 the
        // first arc gives 1.
        if (p < 1 / 2.75f) {
            return 7.5625f * p * p;
        } else if (p < 2 / 2.75f) {
            p -= 1.5f / 2.75f;
            return 7.5625f * p * p + 0.75f;
        } else if (p < 2.5f / 2.75f) {
            p -= 2.25f / 2.75f;
            return 7.5625f * p * p + 0.9375f;
        }
        // At p = 1 the offset is 0.125/2.75, giving 0.015625 + 0.984375 = 1.
        p -= 2.625f / 2.75f;
        return 7.5625f * p * p + 0.984375f;
    }

    public static final BounceEasing IN = new BounceEasing() {
        @Override
        public final float ease(float p) {
            // Mirrors the out curve in both time and value, so the bounces come before the rise.
            return 1 - bounceOut(1 - p);
        }

        public String toString() {
            return "Bounce.IN";
        }
    };

    public static final BounceEasing OUT = new BounceEasing() {
        @Override
        public final float ease(float p) {
            return bounceOut(p);
        }

        public String toString() {
            return "Bounce.OUT";
        }
    };

    public static final BounceEasing INOUT = new BounceEasing() {
        @Override
        public final float ease(float p) {
            if (p < 0.5f) {
                return 0.5f * (1 - bounceOut(1 - p * 2));
            }
            return 0.5f * bounceOut(p * 2 - 1) + 0.5f;
        }

        public String toString() {
            return "Bounce.INOUT";
        }
    };
}
