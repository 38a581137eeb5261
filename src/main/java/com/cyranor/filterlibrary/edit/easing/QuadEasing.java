/*
 * Quadratic easing singletons: IN is p², OUT is p(2 - p), and INOUT is a scaled IN followed by a
 * scaled OUT, meeting at 0.5.
 */
package com.cyranor.filterlibrary.edit.easing;

public abstract class QuadEasing extends Easing {

    public static final QuadEasing IN = new QuadEasing() {
        @Override
        public final float ease(float p) {
            return p * p;
        }

        public String toString() {
            return "Quad.IN";
        }
    };

    public static final QuadEasing OUT = new QuadEasing() {
        @Override
        public final float ease(float p) {
            // Expanded, this is 2p - p², with slope 2 at the start and 0 at p = 1.
            return -p * (p - 2);
        }

        public String toString() {
            return "Quad.OUT";
        }
    };

    public static final QuadEasing INOUT = new QuadEasing() {
        @Override
        public final float ease(float p) {
            p = p * 2;
            if (p < 1) {
                return 0.5f * p * p;
            }
            // For p = 0.75, the doubled 1.5 becomes 0.5, giving -0.5 × (-0.75 - 1) = 0.875.
            p -= 1;
            return -0.5f * (p * (p - 2) - 1);
        }

        public String toString() {
            return "Quad.INOUT";
        }
    };
}
