/*
 * Sends the download state as a broadcast carrying filedata and the entity. setPackage limits
 * delivery to this app's own receivers. Any exception is swallowed.
 */
package com.jalmelio.downloader.util;

import android.content.Context;
import android.content.Intent;

import com.jalmelio.downloader.FileEntity;

public class StateBroadcaster {

	public static void sendStateBroadcast(Context mContext,String filedata,FileEntity fileEntity) {
		try {
			Intent broadCastIntent = new Intent();
			broadCastIntent.setAction("com.jalmelio.http.download.task.state");
			broadCastIntent.putExtra("filedata", filedata);
			broadCastIntent.putExtra("itemdata", fileEntity);
			broadCastIntent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(broadCastIntent);
		} catch (Exception e) {

		}
	}

}
