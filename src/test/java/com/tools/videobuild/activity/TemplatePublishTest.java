/*
 * Publishes a template after signing in as admin. A small zip with one config.json entry is
 * written at the temp path, and the preview screen is opened with base, music and that path. Its
 * form is checked for readable spinner choices, an upload button inside its title bar and a prompt
 * when nothing is chosen. With a channel and a type chosen, the upload posts to the add endpoint
 * and starts the maker screen with clear-top, where the new template's name is expected in the
 * first row.
 */
package com.tools.videobuild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.activity.AppStart;
import com.jallalix.video.presentation.mine.TestBackend;
import com.tools.videobuild.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import netlib.AppPaths;
import start.Phone;
import stubserver.StubServer;

/** A composed template is published with name, channel and type, and then shows in the maker list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = Phone.QUALIFIERS)
public class TemplatePublishTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        AppStart.init();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the selection, then measures, lays out at 400 by 60 and idles the main looper, so the
     * spinner's selected view exists and its queued work has run before the test reads it.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        spinner.measure(0, 0);
        spinner.layout(0, 0, 400, 60);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void publishedTemplateIsListed() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.name)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText("admin123");
        login.findViewById(R.id.login_button).performClick();
        TestBackend.await(login::isFinishing);
        shadowOf(login).getNextStartedActivity();   // the maker screen the sign-in opens
        // The parent folder may not exist on the test host, so it is created before the zip is
        // written.
        new File(AppPaths.TEMP_ZIP_PATH).getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(AppPaths.TEMP_ZIP_PATH))) {
            zip.putNextEntry(new ZipEntry("config.json"));   // what the compose screen packs
            zip.write("{}".getBytes());
        }

        Intent intent = new Intent().putExtra("base", "u1").putExtra("music", "u4").putExtra("mp4_path", new File(AppPaths.TEMP_ZIP_PATH).getPath());
        ModePreviewActivity preview = Robolectric.buildActivity(ModePreviewActivity.class, intent).setup().get();
        Spinner channel = preview.findViewById(R.id.spinner_category);
        // More than one entry is waited for because position 0 holds the placeholder choice.
        TestBackend.await(() -> channel.getAdapter() != null && channel.getAdapter().getCount() > 1);
        ((EditText) preview.findViewById(R.id.name)).setText("海边日落");
        // Position 0 on both spinners leaves the form without a real choice, for the prompt
        // checked below.
        select(channel, 0);
        select(preview.findViewById(R.id.spinner_type), 0);
        // 请选择 can be read on the dark screen, and 上传 lies whole in its title bar
        for (int id : new int[]{R.id.spinner_category, R.id.spinner_type}) {
            TextView choice = (TextView) ((Spinner) preview.findViewById(id)).getSelectedView();
            assertTrue(choice.getText() + " readable", Phone.contrast(choice) >= 3);
        }
        TextView upload = preview.findViewById(R.id.preview_button);
        Rect bar = Phone.bounds((View) upload.getParent());
        // The button's rectangle must lie within its parent's, and its text layout must fit the
        // height left after padding, so the label is neither cut off nor pushed out of the bar.
        assertTrue("上传 whole in the title bar", bar.contains(Phone.bounds(upload))
                && upload.getLayout().getHeight() <= upload.getHeight() - upload.getTotalPaddingTop() - upload.getTotalPaddingBottom());
        preview.findViewById(R.id.preview_button).performClick();
        assertEquals("请输入名称，分类和类别", ShadowToast.getTextOfLatestToast());   // 请选择 is no choice

        select(channel, 1);
        // Channel 1 and type 2 are real choices, so this time the form passes its check.
        select(preview.findViewById(R.id.spinner_type), 2);
        preview.findViewById(R.id.preview_button).performClick();
        TestBackend.await(() -> shadowOf(preview).peekNextStartedActivity() != null);
        TestBackend.await(() -> server.log().contains("POST api.videoapp.example /web/admin/utools/add 200"));
        assertTrue(server.log().contains("POST api.videoapp.example /web/admin/utools/add 200"));
        Intent maker = shadowOf(preview).getNextStartedActivity();
        assertEquals(ModeCreateActivity.class.getName(), maker.getComponent().getClassName());
        // The flag is tested by masking, so other flags may be set as well.
        assertTrue((maker.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        ModeCreateActivity list = Robolectric.buildActivity(ModeCreateActivity.class, maker).setup().get();
        RecyclerView recycler = list.findViewById(R.id.list_video_select);
        TestBackend.await(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 0);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 720, 1280);
        View first = recycler.findViewHolderForAdapterPosition(0).itemView;
        // The name typed above, found in the first row, shows that the newly published template
        // heads the list.
        assertEquals("海边日落", ((TextView) first.findViewById(R.id.item_name)).getText().toString());
    }
}
