/*
 * Feeds a RecyclerView grid from a MediaStore cursor, with a capture cell at position 0 when
 * ScanConfig's captureEnabled is set. Adapter positions are shifted by that offset to reach cursor
 * rows, and the shift is taken off again when a tap is reported. Each media cell is a
 * MediaItemLayout that gets a size, placeholder and holder, reads its MediaItem from the current
 * cursor row and reports taps back to this adapter, which forwards them to the preview listener.
 * The caller owns the cursor.
 */
package com.cyranor.scan.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.scan.R;
import com.cyranor.scan.model.AlbumItem;
import com.cyranor.scan.model.MediaItem;
import com.cyranor.scan.picker.ScanConfig;
import com.cyranor.scan.widget.MediaItemLayout;

import java.util.List;

/**
 * The media grid over a MediaStore cursor. When capture is enabled, the first cell opens the
 * capture action.
 */
public class MediaScanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MediaItemLayout.OnItemClickListener {

    /** The capture cell was tapped. */
    public interface MediaClickListener {
        void onScanStart();
    }

    /** A media cell was tapped (select) or its preview icon was tapped. */
    public interface MediaPreviewListener {
        void onItemClick(AlbumItem albumItem, MediaItem mediaItem, int position);

        void onPreviewClick(List<MediaItem> items, MediaItem mediaItem, int position);
    }

    private static final int TYPE_CAPTURE = 1;
    private static final int TYPE_MEDIA = 2;

    private final Context context;
    private final RecyclerView recyclerView;
    private final Drawable placeholder = new ColorDrawable(Color.LTGRAY);
    /**
     * May be null or closed; getItemCount then counts only the capture cell.
     */
    private Cursor cursor;
    private MediaClickListener mediaClickListener;
    private MediaPreviewListener mediaPreviewListener;

    public MediaScanAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public void swapCursor(Cursor newCursor) {
        // Passing the same cursor again does nothing; a different one rebinds the whole grid. The
        // old cursor is not closed here.
        if (newCursor != cursor) {
            cursor = newCursor;
            notifyDataSetChanged();
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setMediaClickListener(MediaClickListener listener) {
        mediaClickListener = listener;
    }

    public void setMediaPreviewListener(MediaPreviewListener listener) {
        mediaPreviewListener = listener;
    }

    private int captureOffset() {
        // Read on every call, so changing captureEnabled while the grid is shown shifts every
        // position until refresh is called.
        return ScanConfig.getInstance().captureEnabled ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position < captureOffset() ? TYPE_CAPTURE : TYPE_MEDIA;
    }

    @Override
    public int getItemCount() {
        // Example: 10 rows with capture enabled give 11 items; position 5 then reads cursor row 4.
        return (cursor == null || cursor.isClosed() ? 0 : cursor.getCount()) + captureOffset();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = viewType == TYPE_CAPTURE
                ? LayoutInflater.from(parent.getContext()).inflate(R.layout.media_capture_item, parent, false)
                : new MediaItemLayout(parent.getContext());
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_CAPTURE) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaClickListener != null) {
                        mediaClickListener.onScanStart();
                    }
                }
            });
            return;
        }
        // This moves the one shared cursor, so MediaItem.valueOf below must read it before
        // anything else moves it.
        cursor.moveToPosition(position - captureOffset());
        MediaItemLayout layout = (MediaItemLayout) holder.itemView;
        // Cells are a third of the grid's width, or 240 while the grid is not yet laid out (width
        // 0). Example: 1080 wide gives 360.
        int size = recyclerView.getWidth() > 0 ? recyclerView.getWidth() / 3 : 240;
        layout.setItemBindInfo(new MediaItemLayout.BindInfo(size, placeholder, holder));
        layout.setMediaItem(MediaItem.valueOf(cursor));
        layout.setItemClickListener(this);
    }

    @Override
    public void onItemClick(ImageView imageView, MediaItem item, RecyclerView.ViewHolder holder, boolean isPreview) {
        if (mediaPreviewListener == null) {
            return;
        }
        // Reported positions are cursor rows, so 0 is the first media item even when the capture
        // cell comes before it.
        int position = holder.getAdapterPosition() - captureOffset();
        if (isPreview) {
            // The album and item list are passed as null; the listener gets only the item and its
            // row.
            mediaPreviewListener.onPreviewClick(null, item, position);
        } else {
            mediaPreviewListener.onItemClick(null, item, position);
            // Only a select tap rebinds the whole grid; a preview tap does not.
            notifyDataSetChanged();
        }
    }
}
