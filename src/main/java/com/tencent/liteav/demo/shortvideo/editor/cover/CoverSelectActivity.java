/*
 * Reads the editor's thumbnails from the shared TCVideoEditerWrapper and shows them in a
 * horizontal list. A tap writes that bitmap as a JPEG to a fixed file in the record tmp folder and
 * finishes with the file path. The back button finishes without a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.tencent.liteav.demo.shortvideo.editor.cover;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.liteav.demo.R;
import com.tencent.liteav.demo.TCConstants;
import com.tencent.liteav.demo.common.VideoBaseActivity;
import com.tencent.liteav.demo.shortvideo.editor.TCVideoEditerWrapper;
import com.tencent.liteav.demo.shortvideo.view.TCVideoEditerAdapter;
import com.tencent.liteav.demo.youyoung.music.adapter.RecyclerViewClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Cover pick: the video's thumbnails in a row; a tap saves that frame as the cover and returns
 * its path under "coverpath".
 */
public class CoverSelectActivity extends VideoBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_select);
        // The list arrives as a copy in time order, and the same list feeds the adapter and the
        // click handler, so a position maps to the bitmap shown.
        final List<Bitmap> thumbs = TCVideoEditerWrapper.getInstance().getAllThumbnails();
        RecyclerView list = findViewById(R.id.cover_list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        TCVideoEditerAdapter adapter = new TCVideoEditerAdapter(this);
        adapter.setBitmapList(thumbs);
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new RecyclerViewClickListener(this, list, new RecyclerViewClickListener.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // The thumbnail bitmap is saved, not a frame decoded again from the video, so the
                // cover has the thumbnail's resolution.
                saveCover(thumbs.get(position));
                return true;
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void saveCover(Bitmap bitmap) {
        // The file name is fixed, so each pick overwrites the previous cover.
        File cover = new File(TCConstants.RECORD_EDIT_VIDEO_TMP_DIR_PATH, TCConstants.VIDEO_SELECTED_COVER_FILE_NAME);
        cover.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(cover)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            // On a write error the screen stays open so the user can try another thumbnail.
            Toast.makeText(this, "封面保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The caller reads the path under the TCConstants.VIDEO_RECORD_COVER_PATH extra.
        setResult(RESULT_OK, new Intent().putExtra(TCConstants.VIDEO_RECORD_COVER_PATH, cover.getPath()));
        finish();
    }
}
