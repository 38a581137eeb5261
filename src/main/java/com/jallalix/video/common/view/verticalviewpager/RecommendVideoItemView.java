/*
 * A page container that keeps one video item's comment count in step with comment events. bind
 * supplies the cover image, the count TextView and the item. While the view is attached to a
 * window it is registered with EventHub. update rewrites the count text, and the item's stored
 * count, when a CommentEvent's proId equals the item's id.
 */
package com.jallalix.video.common.view.verticalviewpager;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.presentation.comment.pojo.CommentEvent;
import com.jallalix.video.presentation.event.EventHub;
import com.jallalix.video.util.StringUtils;

import java.util.Observable;
import java.util.Observer;

public class RecommendVideoItemView extends RelativeLayout implements Observer {

    public TextView commentCountView;
    private ImageView coverView;
    private VideoMainItem item;

    public RecommendVideoItemView(Context context) {
        this(context, null);
    }

    public RecommendVideoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendVideoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The cover is only stored. The count view and item are what update uses, and all three are
     * replaced on each rebind.
     */
    public void bind(ImageView coverView, TextView commentCountView, VideoMainItem item) {
        this.coverView = coverView;
        this.commentCountView = commentCountView;
        this.item = item;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while attached, so detached pages stop receiving events until
        // they are attached again.
        EventHub.getInstance().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventHub.getInstance().deleteObserver(this);
    }

    /**
     * 被观察者回调方法
     */
    @Override
    public void update(Observable observable, Object o) {
        if (!(o instanceof CommentEvent)) return;
        CommentEvent model = (CommentEvent) o;
        // Events arriving before bind, or with an empty id on either side, are ignored.
        if (null == item || TextUtils.isEmpty(item.id) || TextUtils.isEmpty(model.proId))
            return;
        if (item.id.equals(model.proId)) {
            // Shows the formatted count, and also stores the raw number on the item so later binds
            // of the same item show the new value.
            commentCountView.setText(StringUtils.formatCount(model.totalComment));
            item.comentNum = model.totalComment;
        }
    }
}
