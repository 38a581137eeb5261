package com.jallalix.video.common.contract.pojo;

import android.net.Uri;
import android.text.TextUtils;

/** A server item carrying the in-app URI it opens. */
public class BaseTargetPOJO implements TargetAblePOJO {

    public String targetUri;

    public boolean isTargetAvailable() {
        return !TextUtils.isEmpty(targetUri);
    }

    @Override
    public Uri getUri() {
        return isTargetAvailable() ? Uri.parse(targetUri) : null;
    }
}
