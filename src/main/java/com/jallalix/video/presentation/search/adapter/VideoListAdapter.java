/*
 * Adapter for the topic detail video grid: each row is one cover image sized to a third of the
 * screen width, and tapping it opens the player. The activity sets the first page with setVideos,
 * appends later pages with addVideos and keeps nextUrl current. On a tap, the whole list goes to
 * SharedDataStore and the position and next URL go into the intent, so the player receives the
 * same items and the paging link.
 */
package com.jallalix.video.presentation.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalix.video.common.view.image.UniversalImagePOJO;
import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.common.contract.TargetNavigator;
import com.jallalix.video.presentation.play.activities.PlayerDetailActivity;
import com.jallalix.video.util.DensityUtil;
import com.jallalix.video.util.SharedDataStore;
import com.zaldator.video.R;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter {
    private static final String TAG = "com.jallalix.video.presentation.search.adapter.VideoListAdapter";
    /**
     * Null until setVideos runs; getItemCount treats that as empty.
     */
    private ArrayList<VideoMainItem> videos;

    private Context context;

    /**
     * Next-page link handed to the player; empty until setNextUrl runs, after which it holds
     * whatever meta.next held.
     */
    public String nextUrl = "";

    private TargetNavigator contractCallback;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((VideoViewHolder) viewHolder,i);
    }

    public VideoListAdapter(Context context) {
        this.context = context;
        // Kept only when the context implements TargetNavigator; otherwise it stays null.
        if (context instanceof TargetNavigator) {
            contractCallback = (TargetNavigator) context;
        }
    }

    public VideoViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(context)
                .inflate(R.layout.px_topic_detail_list_item, parent, false);
        return new VideoViewHolder(itemView);
    }

    public void setVideos(ArrayList<VideoMainItem> lists) {
        this.videos = lists;
        notifyDataSetChanged();
    }

    public void addVideos(List<VideoMainItem> videos) {
        // Appends into the same list object passed to setVideos, so setVideos must have run first,
        // and the caller's list grows too.
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    public void bindItem(VideoViewHolder holder, final int position) {
        final VideoMainItem item = videos.get(position);
        Log.i(TAG, "mRecommendLists.size-->" + videos.size());
        try {
            // The colour text is prefixed with "#"; any parse failure is ignored, and the cover
            // keeps its default background.
            holder.coverView.setBackgroundColor(Color.parseColor("#" + item.cover.color));
        } catch (Exception e) {
        }
        holder.bindCover(item.cover);
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayer(item, position);
            }
        });
    }

    private void openPlayer(final VideoMainItem item, int position) {
        //点击后 直接跳播放器页面
        Intent intent = new Intent(context, PlayerDetailActivity.class);
        // The whole current list is stored under "videoUrlList" rather than sent in the intent;
        // the tapped position indexes into it.
        SharedDataStore.getInstance().put("videoUrlList", videos);
        intent.putExtra("txlive_info_position", position);
        intent.putExtra("txlive_info_nexturl", nextUrl);
        context.startActivity(intent);
    }


    @Override
    public int getItemCount() {
        if (videos == null) {
            return 0;
        }
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setNextUrl(String next) {
        this.nextUrl = next;
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public UniversalImageView coverView;

        VideoViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_recommend);
        }

        public void bindCover(UniversalImagePOJO cover) {
            float horizontalSpace = DensityUtil.dpToPx(8.0F);
            // Three columns share the screen width less 8dp: on a 1080px screen where 8dp is 24px,
            // each cover is (1080 - 24) / 3 = 352px wide.
            int width = (int) ((DensityUtil.getScreenWidth() - horizontalSpace) / 3);
            ViewGroup.LayoutParams params = coverView.getLayoutParams();
            params.width = width;
            // Height keeps the cover's aspect ratio, e.g. a 720x1280 cover gives 352 * 1280 / 720
            // = 625px after truncation.
            params.height = (int) (width * 1f * cover.height / cover.width);
            coverView.setLayoutParams(params);
            coverView.setData(cover);
        }
    }

}
