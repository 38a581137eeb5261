/*
 * Opens the template text editor with a 4-character hint and a 6-character limit. It checks the
 * character counter, and that confirming empty text shows a toast. It then checks that a
 * 7-character text is cut to 6 and handed back through a static field.
 */
package com.cyranor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cyranor.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemplateTextEditActivityTest {

    @Test
    public void editedTextIsCutToTheTemplatesLengthAndHandedBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateTextEditActivity.class)
                .putExtra("hit", "中秋快乐").putExtra("max", 6);
        TemplateTextEditActivity activity = Robolectric.buildActivity(TemplateTextEditActivity.class, intent).setup().get();
        EditText edit = activity.findViewById(R.id.editText);
        // Counter reads hint length over limit: 4 of 6.
        assertEquals("4/6字符", ((TextView) activity.findViewById(R.id.tv_tishi)).getText().toString());

        // Clearing then confirming must be refused with a toast asking for text, leaving the
        // activity open.
        activity.findViewById(R.id.tv_clean).performClick();
        activity.findViewById(R.id.video_crop_ok).performClick();
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());

        // Seven characters against a limit of 6.
        edit.setText("花好月圆人团圆");
        activity.findViewById(R.id.video_crop_ok).performClick();
        assertTrue(activity.isFinishing());
        // The result is read from a static field, not a result intent; only the first six
        // characters survive.
        assertEquals("花好月圆人团", TemplateTextEditActivity.editedText);
    }
}
