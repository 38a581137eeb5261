/*
 * Shows a horizontal strip of fixed slots described by a MultipleSelectInfo, with a title, a time
 * label and a confirm button. setMultipleSelectInfos hands the info to MultipleAdapter, which
 * fills and empties slots in place by setting each slot's media. setMediaItem toggles an item in
 * or out of the slots, and the delete button on each row clears its slot. After these changes the
 * confirm button is made selected and clickable only when isFull reports that every slot holds
 * media. The adapter edits the caller's info object directly, so its slot list is shared state.
 */
package com.cyranor.scan.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.cyranor.scan.R2;
import com.cyranor.scan.activity.MediaScanActivity;
import com.cyranor.scan.model.MediaItem;
import com.cyranor.scan.model.MultipleSelectInfo;
import com.cyranor.scan.transform.ImageTransform;
import com.cyranor.utilslibrary.utils.FileUtils;

import java.io.File;

public class MultiplePanelLayout extends LinearLayout {

    RecyclerView recyclerView;
    TextView titleView;
    TextView timeView;
    View checkView;

    LinearLayoutManager layoutManager;
    MultipleAdapter adapter = new MultipleAdapter();

    int edgePadding;
    int itemSpacing;

    //===== Listener ======
    View.OnClickListener deleteClickListener;

    public MultiplePanelLayout(Context context) {
        super(context);
    }

    public MultiplePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiplePanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child views exist only after inflation, so the lookups, the pixel spacing, the horizontal
     * layout manager, the decoration and the delete hook are all set up here. The constructors do
     * nothing beyond the superclass.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recyclerView = findViewById(R2.id.rl_media_select);
        titleView = findViewById(R2.id.tv_media_title);
        timeView = findViewById(R2.id.tv_media_time);
        checkView = findViewById(R2.id.btn_check);

