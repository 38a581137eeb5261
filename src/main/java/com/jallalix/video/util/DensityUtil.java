package com.jallalix.video.util;

/** The screen and density helper under the name DensityUtil; see DensityUtil2. */
public class DensityUtil extends DensityUtil2 {
}
