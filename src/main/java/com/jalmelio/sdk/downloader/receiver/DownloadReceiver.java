/*
 * Adapts ResultReceiver callbacks into DownloadResultListener calls. Each incoming result code is
 * mapped to onProgress, onComplete or onError, with the arguments read from the Bundle, and
 * subclasses supply the listener methods.
 */
package com.jalmelio.sdk.downloader.receiver;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.jalmelio.sdk.downloader.listener.DownloadResultListener;

/**
 * 下载监听receiver
 */
public abstract class DownloadReceiver<T> extends ResultReceiver implements DownloadResultListener{

	/**
	 * No Handler is given, so results are not posted to any looper thread.
	 */
	protected DownloadReceiver() {
		super(null);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
        // Codes other than 2, 3 and 4 are ignored, and a missing long key reads as 0.
        switch (resultCode) {
        case 2:
        	onProgress(resultData.getLong("progressSize"), resultData.getLong("totalSize"));
        	break;
        case 3:
        	onComplete();
        	break;
        case 4:
        	onError(resultData.getInt("code"), resultData.getString("message"));
        	break;
        }
	}

}
