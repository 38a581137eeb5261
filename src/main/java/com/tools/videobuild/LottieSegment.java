/*
 * Holds one Lottie entity with the start and end frames it plays over; fields are public and
 * unchecked.
 */
package com.tools.videobuild;

import netlib.model.entity.LottieEntity;

public class LottieSegment {
    public LottieEntity entity;
    public int startFrame;
    public int endFrame;

    public LottieSegment(){}
    public LottieSegment(LottieEntity entity, int startFrame, int endFrame){
        this.entity = entity;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }
}
