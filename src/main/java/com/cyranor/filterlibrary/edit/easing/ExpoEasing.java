/*
 * Exponential easing singletons: IN grows as 2^(10(p-1)), OUT is its mirror, and INOUT joins a
 * half of each.
 */
package com.cyranor.filterlibrary.edit.easing;

public abstract class ExpoEasing extends Easing {

    public static final ExpoEasing IN = new ExpoEasing() {
        @Override
        public final float ease(float p) {
            // 2^(-10) is about 0.001 rather than 0, so p = 0 is returned exactly.
            return p == 0 ? 0 : (float) Math.pow(2, 10 * (p - 1));
        }

        public String toString() {
            return "Expo.IN";
        }
    };

    public static final ExpoEasing OUT = new ExpoEasing() {
        @Override
        public final float ease(float p) {
            return p == 1 ? 1 : (float) (-Math.pow(2, -10 * p) + 1);
        }

        public String toString() {
            return "Expo.OUT";
        }
    };

    public static final ExpoEasing INOUT = new ExpoEasing() {
        @Override
        public final float ease(float p) {
            // Both ends are pinned to exact 0 and 1 because the formulas only come close to them.
            if (p == 0 || p == 1) {
                return p;
            }
            p = p * 2;
            if (p < 1) {
                return 0.5f * (float) Math.pow(2, 10 * (p - 1));
            }
            // For p = 0.75, the doubled 1.5 gives 0.5 × (2 - 2^-5) = 0.984375.
            return 0.5f * (float) (-Math.pow(2, -10 * (p - 1)) + 2);
        }

        public String toString() {
            return "Expo.INOUT";
        }
    };
}
