/*
 * Complaint form for a single video. The user picks one of five radio reasons or types a
 * description, and the commit button posts both to the product report endpoint together with the
 * video id from the intent. A radio listener turns the checked button into selectedReason, with 0
 * meaning none, and typing clears the radio selection. checkAndSubmit validates the input, shows
 * progress and disables the button; the subscriber in submitReport then calls handleSubmitResult,
 * which closes the screen on success or re-enables the button on failure, after hiding the
 * keyboard in either case.
 */
package com.jallalix.video.presentation.mine.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jallalix.video.common.activity.BaseActivity;
import com.zaldator.video.R;

import java.io.File;

import rx.Subscriber;

public class ReportVideoActivity extends BaseActivity {
    public static boolean activeFlag = false;
    public static boolean pendingFlag = false;
    /**
     * Id of the video being reported, read from the "video_id" extra; it is set to empty only if
     * reading the extra throws.
     */
    private String videoId;
    private Button commitButton;
    private EditText descEditText;
    private ProgressBar progressBar;
    private View rootView;
    private File reportFile = null;
    private String reportContent = "";
    /**
     * Reason code sent to the server: 0 for none, 1 to 5 for the radio buttons report_one to
     * report_five.
     */
    private int selectedReason = 0;
    private RadioGroup reportItems;
    /**
     * Maps the checked radio id to a reason code. When no button is checked, as after clearCheck,
     * the default branch leaves selectedReason at its previous value.
     */
    private RadioGroup.OnCheckedChangeListener reasonChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {
            group.getCheckedRadioButtonId();
            switch (group.getCheckedRadioButtonId()) {
                case R.id.report_one:
                    selectedReason = 1;
                    break;
                case R.id.report_two:
                    selectedReason = 2;
                    break;
                case R.id.report_three:
                    selectedReason = 3;
                    break;
                case R.id.report_four:
                    selectedReason = 4;
                    break;
                case R.id.report_five:
                    selectedReason = 5;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, because
        // Android requires window features to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yy_report_vidoe_information);
        initViews();
    }

    private void initViews() {
        try {
            videoId = getIntent().getStringExtra("video_id");
        } catch (Exception e) {
            e.printStackTrace();
            videoId = "";
        }
        // On API 21 and above the status bar is made translucent and a background view is shown in
        // its place.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            findViewById(R.id.statusbar_bg).setVisibility(View.VISIBLE);
        }
        rootView = findViewById(R.id.rl_root);
        findViewById(R.id.tool_bar_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same keyboard handling as the first half of hideKeyboard, done before the screen
                // closes.
                if (descEditText != null) {
                    descEditText.clearFocus();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(descEditText.getWindowToken(), 0);
                }
                finish();
            }
        });
        ((TextView) findViewById(R.id.tool_bar_title)).setText("投诉");

        commitButton = findViewById(R.id.btn_commit);
        descEditText = findViewById(R.id.edit_des);
        RelativeLayout relativeLayout = findViewById(R.id.relative_layout);
        progressBar = findViewById(R.id.progress);
        commitButton.setOnClickListener(commitClickListener);
        descEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Any non-empty text turns the button text white and clears the radio group, so a
                // typed description replaces a chosen reason on screen; emptying the field changes
                // neither.
                String description = descEditText.getEditableText().toString();
                if (TextUtils.isEmpty(description) == false) {
                    commitButton.setTextColor(getResources().getColor(android.R.color.white));
                    reportItems.clearCheck();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        reportItems = findViewById(R.id.report_items);
        reportItems.setOnCheckedChangeListener(reasonChangeListener);
    }


    /**
     * Hides the keyboard in two passes: first against the description field's window token, then,
     * if the input method is active, against whichever view has focus, skipping a missing view or
     * token.
     */
    public void hideKeyboard() {
        if (descEditText != null) {
            descEditText.clearFocus();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(descEditText.getWindowToken(), 0);
        }
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive()) {
            View view = getCurrentFocus();
            if (view != null) {
                IBinder binder = view.getWindowToken();
                if (binder != null) {
                    inputManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Acts only for the btn_commit id, logging an analytics event before validating and sending.
     */
    View.OnClickListener commitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.btn_commit:
                    MobclickAgent.onEvent(ReportVideoActivity.this, "yy_report_jubaotijiao_click_101");
                    checkAndSubmit();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts the video id, text and reason code to the report endpoint. onNext treats the emitted
     * value as a boolean, true meaning success and false failure, and an error also counts as
     * failure; both paths hide the progress bar before handleSubmitResult.
     */
    public void submitReport(String pro_id, String str_content, int selectradio) {
        Log.i("double", "=========ReportVideoActivity=====pro_id===========" + pro_id + "=====str_content=======" + str_content + "===========selectradio===" + selectradio);
        com.jallalix.video.api.UserApi.reportProduct("http://api.service.example/app/v2/product/report", pro_id, str_content, selectradio)
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                        handleSubmitResult(false);
                    }

                    @Override
                    public void onNext(Object o) {
                        progressBar.setVisibility(View.GONE);
                        if ((boolean) o) {
                            handleSubmitResult(true);
                        } else {
                            handleSubmitResult(false);
                        }
                    }
                });
    }

    /**
     * Rejects the submit only when the text is empty and no reason is chosen; text alone or a
     * reason alone is enough. Example: empty text with report_three checked sends reason 3 and
     * empty content.
     */
    private void checkAndSubmit() {
        String description = descEditText.getText().toString();
        if (description.equals("") && selectedReason == 0) {
            Log.i("double", "checkId========================" + selectedReason);
            Toast.makeText(this, "请选择或者输入你要举报的信息，谢谢！", Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Stays disabled while the request is in flight so repeated taps are ignored;
        // handleSubmitResult re-enables it only on failure.
        commitButton.setEnabled(false);
        submitReport(videoId, description, selectedReason);
        // After a typed description is sent, the reason and radio selection are reset; the request
        // already carries the values read above.
        if (!description.equals("")) {
            selectedReason = 0;
            reportItems.clearCheck();
        }
    }

    /**
     * Finishes a submit: success shows the success toast and closes the screen, and failure
     * restores the button so the user can retry.
     */
    private void handleSubmitResult(Boolean success) {
        progressBar.setVisibility(View.GONE);
        hideKeyboard();
        if (success) {
            Toast.makeText(ReportVideoActivity.this, getString(R.string.feedback_success), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            commitButton.setEnabled(true);
            Toast.makeText(ReportVideoActivity.this, getString(R.string.feedback_fail), Toast.LENGTH_SHORT).show();
        }
    }

}
