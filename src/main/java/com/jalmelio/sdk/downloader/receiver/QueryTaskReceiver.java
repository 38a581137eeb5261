/*
 * Turns a task-status result into a single TaskQueryListener.onStateChanged call. The result code
 * picks the TaskState, and the Bundle supplies the progress and total sizes.
 */
package com.jalmelio.sdk.downloader.receiver;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.jalmelio.sdk.downloader.listener.TaskQueryListener;
import com.jalmelio.sdk.downloader.core.TaskState;

/**
 * 任务状态＋下载进度
 */
public abstract class QueryTaskReceiver<T> extends ResultReceiver implements
		TaskQueryListener {

	/**
	 * A null Handler means results are not posted to any looper thread.
	 */
	protected QueryTaskReceiver() {
		super(null);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		// Codes 1 to 6 map in order to PENDING, RUNNING, PAUSED, ERROR, FINISHED and CANCELED, and
		// any other code gives no callback; a missing size key reads as 0.
		switch (resultCode) {
		case 1:
			onStateChanged(TaskState.PENDING, resultData.getLong("progressSize"),
					resultData.getLong("totalSize"));
			break;
		case 2:
			onStateChanged(TaskState.RUNNING, resultData.getLong("progressSize"),
					resultData.getLong("totalSize"));
			break;
		case 3:
			onStateChanged(TaskState.PAUSED, resultData.getLong("progressSize"),
					resultData.getLong("totalSize"));
			break;
		case 4:
			onStateChanged(TaskState.ERROR, resultData.getLong("progressSize"),
					resultData.getLong("totalSize"));
			break;
		case 5:
			onStateChanged(TaskState.FINISHED, resultData.getLong("progressSize"),
					resultData.getLong("totalSize"));
			break;
		case 6:
			onStateChanged(TaskState.CANCELED, resultData.getLong("progressSize"),
					resultData.getLong("totalSize"));
			break;
			case 7:
				// A task that does not exist carries no sizes, so zeros are passed instead of
				// reading the Bundle.
				onStateChanged(TaskState.NOT_EXIST, 0, 0);
				break;		}
	}

}
