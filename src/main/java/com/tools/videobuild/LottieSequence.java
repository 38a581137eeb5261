/*
 * Groups Lottie entities played as a sequence, with a flag telling whether playback loops.
 */
package com.tools.videobuild;

import java.util.List;

import netlib.model.entity.LottieEntity;

public class LottieSequence {
    public List<LottieEntity> entities;
    public boolean loop;
    public LottieSequence(List<LottieEntity> entities, boolean loop){
        this.entities = entities;
        this.loop = loop;
    }
}
