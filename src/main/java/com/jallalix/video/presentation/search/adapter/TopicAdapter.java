/*
 * Recycler adapter for topic search results built on BaseRecyclerAdapter. Every position reports
 * view type 20, and createItemView inflates the topic row layout for that type; any other type is
 * left to the base class.
 */
package com.jallalix.video.presentation.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallalix.video.common.adapter.BaseRecyclerAdapter;
import com.jallalix.video.presentation.search.pojo.HuatiPOJO;
import com.zaldator.video.R;

public class TopicAdapter extends BaseRecyclerAdapter<HuatiPOJO> {
    public final int viewTypeTopic=20;
    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        if(viewType==viewTypeTopic){
            return LayoutInflater.from(context).inflate(R.layout.search_topic_item_list,parent,false);
        }
        return super.createItemView(parent, viewType);
    }

    @Override
    protected int defaultViewType(int position) {
        return viewTypeTopic;
    }

    public TopicAdapter(Context context) {
        super(context);
    }
}
