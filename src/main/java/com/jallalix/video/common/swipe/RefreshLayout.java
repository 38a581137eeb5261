package com.jallalix.video.common.swipe;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh container of the list views (RefreshLayout.OnRefreshListener is the inherited
 * SwipeRefreshLayout listener). setRefreshingWithMessage shows the message, then sets the state
 * after delayMillis.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshingWithMessage(final boolean refreshing, String message, int delayMillis) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(refreshing);
            }
        }, delayMillis);
    }
}
