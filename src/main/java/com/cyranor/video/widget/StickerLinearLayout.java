/*
 * Layout that lists sticker image files from a directory in a five-column grid and reports which
 * one the user taps. setStickerSource stores the directory and options. reloadStickers reads the
 * file names and either builds the adapter or hands it the new list. The adapter marks the tapped
 * item and passes its name to the listener. The grid is found in onFinishInflate, so
 * reloadStickers needs the inflated children and a sticker directory before it runs.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyranor.filterlibrary.edit.utils.FitViewHelper;
import com.cyranor.video.ResourceIds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerLinearLayout extends LinearLayout {
    RecyclerView recycler;


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The grid must be a child of the inflated layout with this id.
        recycler = findViewById(ResourceIds.ViewIds.video_bgedit_recycler);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 5);
        recycler.setLayoutManager(manager);
    }

    /**
     * 设置贴纸来源
     *
     * @param folderPath
     * @param stickerDir
     * @param showSelected
     */
    public void setStickerSource(String folderPath, String stickerDir, boolean showSelected) {
        // The values are only stored; nothing reloads until reloadStickers is called.
        this.stickerDir = stickerDir;
        this.showSelected = showSelected;
        this.folderPath = folderPath;
    }

    public StickerLinearLayout(Context context) {
        super(context);
    }

    public StickerLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    String stickerDir;
    String folderPath;
    boolean showSelected;

    //刷新贴纸数据
    public void reloadStickers() {
        List<String> list = new ArrayList<String>();

        //加载当前路径下所有的贴纸
        String[] stickers = new File(stickerDir).list();
        // File.list returns null when the path is not a readable directory, which leaves an empty
        // list; names come back in no set order.
        if (stickers != null && stickers.length > 0) {
            for (String sticker : stickers) {
                // Any name that contains "sticker_" anywhere is kept, and the bare name is stored,
                // not the full path.
                if(sticker.contains("sticker_")){
                    list.add(sticker);
                }

            }
        }

        // The listener is passed on only when the adapter is first created, so a listener set
        // after the first reload does not reach it.
        if (adapter == null) {
            adapter = new StickerAdapter(folderPath, stickerDir, this.getContext(), list, showSelected);
            adapter.setOnStickerSelectedListener(stickerListener);
            recycler.setAdapter(adapter);
        } else {
            adapter.updateStickers(list);
        }
    }

    StickerAdapter adapter;

    OnStickerSelectedListener stickerListener;

    public void setOnStickerSelectedListener(OnStickerSelectedListener listener) {
        this.stickerListener = listener;
    }

    public interface OnStickerSelectedListener {
        void onStickerSelected(String path);
    }

    /**
     * Keeps its own list of file names and the index of the highlighted item, -1 when none is
     * highlighted.
     */
    public static class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        //当前选中的贴纸位置
        private int selectedPosition = -1;

        private List<String> stickers = new ArrayList<String>();

        private Context context;

        private boolean showSelected;

        String stickerDir;

        String folderPath;

        public StickerAdapter(String folderPath, String stickersDir, Context context, List<String> files, boolean showSelected) {
            this.stickerDir = stickersDir;
            this.context = context;
            // Copies the names, so later changes to the caller's list do not affect the grid.
            this.stickers.addAll(files);
            this.showSelected = showSelected;
            this.folderPath = folderPath;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }


        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.item_video_sticker_bgedit_view, parent, false);
            StickerViewHolder holder = new StickerViewHolder(v);
            holder.rootLayout = v.findViewById(ResourceIds.ViewIds.item_bgedit_root);
            holder.stickerImage = v.findViewById(ResourceIds.ViewIds.item_bgedit_image);
            holder.itemLayout = v.findViewById(ResourceIds.ViewIds.item_bgedit_layout);
            holder.backgroundImage = v.findViewById(ResourceIds.ViewIds.item_bgedit_bg);
            return holder;
        }


        @Override
        public void onBindViewHolder(final StickerViewHolder holder, final int position) {
            // Each bind forces a 60 dp square item, then loads the image from stickerDir joined
            // straight to the file name, so stickerDir must end with a path separator.
            applyItemSize(holder);

            //从贴纸目录加载图片
            Glide.with(context).load(stickerDir + stickers.get(position)).apply(new RequestOptions()).into(holder.stickerImage);


            // Only the selected index shows its background view.
            if (selectedPosition == position) {
                holder.backgroundImage.setVisibility(View.VISIBLE);
            } else {
                holder.backgroundImage.setVisibility(View.GONE);
            }

            // 处理点击事件
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    //期望点击后
                    //1. 点击后的贴纸应该被选中了
                    selectedPosition = position;

                    //2. 需要通知点击以后的数据去刷新界面
                    notifyDataSetChanged();
                    // Uses the position captured at bind time; the full refresh just before this
                    // rebinds every item and clears the old highlight, and the listener gets the
                    // bare file name.
                    if (listener != null) {
                        listener.onStickerSelected(stickers.get(position));
                    }
                }
            });
        }

        static class StickerViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rootLayout;
            public View itemLayout;
            public ImageView stickerImage;
            public ImageView backgroundImage;

            public StickerViewHolder(View view) {
                super(view);
            }
        }


        /**
         * Sets the item's size in code on every bind, overriding the size from the layout file.
         */
        private void applyItemSize(StickerViewHolder holder) {
            int itemWidth = FitViewHelper.dpToPx(context, 60);
            int itemHeight = FitViewHelper.dpToPx(context, 60);
            ViewGroup.LayoutParams itemParams = holder.itemLayout.getLayoutParams();
            itemParams.width = itemWidth;
            itemParams.height = itemHeight;
            holder.itemLayout.setLayoutParams(itemParams);
        }


        @Override
        public int getItemCount() {
            return stickers == null ? 0 : stickers.size();
        }

        /**
         * The selected index is kept across updates, so the same position stays highlighted after
         * the list changes.
         */
        public void updateStickers(List<String> files) {
            stickers.clear();
            this.stickers.addAll(files);
            notifyDataSetChanged();
        }

        OnStickerSelectedListener listener;

        public void setOnStickerSelectedListener(OnStickerSelectedListener listener) {
            this.listener = listener;
        }
    }


}
