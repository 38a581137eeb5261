package com.cyranor.filterlibrary.glfilter.makeup.bean;

/** Which part of the face a makeup item paints. */
public enum MakeupType {
    SHADOW, PUPIL, EYESHADOW, EYELINER, EYELASH, EYELID, EYEBROW, BLUSH, LIPSTICK
}
