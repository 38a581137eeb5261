/*
 * Identity curve: INOUT returns progress unchanged, so ease(0.3) is 0.3.
 */
package com.cyranor.filterlibrary.edit.easing;

public abstract class LinearEasing extends Easing {

    public static final LinearEasing INOUT = new LinearEasing() {

        @Override
        public float ease(float p) {
            return p;
        }

        public String toString() {
            return "Linear.INOUT";
        }
    };
}
