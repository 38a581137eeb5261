/*
 * Lists the device's images from MediaStore in a four-column grid with a horizontal strip of
 * folders, and picking a folder swaps the grid's contents. The options come from a PickerPhotoPOJO
 * in the "pojo" extra. loadFolders builds an "all pictures" folder followed by one folder per
 * parent-directory name, each newest first, and the grid starts on that first folder. The done
 * button collects the adapter's selected paths, returns them with RESULT_OK and closes the
 * activity.
 */
package com.jalmelio.photopickerlib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmelio.photopickerlib.adapter.FolderAdapter;
import com.jalmelio.photopickerlib.adapter.PictureAdapter;
import com.jalmelio.photopickerlib.model.LocalMedia;
import com.jalmelio.photopickerlib.model.LocalMediaFolder;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The photo picker: the device's pictures by folder (the first row holds them all); "done" returns
 * the chosen paths in "outputList". One picture unless the pojo asks for multi mode (up to 9).
 */
public class PhotoPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_picker_activity);
        PickerPhotoPOJO pojo = (PickerPhotoPOJO) getIntent().getSerializableExtra("pojo");
        // Multi mode allows up to 9 selections, otherwise 1; a missing pojo means single
        // selection.
        final PictureAdapter pictureAdapter = new PictureAdapter(this, pojo != null && pojo.isMultiMode ? 9 : 1,
                true, false, true);
        RecyclerView grid = findViewById(R.id.picture_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        grid.setAdapter(pictureAdapter);

        List<LocalMediaFolder> folders = loadFolders();
        FolderAdapter folderAdapter = new FolderAdapter(this);
        folderAdapter.setOnFolderSelectedListener(new FolderAdapter.OnFolderSelectedListener() {
            @Override
            public void onFolderSelected(String name, List<LocalMedia> images) {
                // Replaces the grid's pictures with the chosen folder's list.
                pictureAdapter.setPictures(images);
            }
        });
        RecyclerView folderList = findViewById(R.id.folder_list);
        folderList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        folderList.setAdapter(folderAdapter);
        folderAdapter.setFolders(folders);
        // Index 0 always exists because loadFolders adds the all-pictures folder first, even when
        // the query finds no images.
        pictureAdapter.setPictures(folders.get(0).getImages());

        ((TextView) findViewById(R.id.btn_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = new ArrayList<>();
                for (LocalMedia media : pictureAdapter.getSelectedPictures()) {
                    paths.add(media.getPath());
                }
                // With nothing selected the list is empty but the result is still RESULT_OK;
                // leaving by back returns no data.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("outputList", paths));
                finish();
            }
        });
    }

    private List<LocalMediaFolder> loadFolders() {
        LocalMediaFolder all = new LocalMediaFolder(getString(R.string.picker_all_pictures));
        // LinkedHashMap keeps the folders in the order their newest image was met, so the strip
        // runs newest folder first.
        Map<String, LocalMediaFolder> folders = new LinkedHashMap<>();
        // Asks for path and modification time sorted newest first. Each image is appended in that
        // order, so every folder list is already newest first without extra sorting.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        while (cursor != null && cursor.moveToNext()) {
            String path = cursor.getString(0);
            LocalMedia media = new LocalMedia(path, cursor.getLong(1));
            // Folders are keyed by the parent directory's name only, so /a/Camera and /b/Camera
            // merge into one "Camera" folder. A path with no parent goes under "".
            String dir = new File(path).getParentFile() == null ? "" : new File(path).getParentFile().getName();
            if (!folders.containsKey(dir)) {
                folders.put(dir, new LocalMediaFolder(dir));
            }
            folders.get(dir).getImages().add(media);
            // Each image sits both in its own folder and in the all-pictures folder.
            all.getImages().add(media);
        }
        if (cursor != null) {
            // The cursor is closed only after the loop has read every row.
            cursor.close();
        }
        List<LocalMediaFolder> list = new ArrayList<>();
        list.add(all);
        // The all-pictures folder comes first, then the per-directory folders in map order.
        list.addAll(folders.values());
        return list;
    }
}
