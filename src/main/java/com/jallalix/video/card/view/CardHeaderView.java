/*
 * Shows a card's header, a title and a description parsed from the card's JSON, and hides itself
 * when there is no header data. bind turns the entity's data string into a CardHeaderPOJO with the
 * inherited Gson and hands it to bindHeader, which other cards such as CardViewTop also call
 * directly with an already parsed header. Child views are looked up in onFinishInflate, so the
 * view has to come from an XML layout before any bind call.
 */
package com.jallalix.video.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.jalmelio.netlib.entity.CardEntity;
import com.jallalix.video.card.pojo.CardHeaderPOJO;
import com.zaldator.video.R;

/**
 *
 * 卡片头部标题
 */
public class CardHeaderView extends CardView {

    /**
     * Null until onFinishInflate runs, like the other child view fields.
     */
    private TextView titleView;

    private TextView descView;
    private UniversalImageView iconRemote;
    private ImageView iconLocal;

    public CardHeaderView(Context context) {
        this(context, null);
    }

    public CardHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStandardCard(boolean expect){
    }

    @Override
    public boolean bind(CardEntity data) {

        // Gson returns null for a null data string, which bindHeader then treats as no header.
        CardHeaderPOJO headerPOJO = gson.fromJson(data.data, CardHeaderPOJO.class);

        return bindHeader(headerPOJO);
    }

    public boolean bindHeader(CardHeaderPOJO headerPOJO) {

        // No header hides the whole view and reports false; any later non-null header makes it
        // visible again.
        if (headerPOJO == null) {
            setVisibility(View.GONE);
            return false;
        } else {
            setVisibility(View.VISIBLE);
        }
        Log.i("double","=======CardHeaderPOJO=====mmm==r===");

        // A null title leaves whatever text the view already showed, while a null description is
        // cleared to an empty string below.
        if (headerPOJO.title != null) {
            titleView.setText(headerPOJO.title);
        }
        if(headerPOJO.desc != null){
            Log.i("double","=======CardHeaderPOJO=====mmm====="+headerPOJO.desc);
            descView.setText(headerPOJO.desc);
        }else{
            descView.setText("");
        }

        return true;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.cardTitle);
        descView = findViewById(R.id.cardDesc);
        iconRemote = findViewById(R.id.cardIconRemote);
        iconLocal = findViewById(R.id.cardIconLocal);
    }
}
