/*
 * Checks the feedback text, sends it with the optional contact on a background thread, and handles
 * the reply back on the UI thread. The submit button is disabled while a request runs, so one form
 * makes one request. It is enabled again only on failure; success closes the screen.
 */
package com.jallalix.video.presentation.mine.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyranor.video.feedback.FeedbackHelper;
import com.jallalix.video.common.activity.BaseActivity;
import com.zaldator.video.R;

import org.json.JSONObject;

/**
 * Feedback form of the settings screen. The text goes to FeedbackHelper, prefixed with the
 * screen it came from (extra "from"); a response with code 200 is a success.
 */
public class FeedBackActivity extends BaseActivity {
    private EditText contentView;
    private EditText contactView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j2_feedback_activity);
        ((TextView) findViewById(R.id.tool_bar_title)).setText(R.string.j2_setting_feedback);
        findViewById(R.id.tool_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentView = findViewById(R.id.feedbackContent);
        contactView = findViewById(R.id.feedbackContact);
        findViewById(R.id.feedbackSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String content = contentView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.j2_feedback_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // String concatenation turns a missing "from" extra into the prefix "null-".
        final String text = getIntent().getStringExtra("from") + "-" + content;
        final String contact = contactView.getText().toString().trim();
        findViewById(R.id.feedbackSubmit).setEnabled(false);
        // submitFeedback returns the response directly, so it runs on a worker thread to keep the
        // UI thread free.
        new Thread() {
            @Override
            public void run() {
                final String response = new FeedbackHelper().submitFeedback(FeedBackActivity.this, text, contact);
                // onSubmitted touches views and toasts, so it is posted back to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSubmitted(response);
                    }
                });
            }
        }.start();
    }

    private void onSubmitted(String response) {
        int code = 0;
        try {
            // A reply that is not JSON throws and leaves code at 0; a JSON reply without "code"
            // also gives 0 through optInt.
            code = new JSONObject(response).optInt("code");
        } catch (Exception e) {
            // an empty or unreadable answer is a failure
        }
        Toast.makeText(this, code == 200 ? R.string.feedback_success : R.string.feedback_fail, Toast.LENGTH_SHORT).show();
        if (code == 200) {
            finish();
        } else {
            findViewById(R.id.feedbackSubmit).setEnabled(true);
        }
    }
}
