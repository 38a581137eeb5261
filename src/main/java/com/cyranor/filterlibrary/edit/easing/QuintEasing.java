/*
 * Fifth-power easing curves: IN is p⁵, OUT mirrors it, and INOUT joins halved copies of the two at
 * 0.5.
 */
package com.cyranor.filterlibrary.edit.easing;

public abstract class QuintEasing extends Easing {

    public static final QuintEasing IN = new QuintEasing() {

        @Override
        public final float ease(float p) {
            return p * p * p * p * p;
        }

        public String toString() {

            return "Quint.IN";
        }
    };

    public static final QuintEasing OUT = new QuintEasing() {

        @Override
        public final float ease(float p) {
            // Shifting p to p − 1 and adding 1 mirrors IN, so OUT.ease(0.5) = −0.03125 + 1 =
            // 0.96875.
            p -= 1;
            return (p * p * p * p * p + 1);
        }

        public String toString() {
            return "Quint.OUT";
        }
    };

    public static final QuintEasing INOUT = new QuintEasing() {

        @Override
        public final float ease(float p) {
            p = p * 2;
            // For ease(0.25), the doubled p is 0.5 and the result is 0.5 × 0.03125 ≈ 0.0156.
            if (p < 1) {
                return 0.5f * p * p * p * p * p;
            }
            p -= 2;
            return 0.5f * (p * p * p * p * p + 2);
        }

        public String toString() {
            return "Quint.INOUT";
        }
    };
}
