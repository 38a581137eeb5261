package com.jallalix.video.util;

/** The screen and density helper under the name SystemBarUtils; see DensityUtil. */
public class SystemBarUtils extends DensityUtil {
}
