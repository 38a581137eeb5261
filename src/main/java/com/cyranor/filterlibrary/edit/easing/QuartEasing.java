/*
 * Quartic easing singletons: IN is p⁴, OUT is 1 - (p-1)⁴, and INOUT uses half of each around p =
 * 0.5.
 */
package com.cyranor.filterlibrary.edit.easing;

public abstract class QuartEasing extends Easing {

    public static final QuartEasing IN = new QuartEasing() {
        @Override
        public final float ease(float p) {
            return p * p * p * p;
        }

        public String toString() {
            return "Quart.IN";
        }
    };

    public static final QuartEasing OUT = new QuartEasing() {
        @Override
        public final float ease(float p) {
            p -= 1;
            // At p = 0.5, p - 1 = -0.5, giving -(0.0625 - 1) = 0.9375.
            return -(p * p * p * p - 1);
        }

        public String toString() {
            return "Quart.OUT";
        }
    };

    public static final QuartEasing INOUT = new QuartEasing() {
        @Override
        public final float ease(float p) {
            p = p * 2;
            if (p < 1) {
                return 0.5f * p * p * p * p;
            }
            // For p = 0.75, the doubled 1.5 becomes -0.5, giving -0.5 × (0.0625 - 2) = 0.96875.
            p -= 2;
            return -0.5f * (p * p * p * p - 2);
        }

        public String toString() {
            return "Quart.INOUT";
        }
    };
}
