package com.jallalix.video.util;

/** The screen and density helper under the name ScreenUtils; see DensityUtil. */
public class ScreenUtils extends DensityUtil {
}
