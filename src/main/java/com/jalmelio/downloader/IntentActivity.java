/*
 * Handles the tap on a download notification. It reads a tag and a FileEntity from the intent.
 * When the tag is not the progress one and an entity is present, it passes the entity to
 * DownloadClient. A completion tap first sets autoOpen. The activity always finishes right away,
 * so it shows no screen.
 */
package com.jalmelio.downloader;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * 下载通知的点击中转: 完成时打开文件, 失败或暂停时重新下载(续传), 进行中不做处理
 */
public class IntentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tag = getIntent().getStringExtra("tag");
        FileEntity entity = getIntent().getParcelableExtra("data");
        if (entity != null && !"download_progress".equals(tag)) {
            if ("download_complete".equals(tag)) {
                entity.autoOpen = true;
            }
            try {
                DownloadClient.getInstance().download(entity, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
