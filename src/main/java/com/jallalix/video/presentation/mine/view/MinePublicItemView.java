/*
 * A menu row made of an icon, a title and a notification badge, each found by id once inflation
 * finishes. The setters write straight to those child views, so they may be called only after
 * onFinishInflate has run.
 */
package com.jallalix.video.presentation.mine.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldator.video.R;

public class MinePublicItemView extends RelativeLayout {
    private ImageView itemIcon;
    private TextView itemTitle;
    private TextView itemNotify;

    public MinePublicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemIcon = findViewById(R.id.itemIcon);
        itemTitle = findViewById(R.id.itemTitle);
        itemNotify = findViewById(R.id.itemNotify);
    }

    public void setItem(int icon, String title) {
        setItemIcon(icon);
        setItemTitle(title);
    }

    public void setItemIcon(int res) {
        itemIcon.setImageResource(res);
    }

    public void setItemTitle(String title) {
        itemTitle.setText(title);
    }

    /**
     * Null and empty both count as empty here. The badge is then cleared and set GONE, so it takes
     * no space; any other text is shown and made visible.
     */
    public void setItemNotify(String notify) {
        if (!TextUtils.isEmpty(notify)) {
            itemNotify.setText(notify);
            itemNotify.setVisibility(VISIBLE);
        } else {
            itemNotify.setText("");
            itemNotify.setVisibility(GONE);
        }
    }

    /**
     * Only the badge receives this listener. Taps elsewhere on the row go to the row's own
     * listener.
     */
    public void setItemNotifyOnClickListener(View.OnClickListener listener) {
        itemNotify.setOnClickListener(listener);
    }
}
