/*
 * Circular-arc easing: the IN, OUT and INOUT singletons each map progress p through a
 * quarter-circle formula, and INOUT stitches an IN half to an OUT half at p = 0.5.
 */
package com.cyranor.filterlibrary.edit.easing;

public abstract class CircEasing extends Easing {

    public static final CircEasing IN = new CircEasing() {
        @Override
        public final float ease(float p) {
            // Lower arc 1 - sqrt(1 - p²), which is 0 at p = 0 and 1 at p = 1.
            return (float) -(Math.sqrt(1 - p * p) - 1);
        }

        public String toString() {
            return "Circ.IN";
        }
    };

    public static final CircEasing OUT = new CircEasing() {
        @Override
        public final float ease(float p) {
            p -= 1;
            return (float) Math.sqrt(1 - p * p);
        }

        public String toString() {
            return "Circ.OUT";
        }
    };

    public static final CircEasing INOUT = new CircEasing() {
        @Override
        public final float ease(float p) {
            p = p * 2;
            if (p < 1) {
                return (float) (-0.5 * (Math.sqrt(1 - p * p) - 1));
            }
            // Shifts the second half to -1..0 so that the upper arc ends at 1.
            p -= 2;
            return (float) (0.5 * (Math.sqrt(1 - p * p) + 1));
        }

        public String toString() {
            return "Circ.INOUT";
        }
    };
}
