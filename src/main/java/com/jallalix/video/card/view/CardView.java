/*
 * Base for card views: each card is a LinearLayout that receives a CardEntity through bind and can
 * open targets through the host navigator. Subclasses parse the entity's JSON string with the
 * shared Gson field.
 */
package com.jallalix.video.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.jalmelio.netlib.entity.CardEntity;
import com.jallalix.video.common.contract.TargetNavigator;

/**
 *
 * main card view group
 */
public abstract class CardView extends LinearLayout {

    protected Gson gson = new Gson();

    protected TargetNavigator host;
    protected CardEntity entity;
    protected Context context;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context=context;
        // host is set only when the constructing context itself implements TargetNavigator; any
        // other context leaves it null, so users of host check for null first.
        if(context instanceof TargetNavigator){
            host = (TargetNavigator) context;
        }
    }

    /**
     * The default binding records the entity and returns false; overriding cards return their own
     * result.
     */
    public boolean bind(CardEntity data){

        this.entity = data;
        return false;
    }
}
