/*
 * Collects feedback on a template. The user picks one of three ratings stored in feedbackPosition
 * (1 satisfied, 2 indifferent, 3 dissatisfied), types a description and submits it. Submission
 * joins the template name, the rating label and the description into one text, sends it on a
 * background thread and handles the response on the UI thread. When the screen closes through
 * back, the exit view or a parsed response, the rating is returned with result code 111 under
 * feedback_position.
 */
package com.cyranor.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyranor.utilslibrary.statusbar.TestStatusBar;
import com.cyranor.video.ResourceIds;
import com.cyranor.video.feedback.FeedbackHelper;
import com.jalmelio.netlib.entity.VideoSignatureCollect;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeDetailFeedback extends AppCompatActivity implements View.OnClickListener {

    private EditText descInput;
    private ImageView feedbackSatisfied;
    private ImageView feedbackNoSense;
    private ImageView feedbackUnsatisfied;
    private TextView descCount;
    /**
     * 1, 2 or 3 for the three rating views, or -1 when the intent has no click_position; read by
     * setFeedbackResult and submitFeedback.
     */
    private int feedbackPosition;
    String coverUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceIds.LayoutIds.mode_details_feedback_layout);

        TestStatusBar.setStatusBarLightMode(this, true);
        TestStatusBar.setTranslucentStatus(this);
        TestStatusBar.setFitsSystemWindows(this, false);

        initViews();
        restoreFeedbackSelection();
    }

    private void restoreFeedbackSelection() {
        Intent intent = getIntent();
        feedbackPosition = intent.getIntExtra("click_position", -1);
        // Any value other than 1 to 3 preselects nothing.
        if (feedbackPosition == 1) {
            feedbackSatisfied.setSelected(true);
        }
        if (feedbackPosition == 2) {
            feedbackNoSense.setSelected(true);
        }
        if (feedbackPosition == 3) {
            feedbackUnsatisfied.setSelected(true);
        }
    }

    private void initViews() {
        Intent intent = getIntent();
        coverUrl = intent.getStringExtra("cover_url");
        descInput = findViewById(ResourceIds.ViewIds.input_desc);
        feedbackSatisfied = findViewById(ResourceIds.ViewIds.video_feedback_statisy);
        feedbackNoSense = findViewById(ResourceIds.ViewIds.video_feedback_nosense);
        feedbackUnsatisfied = findViewById(ResourceIds.ViewIds.video_feedback_unstatisy);
        descCount = findViewById(ResourceIds.ViewIds.desc_num);


        feedbackSatisfied.setOnClickListener(this);
        feedbackNoSense.setOnClickListener(this);
        feedbackUnsatisfied.setOnClickListener(this);
        findViewById(ResourceIds.ViewIds.mode_preview_name).setOnClickListener(this);
        findViewById(ResourceIds.ViewIds.mode_preview_exit).setOnClickListener(this);
        descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length out of 120, e.g. 37 characters show 37/120.
                descCount.setText(descInput.length() + "/120");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so it is attached when the back press finishes the
        // activity.
        setFeedbackResult();
        super.onBackPressed();
    }

    private void setFeedbackResult() {
        Intent intent = new Intent();
        intent.putExtra("feedback_position", feedbackPosition);
        this.setResult(111, intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The exit view returns the rating as back does, and the name view submits; any other
        // click comes from one of the three rating views.
        if (id == ResourceIds.ViewIds.mode_preview_exit) {
            setFeedbackResult();
            finish();
        } else if (id == ResourceIds.ViewIds.mode_preview_name) {
            submitFeedback();
        } else {
            if (id == ResourceIds.ViewIds.video_feedback_unstatisy) {
                feedbackPosition = 3;
            }
            if (id == ResourceIds.ViewIds.video_feedback_nosense) {
                feedbackPosition = 2;
            }
            if (id == ResourceIds.ViewIds.video_feedback_statisy) {
                feedbackPosition = 1;
            }
            updateSelection(v);
        }
    }

    private void submitFeedback() {
        String content = descInput.getText().toString();
        // An empty description stops submission with a toast, while the rating may be left unset.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, getString(ResourceIds.StringIds.video_feedback_no_content), Toast.LENGTH_SHORT).show();
            return;
        }
        String feedback = null;
        if (feedbackPosition == 1) {
            feedback = "满意";
        }
        if (feedbackPosition == 2) {
            feedback = "无感";
        }
        if (feedbackPosition == 3) {
            feedback = "不满意";
        }
        // With no rating, feedback stays null and string concatenation writes "null"; e.g. rating
        // 2 and text "ok" give "<template name>-无感-ok".
        final String feedbackText = VideoSignatureCollect.getTemplateName() + "-" + feedback + "-" + content;
        // The submission runs off the main thread, and only the response handling is posted back,
        // because it shows toasts and finishes the activity.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FeedbackHelper feedbackHelper = new FeedbackHelper();
                final String response = feedbackHelper.submitFeedback(ModeDetailFeedback.this, feedbackText, VideoSignatureCollect.getAuthorName());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleSubmitResult(response);
                    }
                });
            }
        }.start();
    }

    private void handleSubmitResult(String response) {
        // A null or empty response is ignored: no toast is shown and the screen stays open.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                // optInt returns 0 when code is missing, which takes the failure branch.
                int code = obj.optInt("code");
                if (code == 200) {
                    Toast.makeText(this, ResourceIds.StringIds.video_publish_feedback_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, ResourceIds.StringIds.video_publish_feedback_failed, Toast.LENGTH_SHORT).show();
                }
                // Success and failure both close the screen with the rating result; only a parse
                // error keeps it open.
                setFeedbackResult();
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
        }
    }

    private void updateSelection(View v) {
        // Tapping the selected rating deselects it, and tapping another selects it and clears the
        // other two, so at most one stays selected.
        boolean selected = v.isSelected();
        if (v == feedbackSatisfied) {
            v.setSelected(!selected);
            deselect(feedbackUnsatisfied);
            deselect(feedbackNoSense);
        } else if (v == feedbackUnsatisfied) {
            v.setSelected(!selected);
            deselect(feedbackNoSense);
            deselect(feedbackSatisfied);
        } else if (v == feedbackNoSense) {
            v.setSelected(!selected);
            deselect(feedbackUnsatisfied);
            deselect(feedbackSatisfied);
        }
    }

    private void deselect(View view) {
        if (view.isSelected()) {
            view.setSelected(false);
        }
    }
}
