/*
 * Holds one flat list of comment rows for a RecyclerView, where each row's level field picks its
 * layout: 1 topic, 2 sub-reply, 3 a more/shrink button, 4 reply to a topic. Child rows are not
 * nested objects but counted: a parent's currentChildCount tells removeSubComments how many rows
 * just before a position belong to it. The insert, remove and update methods keep that count and
 * the level-3 row's counters in step with the list. Each holder's bind stores the row position as
 * the view's tag and routes clicks to onClick, which looks the row up again and forwards it to the
 * CommentActionListener.
 */
package com.jallalix.video.presentation.comment.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalix.video.presentation.comment.pojo.ApiCommentResponse;
import com.zaldator.video.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 回帖回復列表適配器
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    /**
     * Created empty in the constructor and afterwards only mutated, never replaced, so every
     * position the adapter and its holders use is an index into this one list.
     */
    private List<ApiCommentResponse.CommentPoJo> comments;
    private LayoutInflater inflater;

    public CommentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        comments = new ArrayList<>();
    }

    /**
     * Stays null until setListener is called; onClick returns at once while it is null.
     */
    private CommentActionListener listener;

    /**
     * 設置回帖回復操作的回調
     */
    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * 在指定位置新增一條回帖
     */
    public void addComment(ApiCommentResponse.CommentPoJo response, int position) {
        // Changes no counters and does not notify the RecyclerView, so the new row is drawn only
        // after a later notify call.
        comments.add(position, response);
    }

    /**
     * 加入更多回帖
     */
    public void addComments(List<ApiCommentResponse.CommentPoJo> response) {
        // A null page adds nothing, but the list is still refreshed.
        if (null != response) {
            comments.addAll(response);
        }
        notifyDataSetChanged();
    }

    /**
     * 在指定位置插入子回復，已有的子回復會先被去除
     */
    public void insertSubComments(List<ApiCommentResponse.CommentPoJo> pojos, List<ApiCommentResponse.CommentPoJo> oldSubComments, ApiCommentResponse.CommentPoJo pojo, int position) {
        // A null list changes nothing. When old sub-replies are given, entries already shown are
        // dropped from pojos before the rest are counted; otherwise all of them are counted. Like
        // addComment, this does not notify.
        if (null != pojos) {
            if (null != oldSubComments && oldSubComments.size() > 0) {
                removeDuplicates(pojos, oldSubComments, pojo);
            } else {
                pojo.currentChildCount += pojos.size();
            }

            // The new rows go in as one block starting at position, shifting the row there and
            // every later row down.
            comments.addAll(position, pojos);
        }
    }

    /**
     * 去除重複的子回復
     */
    private void removeDuplicates(List<ApiCommentResponse.CommentPoJo> pojos, List<ApiCommentResponse.CommentPoJo> oldSubComments, ApiCommentResponse.CommentPoJo pojo) {
        // Each old reply removes at most one matching entry from pojos, matched on uname and
        // content, so the caller's list is changed in place. Example: 5 fetched, 2 match old ones,
        // so currentChildCount grows by 3.
        for (int t = 0; t < oldSubComments.size(); t++) {
            ApiCommentResponse.CommentPoJo reference = oldSubComments.get(t);
            for (ApiCommentResponse.CommentPoJo temp : pojos) {
                if (temp.uname.equals(reference.uname) && temp.content.equals(reference.content)) {
                    // Leaving the for-each loop right after the remove means its iterator is not
                    // advanced again after a structural change, which could throw
                    // ConcurrentModificationException.
                    pojos.remove(temp);
                    break;
                }
            }
        }

        pojo.currentChildCount += pojos.size();
    }

    /**
     * 刪除1條回復所有子回復
     */
    public boolean removeSubComments(ApiCommentResponse.CommentPoJo pojo, int position) {
        Log.v("CommentDebug", "remove subComment() comment Count = "+pojo.count+",currentCount = "+pojo.currentChildCount);

        // The children are the currentChildCount rows just before position, e.g. position 10 with
        // 3 children removes rows 7 to 9. A start index of zero or below returns false and leaves
        // the list untouched.
        if (position - pojo.currentChildCount <= 0) return false;

        // Rows are collected first and removed afterwards because removing by index inside the
        // loop would shift the indexes still to be read.
        List<ApiCommentResponse.CommentPoJo> shadowList = new ArrayList<>();
        for (int t = position - pojo.currentChildCount; t < position; t++) {
            shadowList.add(comments.get(t));
        }

        comments.removeAll(shadowList);
        pojo.currentChildCount = 0;
        notifyDataSetChanged();
        return true;
    }

    /**
     * 更新回復列表最後一項更多按鈕數據
     */
    public void updateMoreComment(ApiCommentResponse.CommentPoJo pojo, int position) {
        Log.v("CommentDebug", "updateMoreComment count = "+pojo.count+",currentCount = "+pojo.currentChildCount);
        // Only the first level-3 row at or after position is changed, gaining one in both count
        // and currentChildCount.
        for (int t = position; t < comments.size(); t++) {
            ApiCommentResponse.CommentPoJo temp = comments.get(t);
            // 3: 更多按鈕
            if (temp.level == 3) {
                temp.count++;
                temp.currentChildCount++;
                break;
            }
        }

        // Walks back from position down to index 1, so index 0 is never checked, and flags the
        // nearest level-4 row, which TopicReplyViewHolder then draws with a resized bottom
        // divider. position must be below the list size, since get(position) is read first.
        for (int k = position; k > 0; k--) {
            ApiCommentResponse.CommentPoJo temp = comments.get(k);
            // 4: 回復主題的子回復
            if (temp.level == 4) {
                temp.showBottomDivider = true;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 刪除一條發送失敗的回帖
     */
    public void removeComment(ApiCommentResponse.CommentPoJo pojo, ApiCommentResponse.CommentPoJo parent) {
        // indexOf matches with equals; a row not in the list returns here with no counter change
        // and no refresh.
        int position = comments.indexOf(pojo);
        if (position < 0) return;
        comments.remove(position);
        // A reply also takes back what sendComment and updateMoreComment added to its parent and to
        // the first "more" row after it.
        if (parent != null) {
            parent.count--;
            parent.currentChildCount--;
            // After the remove, position points at the row that followed the removed one, so the
            // search for the level-3 row starts there.
            for (int t = position; t < comments.size(); t++) {
                ApiCommentResponse.CommentPoJo temp = comments.get(t);
                if (temp.level == 3) {
                    temp.count--;
                    temp.currentChildCount--;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 列表類型: 1 主題, 2 子回復, 3 更多, 4 回復主題的子回復
        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.comment_topic_item_list, parent, false);
            return new TopicViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = inflater.inflate(R.layout.comment_sub_item_list, parent, false);
            return new SubCommentViewHolder(itemView);
        } else if (viewType == 3) {
            View itemView = inflater.inflate(R.layout.comment_more_item_list, parent, false);
            return new MoreViewHolder(itemView);
        } else if (viewType == 4) {
            View itemView = inflater.inflate(R.layout.comment_topic_reply_sub_item_list, parent, false);
            return new TopicReplyViewHolder(itemView);
        }

        // Any other level gets a bare View that onBindViewHolder never binds, so such a row shows
        // nothing.
        return new EmptyViewHolder(new View(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is read from the row's level again, so it matches the holder onCreateViewHolder
        // built for that row and the casts below hold.
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            TopicViewHolder temp = (TopicViewHolder) holder;
            temp.bind(this, comments.get(position), position);
        } else if (viewType == 2) {
            SubCommentViewHolder temp = (SubCommentViewHolder) holder;
            temp.bind(this, comments.get(position), position);
        } else if (viewType == 3) {
            MoreViewHolder temp = (MoreViewHolder) holder;
            temp.bind(this, comments.get(position), position);
        }

        if (viewType == 4){
            TopicReplyViewHolder temp = (TopicReplyViewHolder) holder;
            temp.bind(this, comments.get(position), position);
        }
    }

    @Override
    public void onClick(View view) {
        if (null == listener) return;
        // The tag is the position that the holder's bind stored with setTag, unboxed back to an
        // int.
        int tageObject = (int) view.getTag();
        ApiCommentResponse.CommentPoJo pojo = comments.get(tageObject);
        int clickId = view.getId();

        // MoreViewHolder.bind rewrites its text view's id between comment_item_more and
        // comment_more_shrink, so that one view reaches either onLoadMore or onShrink depending on
        // its row.
        switch (clickId) {
//            響應回復點擊事件
            case R.id.comment_sub_itemview:
            case R.id.comment_topic_itemview:
            case R.id.comment_topic_reply_itemview:
                Log.v("CommentDebug", "回復自評論 comment Count = "+pojo.count+",currentCount = "+pojo.currentChildCount+",pojo = "+pojo);
                listener.onReply(pojo, tageObject);
                break;
//            加載更多事件
            case R.id.comment_item_more:
                Log.v("CommentDebug", "加载更多 comment Count = "+pojo.count+",currentCount = "+pojo.currentChildCount+",pojo = "+pojo);
                listener.onLoadMore(pojo, tageObject);
                break;
//            收起事件
            case R.id.comment_more_shrink:
                listener.onShrink(pojo, tageObject);
                break;
        }
    }

    @Override
    public int getItemCount() {

        return null == comments ? 0 : comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        return comments.get(position).level;
    }

    /**
     * 評論響應
     */
    public interface CommentActionListener {
        /**
         * 回復列表項點擊
         */
        void onReply(ApiCommentResponse.CommentPoJo pojo, int position);

        /**
         * 更多
         */
        void onLoadMore(ApiCommentResponse.CommentPoJo pojo, int position);

        /**
         * 收起按鈕點擊
         */
        void onShrink(ApiCommentResponse.CommentPoJo pojo, int position);
    }
}
