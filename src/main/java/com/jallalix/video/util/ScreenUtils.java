package com.jallalix.video.util;

/** The screen and density helper under the name ScreenUtils; see DensityUtil2. */
public class ScreenUtils extends DensityUtil2 {
}
