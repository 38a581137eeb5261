/*
 * Hosts one chat fragment, chosen from the launching intent's "url" and "type" extras, below a
 * toolbar title, and passes image-picker results on to that fragment. The fragment registers
 * itself through setDialogFragment once it is attached, so onActivityResult reaches it only after
 * that registration; earlier results are dropped.
 */
package com.jallalix.video.presentation.message.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.jallalix.video.common.activity.ChannelActivity;
import com.jallalix.video.presentation.message.main.DialogBaseFragment;
import com.zaldator.video.R;

public class DialogActivity extends ChannelActivity {

    private TextView titleView;

    public DialogBaseFragment dialogFragment;

    @Override
    public void initViews() {
        // The layout must contain toolbarTitle and fragmentContainer, which initTitleView and
        // loadDialogFragment look up.
        setContentView(R.layout.tm_message_dialog_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The title view has to be found before any setTitle call, because onTitleChanged
        // dereferences it with no null check.
        initTitleView();
        loadDialogFragment();
    }

    public void setDialogFragment(DialogBaseFragment df) {
        this.dialogFragment = df;
    }

    private void loadDialogFragment() {

        Intent intent = getIntent();
        String dialogUrl = intent.getStringExtra("url"),
                dialogType = intent.getStringExtra("type");
        DialogBaseFragment df = DialogBaseFragment.createFragment(dialogType, dialogUrl);
        if (df == null) {
            toast("");
            return;
        }
        // just set up dialog
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace clears whatever fragmentContainer already holds, so the container only ever
        // holds the latest chat fragment.
        transaction.replace(R.id.fragmentContainer, df);
        transaction.commit();
    }

    private void initTitleView() {
        titleView = findViewById(R.id.toolbarTitle);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);

        titleView.setText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without an extras bundle are ignored, and the request code is not checked. The
        // outputList value is passed on as-is, even when null, and onImagesSelected ignores a null
        // list.
        if (data == null) return;
        Bundle bundle = data.getExtras();
        if (bundle == null) return;

        if (dialogFragment != null) {
            dialogFragment.onImagesSelected(bundle.getStringArrayList("outputList"));
        }
    }

}
