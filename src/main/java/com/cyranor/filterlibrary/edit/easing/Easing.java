/*
 * Base of the easing curves here; ease maps progress p to eased progress.
 */
package com.cyranor.filterlibrary.edit.easing;

public abstract class Easing implements IInterpolator {

    public abstract float ease(float p);
}
