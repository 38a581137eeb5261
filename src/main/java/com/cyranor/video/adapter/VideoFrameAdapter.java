/*
 * Shows a strip of thumbnails taken from one video file at a fixed time step. The item count is
 * the duration divided by the step. Each row asks Glide to load a VideoFrame at its position times
 * the step, sized to the width and height given at construction.
 */
package com.cyranor.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.RequestOptions;
import com.cyranor.video.ResourceIds;
import com.cyranor.video.glide.GlideInitializer;
import com.cyranor.video.glide.VideoFrame;

/**
 * 视频帧列表适配器
 */
public class VideoFrameAdapter extends RecyclerView.Adapter<VideoFrameAdapter.VideoFrameViewHolder> {

    private final Context context;
    private final String videoPath;
    private final BitmapPool bitmapPool;
    /**
     * Defaults to one second, in microseconds.
     */
    private long frameIntervalUs = 1 * 1000 * 1000L;      // 帧间隔时间
    private final long durationUs;      // 录制时长
    private int frameWidth = -1;        // 帧宽度
    private int frameHeight = -1;       // 帧高度

    /**
     * 视频帧列表Adapter
     * @param context   上下文
     * @param filePath  视频路径
     * @param durationUs    录制视频时长
     */
    public VideoFrameAdapter(Context context, String filePath, long durationUs, int width, int height) {
        this.context = context;
        videoPath = filePath;
        this.durationUs = durationUs;
        bitmapPool = Glide.get(context.getApplicationContext()).getBitmapPool();
        // 初始化GlideInitializer
        GlideInitializer.getInstance().init(context.getApplicationContext());

        frameWidth = width;
        frameHeight = height;
    }

    /**
     * 设置帧间隔时间
     */
    public void setFrameIntervalUs(long intervalUs) {
        // getItemCount and onBindViewHolder read the new value the next time they run; rows
        // already bound keep their frames.
        this.frameIntervalUs = intervalUs;
    }

    @Override
    public VideoFrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds.LayoutIds.item_video_frame_list, parent, false);
        return new VideoFrameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoFrameViewHolder holder, int position) {
        ViewGroup.LayoutParams lp = holder.frameView.getLayoutParams();
        lp.width = frameWidth;
        lp.height = frameHeight;
        holder.frameView.setLayoutParams(lp);

        // 视频帧的时间（us）
        long timeUs = position * frameIntervalUs;

        Glide.with(context.getApplicationContext())
                .load(new VideoFrame.Builder().videoPath(videoPath)
                        .frameTime(timeUs)
                        .build())
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .skipMemoryCache(true))
                .into(holder.frameView);
    }

    @Override
    public int getItemCount() {
        // A zero or negative step gives an empty list instead of a division by zero.
        if (frameIntervalUs <= 0) {
            return 0;
        }
        // Integer division drops a partial step: 10,500,000 us with a 1,000,000 us step gives 10
        // rows, for times 0 to 9 s.
        return (int) (durationUs / frameIntervalUs);
    }

    class VideoFrameViewHolder extends RecyclerView.ViewHolder {

        ImageView frameView;

        VideoFrameViewHolder(View itemView) {
            super(itemView);
            frameView = itemView.findViewById(ResourceIds.ViewIds.imageView);
        }
    }
}
