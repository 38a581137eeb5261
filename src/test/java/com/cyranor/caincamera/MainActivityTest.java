/*
 * Robolectric tests that drive the launcher screen by clicking each button and checking which
 * screen it starts and with which extras. Each test builds MainActivity and stores it in the
 * controller field, which click() reads. click() waits out resource copying, clicks, drains the
 * main looper and returns the intent that was started. The second test checks that cancelling the
 * album-type dialog leaves the other buttons usable.
 */
package com.cyranor.caincamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyranor.cameralibrary.engine.CameraActivity;
import com.cyranor.scan.activity.MediaScanActivity;
import com.cyranor.scan.picker.ScanConfig;
import com.cyranor.video.activity.MagicPhotoToolActivity;
import com.tools.videobuild.activity.LoginActivity;
import com.zaldator.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MainActivityTest {

    /**
     * Each test sets this before calling click(), which reads the activity from it.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Returns null when the click started no screen, for example when it only opened a dialog.
     */
    private Intent click(int button) throws InterruptedException {
        MainActivity activity = controller.get();
        // Polls up to 100 times at 20 ms, about 2 s, while MainActivity still copies resources;
        // after that the click goes ahead regardless.
        for (int i = 0; i < 100 && activity.resourcesCopying; i++) {
            Thread.sleep(20);
        }
        // Cycles the activity through pause and resume before each click, as when coming back from
        // the screen the previous click opened.
        controller.pause().resume();
        activity.findViewById(button).performClick();
        // Runs the click's posted work on the main looper so the started intent is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachButtonReachesItsScreen() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(CameraActivity.class.getName(), click(R.id.btn_camera).getComponent().getClassName());
        assertEquals(MediaScanActivity.class.getName(), click(R.id.btn_edit_picture).getComponent().getClassName());
        // The picture-edit button also sets the shared ScanConfig singleton to images only; the
        // video button below switches it to videos only.
        assertTrue(ScanConfig.getInstance().isImageOnly());
        assertEquals(MediaScanActivity.class.getName(), click(R.id.btn_edit_video).getComponent().getClassName());
        assertTrue(ScanConfig.getInstance().isVideoOnly());
        assertEquals(LoginActivity.class.getName(), click(R.id.btn_mode_tool).getComponent().getClassName());
        assertEquals("modelist", click(R.id.btn_yyang_mode).getStringExtra("type"));

        Intent magic = click(R.id.btn_magic_photo);
        assertEquals(com.cyranor.video.activity.MagicPhotoActivity.class.getName(), magic.getComponent().getClassName());
        // The magic-photo intent names a folder in its path extra; a json file inside that folder
        // shows the bundled template was unpacked there.
        assertTrue("the asset template is unzipped", new java.io.File(magic.getStringExtra("path"), "json").exists());

        // This button opens a dialog rather than a screen, so the value click() returns is not
        // used.
        click(R.id.btn_magic_photo_tool);
        androidx.appcompat.app.AlertDialog types = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Chooses the third list entry (position and id 2), which must open the tool in mask-photo
        // mode with isVertical set.
        types.getListView().performItemClick(null, 2, 2);
        Intent tool = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MagicPhotoToolActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals("mask-photo", tool.getStringExtra("type"));
        assertTrue(tool.getBooleanExtra("isVertical", false));
    }

    @Test
    public void cancellingTheAlbumDialogFreesTheOtherButtons() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();

        click(R.id.btn_magic_photo_tool);
        // Back cancels the dialog. The camera click below skips click() and its pause and resume,
        // so only the cancel can have freed the buttons.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        controller.get().findViewById(R.id.btn_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull("the camera button still answers after the dialog is cancelled", camera);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
    }
}
