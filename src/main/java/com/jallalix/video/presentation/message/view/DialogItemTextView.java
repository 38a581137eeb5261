/*
 * Renders a chat text row: a circular avatar, the message text, and a send-state indicator that is
 * either a spinner or a fail icon. bindItem wires the avatar to the author's target through the
 * navigator callback when one is available, and maps item.status to the indicator. On a failed
 * row, the fail icon reports the message text and the row position to the listener stored by
 * setPositionAndListener. That call must therefore come before bindItem for the retry handler to
 * be attached.
 */
package com.jallalix.video.presentation.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.jallalix.video.presentation.message.pojo.DialogItem;
import com.jallalix.video.presentation.message.pojo.MessagePOJO;
import com.zaldator.video.R;

public class DialogItemTextView extends DialogItemView {

    /**
     * These view references are filled in onFinishInflate and are null before it.
     */
    private UniversalImageView avatarView;
    private TextView messageView;
    private ProgressBar loadingView;
    private ImageView failView;


    public DialogItemTextView(Context context) {
        this(context, null);
        this.hostContext = context;
    }

    /**
     * Set only by the single-argument constructor after the chained constructor returns. Inflation
     * from XML uses the two-argument constructor, which leaves this null.
     */
    private Context hostContext;

    public DialogItemTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bindItem(final MessagePOJO.Author author, DialogItem item) {

        // The else branch clears the avatar handler so a rebound row does not open the previous
        // author.
        if (author.isTargetAvailable()) {
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    callback.handleTarget(author);//跳到个人详情
                }
            });
        } else {
            avatarView.setOnClickListener(null);
        }


        avatarView.setImageUrl(author.avatar);
        messageView.setText(item.message);
        Log.i("MX", item.status + "");
        // Status 1 shows the spinner, status 2 shows the fail icon, and any other value hides
        // both.
        if (item.status == 1) {
            failView.setVisibility(GONE);
            loadingView.setVisibility(VISIBLE);
        } else if (item.status == 2) {
            failView.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
            if (listener != null) {
                // The text is captured now, so a retry reports the message bound at this moment.
                // Position, by contrast, is the field read at click time, so it reflects the
                // latest setPositionAndListener call.
                final String message = item.message;
                failView.setOnClickListener(new OnClickListener() {
                    @Override

                    public void onClick(View v) {
                        listener.onPrimaryAction(message, position);
                    }
                });
            }
        } else {
            failView.setVisibility(GONE);
            loadingView.setVisibility(GONE);
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = findViewById(R.id.itemAvatar);
        // The circle setting is applied once at inflation and holds for every avatar bound later.
        avatarView.setAsCircle(true);
        messageView = findViewById(R.id.tvName);
        loadingView = findViewById(R.id.itemLoading);
        failView = findViewById(R.id.itemFail);
    }
}
