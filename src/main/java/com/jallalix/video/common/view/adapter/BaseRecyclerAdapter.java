/*
 * Lays out one flat list of positions for a RecyclerView: the CardEntity cards first, then an
 * optional header, then the subclass's items, then a footer row while hasMore is true. setData
 * fixes cardCount and baseCount. getItemCount, getItemViewType, getSpanSize and bindHolder all
 * test a position in that same order, so a subclass handles only the item range, through
 * getDataViewType, createItemView, bindItem and getSpanForItem, and reads its item at position
 * minus baseCount. For example, 2 cards, a header, 5 items and hasMore give 9 positions: 0-1 are
 * cards, 2 is the header, 3-7 are items 0-4 and 8 is the footer.
 */
package com.jallalix.video.common.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmelio.netlib.entity.CardEntity;
import com.jallalix.video.card.pojo.CardHeaderPOJO;
import com.jallalix.video.card.view.CardHeaderView;
import com.jallalix.video.card.view.CardView;
import com.jallalix.video.common.contract.TargetNavigator;
import com.jallalix.video.common.factory.CardViewFactory;
import com.jallalix.video.common.view.RecyclerFooterView;
import com.zaldator.video.R;

import java.util.ArrayList;

/**
 * 通用adapter
 * 子类实现抽象方法创建自己的itemView
 */
//用于放Card的adapter
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ItemHolder> {

    private static String TAG = BaseRecyclerAdapter.class.getName();
    public final int TYPE_FOOTER = 3;

    protected TargetNavigator callback;

    protected Context context;

    protected ArrayList<CardEntity> cards;
    protected ArrayList<T> items;
    /**
     * One footer view is inflated once, in the constructor, and handed to every footer holder, so
     * showFooterLoading and showFooterText change the single footer on screen.
     */
    protected RecyclerFooterView footerView;
    protected CardHeaderPOJO header;
    public final int TYPE_CARD = 1;
    public final int TYPE_HEADER = 2;
    public final int TYPE_BOTTOM = 3;
    protected int spanCount = 3;
    /**
     * cardCount is the number of cards. baseCount adds one when there is a header, so it is the
     * position of the first item.
     */
    protected int cardCount = 0;
    protected int baseCount = 0;
    protected Boolean hasMore = false;

    public BaseRecyclerAdapter(Context context) {

        this.context = context;

        // callback stays null unless the context implements TargetNavigator.
        if (context instanceof TargetNavigator) {
            callback = (TargetNavigator) context;
        }
        //用来设置底部加载，提示语
        footerView = (RecyclerFooterView) LayoutInflater.from(context).inflate(R.layout.tm_common_recycler_footer, null);

    }

    public void setHasMore(boolean b) {
        // Only a change from true to false notifies. The notice is sent before hasMore is updated,
        // so getItemCount still counts the footer and getItemCount() - 1 is the position of the
        // footer being removed.
        if (b != hasMore && !b && items != null) {
            notifyItemRemoved(getItemCount() - 1);
        }
        hasMore = b;
    }

    public void showFooterLoading() {
        footerView.showLoading();
    }

    public void showFooterText(String s) {
        footerView.showMessage(s);
    }

    public void setSpanCount(int i) {
        spanCount = i;
    }

    public void setData(ArrayList<CardEntity> cards, CardHeaderPOJO header, ArrayList<T> items) {
        this.cards = cards;
        this.header = header;
        this.items = items;
        cardCount = 0;
        baseCount = 0;
        if (this.cards != null) {
            cardCount = this.cards.size();
            baseCount = cardCount;
        }
        if (this.header != null) {
            baseCount++;
        }
        // The counts are rebuilt from the new data and the whole list is redrawn. Null cards or a
        // null header add no positions.
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<T> items) {
        // items must already hold a non-null list from setData, and the new entries are appended
        // to that same list.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public int getSpanCount() {
        return spanCount;
    }

    public int getSpanSize(int i) {
        int size = spanCount;
        if (i < cardCount) {
            size = cards.get(i).getSpan(spanCount);
        } else if (i == cardCount && header != null) {
            size = spanCount;
        } else if (hasMore && i == getItemCount() - 1) {
            size = spanCount;
        } else {
            size = getSpanForItem(i);
        }

        // Cards choose their own span through getSpan, and the header and footer fill the row. The
        // result is capped at spanCount, so a span of 4 with spanCount 3 becomes 3.
        return Math.min(size, spanCount);
    }

    protected abstract int getSpanForItem(int i);

    @Override
    public BaseRecyclerAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        View view;
        // Header and footer types are tested before the >= TYPE_CARD branch, so a subclass item
        // type of 2 or 3 would be taken by them. Types below TYPE_CARD go to CardViewFactory.
        if (viewType == TYPE_HEADER) {
            Log.i("double", "guangchang======mm======VIEW_TYPE_LIST_HEADER");
            view = LayoutInflater.from(context).inflate(R.layout.tm_card_header, null);
        } else if (viewType == TYPE_FOOTER) {
            view = footerView;
        } else if (viewType >= TYPE_CARD) {
            view = createItemView(parent, viewType);
        } else {
            view = CardViewFactory.createCardView(context, parent, viewType);
        }
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(ItemHolder holder, int position) {
        if (position < cardCount) {
            CardView cardView = (CardView) holder.itemView;
            cardView.bind(cards.get(position));
        } else if (position == cardCount && header != null) {
            Log.i("double", "guangchang======nn======VIEW_TYPE_LIST_HEADER");
            CardHeaderView headerView = (CardHeaderView) holder.itemView;
            headerView.bindHeader(header);
        } else if (hasMore && position == getItemCount() - 1) {
            // Binding a footer works on the shared footerView, not on the holder, and resets it to
            // loading each time.
            footerView.showLoading();
        } else {
            bindItem(holder, position);
        }
    }

    protected abstract void bindItem(ItemHolder holder, int position);

    protected abstract View createItemView(ViewGroup parent, int viewType);

    @Override
    public int getItemCount() {
        int count = baseCount;
        if (items != null) {
            count += items.size();
        }
        if (hasMore) {
            count += 1;
        }
        return count;
    }

    public void clear() {
        if (items != null) {
            // The lists are cleared in place, so the lists the caller passed to setData are
            // emptied too.
            items.clear();
        }
        if (cards != null) {
            cards.clear();
        }
        cardCount = 0;
        baseCount = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions are tested in the same order as in bindHolder, so the view created matches the
        // cast made when it is bound.
        if (position < cardCount) {
            return CardViewFactory.getViewType(cards.get(position).type);
        } else if (position == cardCount && header != null) {
            return TYPE_HEADER;
        } else if (hasMore && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        } else {
            return getDataViewType(position);
        }
    }

    protected abstract int getDataViewType(int position);

    public static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
