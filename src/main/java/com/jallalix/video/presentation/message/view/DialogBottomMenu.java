/*
 * Sends text and images for one dialog and tracks each send through the dialog list. A new item is
 * added with status 1, the position returned by addItem is kept, and the network result sets that
 * position to 0 or 2. bindTarget supplies the receiver uid and the author of sent rows, and
 * setDialogList must be called before any send. The image button only starts the picker with
 * request code 1001; sendImage takes a file path.
 */
package com.jallalix.video.presentation.message.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalmelio.photopickerlib.PhotoPicker;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;
import com.jallalix.video.api.UserApi;
import com.jallalix.video.presentation.message.listener.DialogItemListener;
import com.jallalix.video.presentation.message.listener.MessageActionListener;
import com.jallalix.video.presentation.message.pojo.DialogItem;
import com.jallalix.video.presentation.message.pojo.DialogPOJO;
import com.jallalix.video.presentation.message.pojo.MessagePOJO;
import com.zaldator.video.R;

import rx.Observable;
import rx.Subscriber;

/**
 * The send bar under a dialog: a text field, a send button and an image button. A sent message
 * shows at once with status 1 (sending), then 0 on success or 2 on failure; a tap on a failed
 * text row (onPrimaryAction) sends it again.
 */
public class DialogBottomMenu extends LinearLayout implements MessageActionListener {
    private EditText inputView;
    private DialogItemListener dialogList;
    private MessagePOJO.Author mine;
    private String target;

    public DialogBottomMenu(Context context) {
        this(context, null);
    }

    public DialogBottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inputView = findViewById(R.id.dialogInput);
        findViewById(R.id.dialogSend).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed input that is empty or whitespace-only is ignored.
                String text = inputView.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    // The field is cleared before sending, so a second tap finds it empty and
                    // sends nothing.
                    inputView.setText("");
                    // -1 marks a new message rather than a resend.
                    sendText(text, -1);
                }
            }
        });
        findViewById(R.id.dialogImage).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerPhotoPOJO pojo = new PickerPhotoPOJO();
                pojo.isMultiMode = false;
                pojo.requestCode = 1001;
                // The context is cast to Activity, so this view must be inflated in an Activity.
                PhotoPicker.start((Activity) getContext(), pojo);
            }
        });
    }

    public void bindTarget(DialogPOJO.Menu menu, MessagePOJO.Author target, MessagePOJO.Author mine) {
        // The target is stored as its uid string, or null when no target is given; menu is not
        // read here.
        this.target = target == null ? null : String.valueOf(target.uid);
        this.mine = mine;
    }

    public void setDialogList(DialogItemListener dialogList) {
        this.dialogList = dialogList;
    }

    public void sendImage(String path) {
        DialogItem item = newItem("image");
        // A local file URL lets the row show the picked image before the upload finishes.
        item.data = "{\"url\":\"file://" + path + "\"}";
        // The position returned by addItem is what post later updates.
        post(UserApi.uploadImage(target, path), dialogList.addItem(item));
    }

    private void sendText(String text, int position) {
        // A negative position adds a new row. Any other position is a resend that reuses the
        // failed row and sets it back to status 1.
        if (position < 0) {
            DialogItem item = newItem("text");
            item.message = text;
            position = dialogList.addItem(item);
        } else {
            dialogList.updateItemStatus(position, 1);
        }
        post(UserApi.sendMessage(target, text), position);
    }

    private DialogItem newItem(String type) {
        DialogItem item = new DialogItem();
        item.type = type;
        item.sender = true;
        item.status = 1;
        item.author = mine;
        // The timestamp is in seconds, not milliseconds.
        item.timestamp = System.currentTimeMillis() / 1000;
        return item;
    }

    private void post(Observable<Boolean> request, final int position) {
        request.subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dialogList.updateItemStatus(position, 2);
            }

            @Override
            public void onNext(Boolean sent) {
                // A false or null result marks the row failed, the same as an error.
                dialogList.updateItemStatus(position, Boolean.TRUE.equals(sent) ? 0 : 2);
            }
        });
    }

    /** Resends the text of the failed row at position. */
    @Override
    public void onPrimaryAction(String message, int position) {
        sendText(message, position);
    }

    @Override
    public void onSecondaryAction(String url, int actionType) {
    }
}
