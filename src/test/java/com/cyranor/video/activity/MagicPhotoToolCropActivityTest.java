/*
 * Checks MagicPhotoToolCropActivity's mask form and its layer photo. Four fields hold the mask's
 * left, top, width and height as fractions. btn_mask_ok checks them, then opens the picker for
 * images only. Picks delivered through ScanConfig's result listener set the main image first and
 * then the layer's photo. Finishing returns result code 1001 with maskRect and cropImage.
 */
package com.cyranor.video.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyranor.scan.activity.MediaScanActivity;
import com.cyranor.scan.picker.ScanConfig;
import com.cyranor.video.R;
import com.cyranor.video.widget.MagicMergeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MagicPhotoToolCropActivityTest {

    /**
     * Writes an 80x60 PNG filled with one colour to a new temp file and returns its absolute path,
     * so each pick gets its own file.
     */
    private static String image(int color) throws Exception {
        File file = File.createTempFile("crop", ".png");
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Unlike the tool test's settle, this one never asserts: it stops after 150 rounds or once the
     * condition holds, and callers that need the condition check it afterwards.
     */
    private static void settle(MagicPhotoToolCropActivity activity, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // Asks fl_contain to lay out again each round, because re-measuring the decor view at
            // an unchanged 480x800 may otherwise skip children that have not requested layout.
            activity.findViewById(R.id.fl_contain).requestLayout();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Thread.sleep(20);
        }
    }

    /**
     * Hands one path to the picker's listener with a false flag, as these tests pass for images.
     */
    private static void pick(String path) {
        ScanConfig.getInstance().resultListener.onResult(Collections.singletonList(android.net.Uri.fromFile(new File(path))),
                Collections.singletonList(path), Collections.singletonList(false));
    }

    @Test
    public void maskRectAndLayerPhotoComeBackAsTheCropResult() throws Exception {
        MagicPhotoToolCropActivity activity = Robolectric.buildActivity(MagicPhotoToolCropActivity.class).setup().visible().get();
        ((EditText) activity.findViewById(R.id.edt_mask_left)).setText("0.1");
        // Only the left field is filled, so the form is refused with the incomplete-input toast.
        activity.findViewById(R.id.btn_mask_ok).performClick();
        assertEquals("请添加完整", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edt_mask_top)).setText("0.2");
        ((EditText) activity.findViewById(R.id.edt_mask_width)).setText("0.5");
        ((EditText) activity.findViewById(R.id.edt_mask_height)).setText("0.25");
        // With all four fields filled, the same button now opens the picker.
        activity.findViewById(R.id.btn_mask_ok).performClick();
        // The picker opens for images only.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaScanActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(ScanConfig.getInstance().isImageOnly());

        // The first picked image is the main image; the crop layer then appears over it.
        pick(image(Color.BLUE));
        ViewGroup layer = activity.findViewById(R.id.fl_layer);
        // The layer view appears only after the main image has been picked.
        settle(activity, () -> layer.getChildCount() > 0);
        assertEquals(1, layer.getChildCount());
        // A tap on the layer picks its photo.
        layer.getChildAt(0).performClick();
        pick(image(Color.RED));
        final MagicMergeLayout merge = (MagicMergeLayout) layer.getChildAt(0);
        settle(activity, () -> merge.getPhotoView().getDrawable() != null);

        // Finishing sets the result; the fractions come back exactly as typed, in left, top,
        // width, height order.
        activity.finish();
        assertEquals(1001, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertArrayEquals(new float[]{0.1f, 0.2f, 0.5f, 0.25f}, result.getFloatArrayExtra("maskRect"), 0f);
        assertNotNull(result.getStringExtra("cropImage"));
        assertTrue(new File(result.getStringExtra("cropImage")).exists());
    }

    @Test
    public void nonNumericMaskValueShowsToastAndOpensNothing() {
        MagicPhotoToolCropActivity activity = Robolectric.buildActivity(MagicPhotoToolCropActivity.class).setup().visible().get();
        ((EditText) activity.findViewById(R.id.edt_mask_left)).setText(".");
        ((EditText) activity.findViewById(R.id.edt_mask_top)).setText("0.2");
        ((EditText) activity.findViewById(R.id.edt_mask_width)).setText("0.5");
        ((EditText) activity.findViewById(R.id.edt_mask_height)).setText("0.25");
        activity.findViewById(R.id.btn_mask_ok).performClick();
        // "." does not parse as a number, so the toast appears and no picker starts.
        assertEquals("请输入有效数字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
