package com.jallalix.video.common.contract.pojo;

import android.net.Uri;

/** Something that can be opened through a TargetNavigator. */
public interface TargetAblePOJO {
    Uri getUri();
}
