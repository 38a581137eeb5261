/*
 * Adds a like count and an optional topic row to the base card. It runs the base binding first,
 * then sets the like-count text and visibility. When the item has a topic, the avatar gives way to
 * a tappable topic label.
 */
package com.jallalix.video.presentation.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalix.video.card.pojo.HomeCardPOJO;
import com.jallalix.video.common.contract.TargetNavigator;
import com.zaldator.video.R;

public class HomeFeedItemView extends HomeBaseItemView {

    private LinearLayout topicLayout;
    private TextView topicNameText;

    public HomeFeedItemView(Context context) {
        super(context);
    }

    public HomeFeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // These lookups use no base-class state, so they can run before super.onFinishInflate
        // fills the shared fields.
        topicLayout = findViewById(R.id.home_topic);
        topicNameText = findViewById(R.id.home_topic_name);
        super.onFinishInflate();
    }

    @Override
    public void setData(final HomeCardPOJO data) {
        super.setData(data);
        // Appending an empty string turns the number into its decimal text, so 12 becomes "12".
        likeCountText.setText(data.likeNum + "");
        // A zero count uses INVISIBLE rather than GONE, so the text is hidden but its space in the
        // layout is kept.
        if (data.likeNum == 0) {
            likeCountText.setVisibility(INVISIBLE);
        } else {
            likeCountText.setVisibility(VISIBLE);
        }
        if (data.topic != null) {
            topicLayout.setVisibility(VISIBLE);
            // A topic takes the avatar's place. This hides the avatar that super.setData just
            // showed, and the else branch shows it again for an author.
            authorAvatar.setVisibility(GONE);
            topicNameText.setText(data.topic.name);
            if (context instanceof TargetNavigator) {
                this.listener = (TargetNavigator) context;
                // Topic taps go to the same navigator as avatar taps, passing the topic instead of
                // the author.
                topicLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.handleTarget(data.topic);
                    }
                });
            }
        } else {
            topicLayout.setVisibility(GONE);
            authorAvatar.setVisibility(data.author != null ? VISIBLE : GONE);

        }

    }
}