        edgePadding = toPx(getContext(), 18);
        itemSpacing = toPx(getContext(), 7);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The first row gets edge padding on the left, the last row gets edge padding on the
        // right, and every later row gets item spacing on the left. With 3 rows the left/right
        // offsets are (edge, 0), (spacing, 0) and (spacing, edge). A single row gets edge padding
        // on both sides.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                int count = parent.getAdapter().getItemCount();
                if (count == 1) {
                    outRect.set(edgePadding, 0, edgePadding, 0);
                } else {
                    if (position == 0) {
                        outRect.set(edgePadding, 0, 0, 0);
                    } else if (position == count - 1) {
                        outRect.set(itemSpacing, 0, edgePadding, 0);
                    } else {
                        outRect.set(itemSpacing, 0, 0, 0);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // A row delete has already cleared its slot by the time this runs. This recomputes the
        // confirm button from the new fill state and then passes the click on to the panel's own
        // listener.
        adapter.setDeleteListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enable = adapter.isFull() > 0;
                checkView.setSelected(enable);
                checkView.setClickable(enable);
                if (deleteClickListener != null) {
                    deleteClickListener.onClick(v);
                }
            }
        });
    }

    /** 设置item删除监听器 */
    public void setOnDeleteListem(View.OnClickListener listener) {
        deleteClickListener = listener;
    }

    /**
     * Converts dp to pixels and rounds by adding 0.5 before truncating. At density 2.75, 18dp
     * gives 49.5 + 0.5 = 50 px.
     */
    int toPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Must run after inflation. The slot list inside items is kept and edited in place by the
     * adapter.
     */
    public void setMultipleSelectInfos(MultipleSelectInfo items) {
        titleView.setText(items.title);
        timeView.setText(items.time);
        adapter.setInfo(items);
    }

    /**
     * Toggles an item in the slots. Checks run in this order: removal if the item is already
     * present, then the duration rule, then file existence, then filling the first empty slot. A
     * rejected item leaves slot contents unchanged.
     */
    public void setMediaItem(MediaItem item) {
        // 有的话第二次选择就移除
        if (adapter.containsItem(item)) {
            // removeItem does not notify the adapter, so the full refresh below is what redraws
            // the emptied slot.
            adapter.removeItem(item);
            if (checkView != null && adapter != null) {
                boolean enable = adapter.isFull() > 0;
                checkView.setSelected(enable);
                checkView.setClickable(enable);
            }
            adapter.notifyDataSetChanged();
            return;
        }

        // canSelect returns true when every empty slot needs more time than the item has, so the
        // item is refused with a toast. Items with zero duration never take this branch.
        if (adapter.canSelect(item)) {
            Toast.makeText(getContext(), "时间太短", Toast.LENGTH_SHORT).show();
            return;
        }
        // 文件不存在的情况下不让添加
        String filePath = FileUtils.getFilePath(getContext(), item.getContentUri());
        if (filePath != null) {
            File file = new File(filePath);
            if (!file.exists()) {
                Toast.makeText(getContext(), "文件不存在！", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // 添加item
        int index = adapter.addItem(item);
        // A negative index means no empty slot fits the item, for example when all slots are full.
        // If the context is a MediaScanActivity, its refreshSelection is called.
        if (index < 0) {
            Toast.makeText(getContext(), "不能再选!", Toast.LENGTH_SHORT).show();
            if (getContext() instanceof MediaScanActivity) {
                ((MediaScanActivity) getContext()).refreshSelection();
            }
        } else if (recyclerView != null){
            // Scrolls so that the newly filled slot is visible.
            recyclerView.scrollToPosition(index);
        }

        if (checkView != null && adapter != null) {
            boolean enable = adapter.isFull() > 0;
            checkView.setSelected(enable);
            checkView.setClickable(enable);
        }

    }

    public void setOnCheckClickListem(View.OnClickListener listener) {
        if (checkView != null) {
            checkView.setOnClickListener(listener);
        }
    }

    /**
     * Clears any running animation first, so repeated calls restart the shake from the beginning.
     */
    public void shakeCheckView() {
        if (checkView != null) {
            checkView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(getContext(), R2.anim.shake);
            checkView.startAnimation(animation);
        }
    }

    /**
     * Consumes every touch that reaches the panel, so it does not pass to views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Holds one slot row: the preview image, the delete button and the slot's time label.
     */
    private static class MultipleViewHolder extends RecyclerView.ViewHolder {

        ImageView previewView;
        View deleteView;
        TextView timeView;

        public MultipleViewHolder(@NonNull View itemView) {
            super(itemView);

            previewView = itemView.findViewById(R2.id.iv_multiple_pre);
            deleteView = itemView.findViewById(R2.id.btn_multiple_delete);
            timeView = itemView.findViewById(R2.id.tv_time);
        }

        /**
         * A filled slot loads its media through Glide with a center crop followed by
         * ImageTransform, using the application context so the request is not tied to the
         * activity. An empty slot hides the delete button and clears the image, so a recycled row
         * shows no old preview.
         */
        public void bind(int num, View.OnClickListener deleteClick, MultipleSelectInfo.SelectItem selectItem) {
            timeView.setText(selectItem.timeText != null ? selectItem.timeText : "");
            deleteView.setOnClickListener(deleteClick);
            if (selectItem.media != null) {
                deleteView.setVisibility(View.VISIBLE);
                if (selectItem.media.isGif()) {
                    Glide.with(previewView.getContext().getApplicationContext())
                            .asBitmap()
                            .load(selectItem.media.getContentUri())
                            .apply(new RequestOptions()
                                    .transform(new CenterCrop(), new ImageTransform())
                                    .dontAnimate())
                            .into(previewView);
                } else {
                    Glide.with(previewView.getContext().getApplicationContext())
                            .asBitmap()
                            .load(selectItem.media.getContentUri())
                            .apply(new RequestOptions()
                                    .dontAnimate()
                                    .transform(new CenterCrop(), new ImageTransform())
                            )
                            .into(previewView);
                }
            } else {
                deleteView.setVisibility(View.GONE);
                previewView.setImageDrawable(null);
            }
        }
    }

    /**
     * Adapter over the info's slot list. Every slot operation scans the list from the start, so
     * the first match wins. All operations except getItemCount read info.items directly, so
     * setInfo must have been called first.
     */
    public static class MultipleAdapter extends RecyclerView.Adapter {

        MultipleSelectInfo info;

        /**
         * Position whose row shakes on its next bind; -1 means none. It resets to -1 after one
         * shake.
         */
        private int shakePosition = -1;

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((MultipleViewHolder) holder, position);
        }

        View.OnClickListener deleteListener;

        public void setDeleteListener(View.OnClickListener listener) {
            deleteListener = listener;
        }

        @NonNull
        public MultipleViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R2.layout.r_multiple_item, parent, false);
            return new MultipleViewHolder(rootView);
        }

        /**
         * The delete handler captures this bind's position and clears that slot's media. It then
         * refreshes the list and forwards the click, which lets the panel update its confirm
         * button.
         */
        public void bindItem(@NonNull MultipleViewHolder holder, final int position) {
            MultipleSelectInfo.SelectItem item = info.items.get(position);
            holder.bind(position + 1, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.items.get(position).media = null;
                    notifyDataSetChanged();
                    if (deleteListener != null) {
                        deleteListener.onClick(v);
                    }
                }
            }, item);
            if (position == shakePosition) {
                View view = holder.itemView;
                if (view != null) {
                    view.clearAnimation();
                    view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R2.anim.shake));
                }
                shakePosition = -1;
            }
        }

        @Override
        public int getItemCount() {
            return info != null ? info.items.size() : 0;
        }

        public void setInfo(MultipleSelectInfo info) {
            this.info = info;
            notifyDataSetChanged();
        }

        /**
         * Fills the first empty slot whose time the item meets (by canSelect's rule) and returns
         * its index, or -1 when no such slot is left.
         */
        public int addItem(MediaItem item) {
            for (int i = 0; i < info.items.size(); ++i) {
                MultipleSelectInfo.SelectItem selectItem = info.items.get(i);
                // A slot fits when the item has zero duration, when the slot has no time label, or
                // when the label's seconds (with the S removed) times 1000 are at most the item's
                // duration. For example, "3.5S" gives 3500, so a 4000 ms item fits.
                if (selectItem.media == null && (item.duration == 0 || TextUtils.isEmpty(selectItem.timeText)
                        || ((long) (Double.parseDouble(selectItem.timeText.replace("S", "")) * 1000)) <= item.duration)) {
                    selectItem.media = item;
                    notifyDataSetChanged();
                    return i;
                }
            }
            return -1;
        }

        /**
         * Clears the first slot holding an equal item and returns its index, or returns -1 if
         * there is none. It does not notify observers, so the caller must refresh.
         */
        public int removeItem(MediaItem item) {
            int index = -1;
            for (int i = 0; i < info.items.size(); ++i) {
                MultipleSelectInfo.SelectItem selectItem = info.items.get(i);
                if (selectItem.media != null && selectItem.media.equals(item)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0)
                info.items.get(index).media = null;
            return index;
        }

        public boolean containsItem(MediaItem item) {
            for (int i = 0; i < info.items.size(); ++i) {
                MultipleSelectInfo.SelectItem selectItem = info.items.get(i);
                if (selectItem.media != null && selectItem.media.equals(item)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns false at once for a zero-duration item, or on reaching any empty slot that has
         * no label or whose time the item meets. It returns true only when at least one empty slot
         * exists and every empty slot needs longer. For empty slots labeled "5S" and "6S" and a
         * 4000 ms item, 5000 and 6000 both exceed 4000, so the result is true. With no empty slots
         * the result is false.
         */
        public boolean canSelect(MediaItem item) {
            if (item.duration == 0) {
                return false;
            }
            int emptyIndex = -1;
            for (int i = 0; i < info.items.size(); ++i) {
                MultipleSelectInfo.SelectItem selectItem = info.items.get(i);
                if (selectItem.media == null) {
                    if (!TextUtils.isEmpty(selectItem.timeText)) {
                        double time = Double.parseDouble(selectItem.timeText.replace("S", ""));
                        if (((long) (time * 1000)) <= item.duration) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                    emptyIndex = i;
                }
            }
            return emptyIndex != -1;
        }

        /**
         * Returns -1 as soon as an empty slot is found and 1 when every slot holds media. An empty
         * list counts as full.
         */
        public int isFull() {
            for (int i = 0; i < info.items.size(); ++i) {
                MultipleSelectInfo.SelectItem selectItem = info.items.get(i);
                if (selectItem.media == null) {
                    return -1;
                }
            }
            return 1;
        }
    }
}
