/*
 * Fills an image row of a dialog: the author's avatar as a circle, the image url parsed from
 * item.data, and the spinner and failure overlays chosen by item.status. The JSON is read into
 * DialogNoticeItem.Cover only for its url field, using gson inherited from DialogItemView.
 */
package com.jallalix.video.presentation.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.jallalix.video.presentation.message.pojo.DialogItem;
import com.jallalix.video.presentation.message.pojo.DialogNoticeItem;
import com.jallalix.video.presentation.message.pojo.MessagePOJO;
import com.zaldator.video.R;

/**
 * An image row of a dialog; item.data holds {"url": ...}. Status 1 shows the spinner, 2 the
 * failure icon.
 */
public class DialogItemImageView extends DialogItemView {
    private UniversalImageView avatarView;
    private UniversalImageView imageView;
    private View loadingView;
    private View failView;

    public DialogItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = findViewById(R.id.itemAvatar);
        avatarView.setAsCircle(true);
        imageView = findViewById(R.id.itemImage);
        loadingView = findViewById(R.id.itemLoading);
        failView = findViewById(R.id.itemFail);
    }

    @Override
    public boolean bindItem(MessagePOJO.Author author, DialogItem item) {
        // A null author leaves the avatar as it was.
        if (author != null) {
            avatarView.setImageUrl(author.avatar);
        }
        // Null data gives a null url instead of being parsed.
        DialogNoticeItem.Cover image = item.data == null ? null : gson.fromJson(item.data, DialogNoticeItem.Cover.class);
        imageView.setImageUrl(image == null ? null : image.url);
        // Status 0 hides both overlays; status 1 shows only the spinner and status 2 only the
        // failure icon.
        loadingView.setVisibility(item.status == 1 ? VISIBLE : GONE);
        failView.setVisibility(item.status == 2 ? VISIBLE : GONE);
        // Every item is reported as bound.
        return true;
    }
}
