package com.jallalix.video.common.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jallalix.video.card.view.CardView;
import com.zaldator.video.R;

/**
 * Builds card views for list cards. Card view types are 0 or below, so they never meet the data
 * row types of the adapters: server type "top" is the top-list card, any other type a header card.
 */
public class CardViewFactory {

    public static final String TYPE_TOP = "top";

    public static int getViewType(String type) {
        return TYPE_TOP.equals(type) ? -1 : 0;
    }

    public static CardView createCardView(Context context, ViewGroup parent, int viewType) {
        int layout = viewType == -1 ? R.layout.tm_card_top : R.layout.tm_card_header;
        return (CardView) LayoutInflater.from(context).inflate(layout, parent, false);
    }
}
