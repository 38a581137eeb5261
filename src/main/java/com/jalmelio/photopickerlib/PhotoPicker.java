package com.jalmelio.photopickerlib;

import android.app.Activity;
import android.content.Intent;

import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;

/**
 * Opens the photo picker for a result: the caller's onActivityResult gets the pojo's request code
 * and the picked paths in the "outputList" extra.
 */
public class PhotoPicker {
    public static void start(Activity activity, PickerPhotoPOJO pojo) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra("pojo", pojo);
        activity.startActivityForResult(intent, pojo.requestCode);
    }
}
