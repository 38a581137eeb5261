/*
 * Backs the chat list. Index 0 takes newly sent messages and older pages are added at the end,
 * with an optional loading footer as the last adapter position. Each row's layout is picked from
 * the item's type and from whether the current user sent it. The fragment calls setData with the
 * first page, appendItems for each older page, addItem for a new message and updateItemStatus as
 * its send state changes. The footer flag changes getItemCount and getItemViewType; whichever
 * footer setter runs first inflates the single footer view, which is then reused.
 */
package com.jallalix.video.presentation.message.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalix.video.common.view.RecyclerFooterView;
import com.jallalix.video.util.LogUtils;
import com.jallalix.video.presentation.message.listener.MessageActionListener;
import com.jallalix.video.presentation.message.pojo.DialogItem;
import com.jallalix.video.presentation.message.pojo.MessagePOJO;
import com.jallalix.video.presentation.message.view.DialogItemFactory;
import com.jallalix.video.presentation.message.view.DialogItemView;
import com.zaldator.video.R;

import java.util.ArrayList;

public class DialogAdapter extends RecyclerView.Adapter {

    // view type of the loading footer
    public final int footerViewType = 1000;

    public static class DialogViewHolder extends RecyclerView.ViewHolder {

        DialogViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * footer View,用于加载更多
     */
    protected RecyclerFooterView footerView;
    /**
     * While true, getItemCount is items.size() + 1 and the last position is the footer.
     */
    boolean footerVisible = false;
    private Context context;
    private MessageActionListener listener;
    /**
     * Starts empty, and setData keeps the current list when it is given null, so it stays
     * non-null.
     */
    private ArrayList<DialogItem> items;
    /**
     * Used for rows: selfAuthor for items the user sent, targetAuthor for received items that
     * carry no author of their own.
     */
    private MessagePOJO.Author targetAuthor;
    private MessagePOJO.Author selfAuthor;
    private static final String TAG = "com.jallalix.video.presentation.message.adapter.DialogAdapter";

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createDialogViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((DialogViewHolder) viewHolder, i);
    }

    public DialogAdapter(Context context, MessageActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>();

    }

    public void setFooterVisible(boolean visible) {


        if (this.footerView == null) {
            // Inflated without a parent as the one footer instance for the adapter. It is made
            // non-focusable so that showing it does not pull focus.
            this.footerView = (RecyclerFooterView) LayoutInflater.from(context).inflate(R.layout.tm_common_recycler_footer, null);
            this.footerView.setFocusable(false);
            this.footerView.setFocusableInTouchMode(false);
        }


        // Only a change to hidden is animated. getItemCount is read while footerVisible is still
        // true, so the removed index is the footer's own. Becoming visible sends no notification
        // here; updateFooterVisible is the variant that refreshes the list.
        if (visible != footerVisible) {
            if (!visible && items != null) {

                // animate to hide footer view
                notifyItemRemoved(getItemCount() - 1);
            }
        }
        footerVisible = visible;
    }

    /**
     * Changes the flag with no notification at all, so the caller must refresh the list itself.
     */
    public void setFooterVisibleQuietly(boolean visible) {
        if (this.footerView == null) {
            this.footerView = (RecyclerFooterView) LayoutInflater.from(context).inflate(R.layout.tm_common_recycler_footer, null);
            this.footerView.setFocusable(false);
            this.footerView.setFocusableInTouchMode(false);
        }
        footerVisible = visible;
    }


    public void updateFooterVisible(boolean visible) {
        if (this.footerView == null) {
            this.footerView = (RecyclerFooterView) LayoutInflater.from(context).inflate(R.layout.tm_common_recycler_footer, null);
            this.footerView.setFocusable(false);
            this.footerView.setFocusableInTouchMode(false);
        }
        footerVisible = visible;
        // A full refresh, so the row count, now one higher or lower, is read again.
        notifyDataSetChanged();
    }

    public boolean isFooterVisible() {
        return this.footerVisible;
    }

    public void setData(ArrayList<DialogItem> items, MessagePOJO.Author target, MessagePOJO.Author me) {

        // A null list keeps the current items, while both authors are still replaced.
        if (items != null)
            this.items = items;

        targetAuthor = target;
        selfAuthor = me;
        notifyDataSetChanged();
    }

    public int addItem(DialogItem item) {
        // A new item goes to index 0. The returned position is therefore 0, and callers pass it to
        // updateItemStatus.
        this.items.add(0, item);
        notifyDataSetChanged();
        return 0;
    }

    public void updateItemStatus(int position, int status) {
        // Positions at or past the item count are ignored, which also keeps the footer position
        // from being written.
        if (items != null && position < items.size()) {
            items.get(position).status = status;
            notifyItemChanged(position);
        }
    }

    public void appendItems(ArrayList<DialogItem> morePastItems) {
        int start;
        if (items == null) {
            items = morePastItems;
            start = 0;
        } else {
            // The older items go after the ones already there, before the footer if it shows.
            start = items.size();
            items.addAll(morePastItems);
        }
        // Example: with 20 items and a page of 10, positions 20 to 29 are reported as inserted,
        // and a footer that stood at 20 moves to 30.
        notifyItemRangeInserted(start, morePastItems.size());
    }

    public DialogViewHolder createDialogViewHolder(ViewGroup parent, int viewType) {

        LogUtils.logDebug(TAG, "onCreateViewHolder(), viewType = " + viewType);

        LinearLayout itemView;

        // A footer-type holder wraps the shared footerView, and any other type gets a new row from
        // DialogItemFactory.
        if (footerVisible && viewType == footerViewType) {
            itemView = footerView;
        } else {
            itemView = DialogItemFactory.createItemView(context, parent, viewType);
        }

        DialogViewHolder holder = new DialogViewHolder(itemView);

        return holder;
    }

    public void bindItem(DialogViewHolder holder, int position) {
        LogUtils.logDebug(TAG, "onBindViewHolder(): position = " + position);

        // While the footer shows, the last position is the footer, and binding it only starts its
        // loading indicator.
        if (footerVisible && position == getItemCount() - 1 && footerView != null) {
            footerView.showLoading();
        } else {
            DialogItem item = this.items.get(position);
            Log.i("","onBindViewHolder----->"+item.message+"    "+item.timestamp);
            if (holder.itemView instanceof DialogItemView) {
                DialogItemView itemView = (DialogItemView) holder.itemView;
                // Position and listener are set again on every bind, because recycled rows move
                // between positions.
                itemView.setPositionAndListener(position, listener);
                // Sent items use selfAuthor. Received ones prefer their own author and fall back
                // to the chat partner given to setData.
                itemView.bindItem(item.isSender() ? selfAuthor : (item.author != null ? item.author : targetAuthor), item);
                itemView.setTag(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        if (footerVisible) return items.size() + 1;
        else return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same footer test as bindItem, so the type and the binding agree on which
        // position is the footer, and footerViewType is returned only there.
        if (footerVisible && position == getItemCount() - 1)
            return footerViewType;
        DialogItem item = this.items.get(position);
        // The view type depends on both the item type and its direction, so sent and received
        // messages of one type can use different layouts.
        return DialogItemFactory.resolveViewType(item.getType(), item.isSender());
    }
}
