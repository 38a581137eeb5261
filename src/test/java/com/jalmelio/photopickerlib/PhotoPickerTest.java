/*
 * Runs the photo picker from start to result. The Pictures provider is registered under
 * MediaStore's authority and answers every query with three image rows in two folders.
 * PhotoPicker.start launches PhotoPickerActivity for result, and the test replays the started
 * intent into that activity. It then picks a folder and a picture, presses done, and checks the
 * path returned in the outputList extra.
 */
package com.jalmelio.photopickerlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoPickerTest {

    /** The device's picture store: two pictures in DCIM/Camera, one in Pictures/Saved. */
    public static class Pictures extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The projection, selection and sort order are ignored, and the rows come back out of date
         * order (200, 300, 100). Grouping and ordering are left to the picker, which the counts
         * and the picked path below depend on.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED});
            c.addRow(new Object[]{"/sdcard/DCIM/Camera/b.jpg", 200L});
            c.addRow(new Object[]{"/sdcard/Pictures/Saved/c.jpg", 300L});
            c.addRow(new Object[]{"/sdcard/DCIM/Camera/a.jpg", 100L});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void picksAPictureFromAFolderAndReturnsItsPathInOutputList() {
        // nativeLibraryDir is given a real directory before Fresco.initialize runs.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // Registering under MediaStore.AUTHORITY sends the picker's media queries to Pictures.
        Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PickerPhotoPOJO pojo = new PickerPhotoPOJO();
        pojo.requestCode = 1003;
        PhotoPicker.start(caller, pojo);
        // Only the intent from the caller's startActivityForResult is used, and it is replayed
        // into the picker below.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;

        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView folders = picker.findViewById(R.id.folder_list);
        // Three entries for two folders means the list holds one more item than there are folders.
        assertEquals(3, folders.getAdapter().getItemCount());
        folders.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = picker.findViewById(R.id.picture_grid);
        // Two pictures means the clicked entry is DCIM/Camera, the only folder with two rows.
        assertEquals(2, grid.getAdapter().getItemCount());
        // Child 1 must be a.jpg, which is newer-first order in the grid: b.jpg (200) comes first
        // and a.jpg (100) second.
        grid.getChildAt(1).performClick();
        picker.findViewById(R.id.btn_done).performClick();

        // Done finishes the picker with RESULT_OK and the chosen paths as a string list under
        // outputList.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<String> out = shadowOf(picker).getResultIntent().getStringArrayListExtra("outputList");
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/a.jpg"), out);
    }
}
