/*
 * Feeds a RecyclerView one center-cropped ImageView per bitmap held in its list. Callers append
 * single bitmaps with add, replace the whole list with setBitmapList, or empty it with
 * clearAllBitmap. Each change calls the matching notify method so the view redraws.
 */
package com.tencent.liteav.demo.shortvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.liteav.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 缩略图列表的Adapter
 */
public class TCVideoEditerAdapter extends RecyclerView.Adapter<TCVideoEditerAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumb;

        public ViewHolder(View view) {
            super(view);
            thumb = (ImageView) view;
        }

    }

    private final Context mContext;
    private ArrayList<Bitmap> data = new ArrayList<>();

    public TCVideoEditerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public TCVideoEditerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final int height = mContext.getResources().getDimensionPixelOffset(R.dimen.ugc_item_thumb_height);
        ImageView thumb = new ImageView(parent.getContext());
        // Width is 0.5625 (9/16) of the height, which gives portrait thumbnails; a 320 px height
        // yields a 180 px width.
        thumb.setLayoutParams(new ViewGroup.LayoutParams((int)(height * 0.5625f), height));
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(thumb);
    }

    @Override
    public void onBindViewHolder(TCVideoEditerAdapter.ViewHolder holder, int position) {
        holder.thumb.setImageBitmap(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The bitmap always goes to the end of the list; position is used only for the insert
     * notification.
     */
    public void add(int position, Bitmap bitmap) {
        data.add(bitmap);
        notifyItemInserted(position);
    }

    public void clearAllBitmap() {
        data.clear();
        notifyDataSetChanged();
    }


    /**
     * The given bitmaps are copied into this adapter's own list, so later changes to listThumb are
     * not seen here.
     */
    public void setBitmapList(List<Bitmap> listThumb) {
        data.clear();
        data.addAll(listThumb);
        notifyDataSetChanged();
    }
}
