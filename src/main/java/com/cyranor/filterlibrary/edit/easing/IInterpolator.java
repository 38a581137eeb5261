package com.cyranor.filterlibrary.edit.easing;

/** Maps progress 0..1 to eased progress; every {@link Easing} is one. */
public interface IInterpolator {
    float ease(float p);
}
