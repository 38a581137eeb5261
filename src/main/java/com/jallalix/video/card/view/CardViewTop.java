/*
 * Shows a header and a cover image for a list card: bind parses the entity's JSON into a
 * ListTopPOJO, and bindTop passes its header to the nested CardHeaderView and its cover to the
 * image, and makes a tap on the cover call the host's openUri. Both child views come from the
 * layout in onFinishInflate, so inflation must finish before binding.
 */
package com.jallalix.video.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.jalmelio.netlib.entity.CardEntity;
import com.jallalix.video.card.pojo.ListTopPOJO;
import com.zaldator.video.R;

public class CardViewTop extends CardView {

    private CardHeaderView headerView;

    private UniversalImageView coverImage;

    /**
     * Holds the last parsed data and is replaced on every bind call.
     */
    private ListTopPOJO topData;                             //解析后的数据

    public CardViewTop(Context context) {
        this(context, null);
    }

    public CardViewTop(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        headerView = findViewById(R.id.cardHeader);
        coverImage = findViewById(R.id.cardImage);
    }

    @Override
    public boolean bind(CardEntity data) {

        topData = gson.fromJson(data.data, ListTopPOJO.class);

        // The result of bindTop is not used, so bind reports true even when parsing yields null
        // and nothing is drawn.
        bindTop(topData);

        return true;
    }

    public boolean bindTop(final ListTopPOJO top){

        if(top==null)return false;

        // A null header hides only the header view; the cover is still bound.
        headerView.bindHeader(top.header);

        coverImage.setData(top.cover);

        // A click target is set only when there is a host and a usable target. In other cases the
        // listener is cleared here.
        if(host != null && top.isTargetAvailable())
        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // In BaseActivity this string is parsed and routed by its path.
                host.openUri(top.targetUri);
            }
        });
        else
        coverImage.setOnClickListener(null);

        return true;
    }
}
