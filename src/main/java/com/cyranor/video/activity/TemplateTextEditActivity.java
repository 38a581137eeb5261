/*
 * Edits one short text for a magic template, capped at a length the caller passes in, and hands
 * the confirmed text back through the static editedText field. A TextWatcher keeps the character
 * counter in sync. Confirming with empty text is refused with a toast.
 */
package com.cyranor.video.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cyranor.utilslibrary.statusbar.TestStatusBar;
import com.cyranor.video.ResourceIds;
import com.jalmelio.netlib.entity.VideoSignatureCollect;
import com.jallalix.video.analytics.AnalyticsHelper;

/**
 * 魔法模板文字编辑器
 */
public class TemplateTextEditActivity extends AppCompatActivity {

    /**
     * Reset to "" in every onCreate, so backing out leaves it empty; only a confirmed non-empty
     * text is stored here. No result intent is set.
     */
    public static String editedText = "";
    EditText editText;
    TextView cleanButton;
    TextView hintText;
    int maxLength = 16;   // 最大可编辑字符长度(默认16)
    ImageView backButton;
    View confirmButton;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.activity_template_text_edit);
        TestStatusBar.setRootViewFitsSystemWindows(this, true);
        TestStatusBar.setTranslucentStatus(this);
        TestStatusBar.setStatusBarDarkTheme(this, false);
        TestStatusBar.setStatusBarColor(this, getResources().getColor(ResourceIds.ColorIds.mode_compose_black));

        editedText = "";
        editText = findViewById(ResourceIds.ViewIds.editText);
        String hit = "";

        if(getIntent().hasExtra("hit")) {
            hit = getIntent().getStringExtra("hit");
        }
        // The "max" extra, 16 when absent, both caps input through the LengthFilter and appears in
        // the counter.
        maxLength = getIntent().getIntExtra("max",16);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        cleanButton = findViewById(ResourceIds.ViewIds.tv_clean);
        hintText = findViewById(ResourceIds.ViewIds.tv_tishi);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
            }
        });
        // The watcher is added before setText(hit), so the counter also reflects the initial text.
        // A "hit" of "abc" with max 16 shows 3/16 followed by a fixed suffix.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hintText.setText(editText.getText().toString().length()+
                        "/"+maxLength+"\u5b57\u7b26");
            }
        });
        // setText passes through the length filter, so a "hit" longer than maxLength is cut to
        // maxLength characters.
        editText.setText(hit);
        backButton = findViewById(ResourceIds.ViewIds.video_crop_back);
        confirmButton = findViewById(ResourceIds.ViewIds.video_crop_ok);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = editText.getText().toString();
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(getApplicationContext(), "\u8bf7\u8f93\u5165\u6587\u5b57", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The template name comes from the static collector that ModeDetailsActivity fills
                // when it binds a template.
                AnalyticsHelper.onEventWithParams(v.getContext(), "nsq_characterTosucc_click", "name",VideoSignatureCollect.getTemplateName());

                editedText = s;
                finish();
            }
        });
    }
}
