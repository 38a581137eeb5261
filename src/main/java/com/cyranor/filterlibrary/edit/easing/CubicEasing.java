/*
 * Cubic easing as three singletons: IN is p³, OUT is its mirror, and INOUT runs a half-scale IN up
 * to p = 0.5 and then a half-scale OUT.
 */
package com.cyranor.filterlibrary.edit.easing;

public abstract class CubicEasing extends Easing {

    public static final CubicEasing IN = new CubicEasing() {
        @Override
        public final float ease(float p) {
            return p * p * p;
        }

        public String toString() {
            return "Cubic.IN";
        }
    };

    public static final CubicEasing OUT = new CubicEasing() {
        @Override
        public final float ease(float p) {
            // Shifting to p - 1 mirrors p³; at p = 0.5 this gives -0.125 + 1 = 0.875.
            p -= 1;
            return p * p * p + 1;
        }

        public String toString() {
            return "Cubic.OUT";
        }
    };

    public static final CubicEasing INOUT = new CubicEasing() {
        @Override
        public final float ease(float p) {
            p = p * 2;
            if (p < 1) {
                return 0.5f * p * p * p;
            }
            // For p = 0.75, the doubled 1.5 becomes -0.5, giving 0.5 × (-0.125 + 2) = 0.9375.
            p -= 2;
            return 0.5f * (p * p * p + 2);
        }

        public String toString() {
            return "Cubic.INOUT";
        }
    };
}
