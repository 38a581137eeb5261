/*
 * Grid adapter for a video list that binds each item's cover, opens the detail screen on tap, and
 * looks up the data behind any adapter position. Positions below cardCount map to cards and later
 * ones map to items offset by baseCount. When hasMore is set, the trailing footer maps to null.
 * updateFollowState rewrites the follow relation of every loaded item in place.
 */
package com.jallalix.video.common.view.videolist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.common.pojo.UserPOJO;
import com.jallalix.video.common.view.adapter.BaseRecyclerAdapter;
import com.jallalix.video.common.view.adapter.StaggeredSquareAdapter;
import com.jallalix.video.util.LogUtils;
import com.zaldator.video.R;

public class VideoListAdapter extends BaseRecyclerAdapter<VideoMainItem> {
    private static String TAG = "VideoListAdapter";

    private Context context;

    public final int spanCount = 4;

    public String source="";

    public VideoListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.px_video_list_item, null);
    }

    @Override
    protected int getSpanForItem(int viewtype) {
        // There is no guard here, so an index outside items throws from get.
        return items.get(viewtype - baseCount).getSpan(1);
    }

    /**
     * 单列时返回类型4，否则返回类型1
     */
    @Override
    protected int getDataViewType(int viewtype) {

        int span = getSpanCount();

        if (span == 1) {
            return 4;
        }
        return 1;
    }

    /**
     * 返回位置对应的卡片或列表数据，越界或底部加载更多位置返回null
     */
    public Object getItem(int position) {
        if (position > getItemCount()) {
            return null;
        }
        // While more pages can load, the last position is the loading footer and has no data.
        if (hasMore && position == getItemCount() - 1) {
            return null;
        }
        if (position < cardCount) {
            // 卡片数据
            return cards.get(position);
        }
        // 列表数据是累计的
        if (items != null && items.size() > position - baseCount) {
            return items.get(position - baseCount);
        }
        return null;
    }


    @Override
    protected void bindItem(ItemHolder holder, final int position) {

        final VideoMainItem item = items.get(position - baseCount);

        LogUtils.logDebug(TAG, item.toString());
        UniversalImageView mine_video_bg = holder.itemView.findViewById(R.id.mine_video_bg);

        // When cover is null, no image URL is set on the view.
        if (item.cover!=null){
            mine_video_bg.setImageUrl(item.cover.url);
        }
            mine_video_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // TextUtils.isEmpty treats null and "" alike, so both show the invalid-address
                    // toast.
                    if (TextUtils.isEmpty(item.video_url)) {
                        Toast.makeText(context,"该视频播放地址失效，可以反馈给我们哦，谢谢！",Toast.LENGTH_SHORT).show();
                    }else {
                        StaggeredSquareAdapter.openDetail(context, position - baseCount, items,source);
                    }
                }
            });
    }
    /**
     * Applies one relation to every item's author, whichever author it is. is_fans becomes 1 only
     * for relation 1: relation 1 gives is_fans 1, and relation 0 or 2 gives 0.
     */
    public void updateFollowState(UserPOJO arg) {
        for (VideoMainItem videoMainItem:items){
            videoMainItem.author.relation = arg.relation;
            videoMainItem.is_fans = arg.relation == 1 ? 1 : 0;
        }
    }

}
