/*
 * Shows the image_preview layout as this fragment-hosting screen's content, inflating it in
 * onCreate before the view-setup step runs.
 */
package com.tools.videobuild.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tools.videobuild.ResourceIds;

public class ImagePreviewActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.image_preview);
        setupViews();
    }

    private void setupViews() {
    }
}
