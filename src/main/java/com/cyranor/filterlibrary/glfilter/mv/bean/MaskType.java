/*
 * Enumerates the mask kinds mask, mask_photo and mask_bg.
 */
package com.cyranor.filterlibrary.glfilter.mv.bean;

/**
 * 遮罩类型
 */
public enum MaskType {
    mask,
    mask_photo,
    mask_bg
}
