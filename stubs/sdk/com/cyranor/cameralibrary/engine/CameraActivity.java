package com.cyranor.cameralibrary.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyranor.filterlibrary.callback.GalleryTypeCallback;
import com.cyranor.filterlibrary.callback.PathTypeCallback;
import com.cyranor.filterlibrary.model.GalleryType;

/**
 * Stand-in for the camera library's capture screen (the camera is a device and is not rebuilt):
 * it shows that no camera is available, and its gallery button hands the gallery type to the
 * caller's GalleryTypeCallback, as the real screen's gallery entry does.
 */
public class CameraActivity extends Activity {

    static GalleryTypeCallback galleryTypeCallback;
    static PathTypeCallback pathTypeCallback;

    static void open(Context context, GalleryTypeCallback gallery, PathTypeCallback path) {
        galleryTypeCallback = gallery;
        pathTypeCallback = path;
        Intent intent = new Intent(context, CameraActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText("没有可用的摄像头");
        layout.addView(message);
        Button gallery = new Button(this);
        gallery.setText("相册");
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (galleryTypeCallback != null) {
                    galleryTypeCallback.onGalleryType(GalleryType.ALL);
                }
                finish();
            }
        });
        layout.addView(gallery);
        setContentView(layout);
    }
}
