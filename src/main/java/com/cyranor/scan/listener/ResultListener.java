package com.cyranor.scan.listener;

import android.net.Uri;

import java.util.List;

/**
 * Receives the picked media as index-aligned lists: content uris, file paths and is-video flags.
 */
public interface ResultListener {
    void onResult(List<Uri> uriList, List<String> pathList, List<Boolean> isVideoList);
}
