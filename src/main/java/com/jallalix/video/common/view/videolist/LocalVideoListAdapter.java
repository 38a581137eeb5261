/*
 * Grid adapter for a user's video list that binds each item's cover image and opens a detail
 * screen on tap. Items are read from the base adapter's list at the position minus baseCount. A
 * "local" item, or one without a playback URL, only shows a toast instead of opening. The source
 * string set by the caller travels with the list into StaggeredSquareAdapter.openDetail.
 */
package com.jallalix.video.common.view.videolist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalmelio.sdk.imageloader.utils.ExceptionLogger;
import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.common.view.adapter.BaseRecyclerAdapter;
import com.jallalix.video.common.view.adapter.StaggeredSquareAdapter;
import com.jallalix.video.util.LogUtils;
import com.zaldator.video.R;

public class LocalVideoListAdapter extends BaseRecyclerAdapter<VideoMainItem> {
    private static String TAG = "com.jallalix.video.common.view.videolist.LocalVideoListAdapter";

    private Context context;

    public final int spanCount = 4;

    public String source="";

    public LocalVideoListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.px_video_list_item, null);
    }

    /**
     * The span comes from the item at the parameter minus baseCount. Any exception, such as an
     * out-of-range index, is logged and yields a span of 0.
     */
    @Override
    protected int getSpanForItem(int viewtype) {
        int span =0;
        try {
            span = items.get(viewtype - baseCount).getSpan(1);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        return span;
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

    @Override
    protected void bindItem(ItemHolder holder, final int position) {

        // Adapter positions include baseCount leading entries, so the data index is the position
        // minus baseCount; for example, with baseCount 1, position 3 binds items[2].
        final VideoMainItem item = items.get(position - baseCount);

        LogUtils.logDebug(TAG, new Gson().toJson(item).toString());

        UniversalImageView mine_video_bg = holder.itemView.findViewById(R.id.mine_video_bg);
        mine_video_bg.setImageUrl(item.cover.url);
        ImageView mine_video_picture_logo = holder.itemView.findViewById(R.id.mine_video_picture_logo);
        // The picture logo is hidden for every item bound here.
        mine_video_picture_logo.setVisibility(View.GONE);

        mine_video_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items whose videoType is "local" are treated as still uploading and cannot be
                // opened.
                if (item.videoType.equals("local")) {
                    Toast.makeText(context,"该视频还在上传中，暂时不能查看哦，谢谢！",Toast.LENGTH_SHORT).show();
                }else {
                    if (item.video_url==null||TextUtils.isEmpty(item.video_url)){
                        Toast.makeText(context,"该视频播放地址失效，可以反馈给我们哦，谢谢！",Toast.LENGTH_SHORT).show();
                    }else {
                        // Passes the whole item list, the tapped item's index within it, and the
                        // current source.
                        StaggeredSquareAdapter.openDetail(context, position-baseCount, items,source);
                    }
                }
            }
        });
    }
    /**
     * Sets the source label that is forwarded to openDetail on each tap; it defaults to an empty
     * string.
     */
    public void setSource(String source) {
        this.source =source;
    }
}
