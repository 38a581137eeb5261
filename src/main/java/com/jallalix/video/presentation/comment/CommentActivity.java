/*
 * Lists one product's comments page by page and lets the user post top-level comments or replies.
 * nextUrl starts at the first page for the "pro_id" extra and is replaced by each reply's
 * meta.next. A scroll listener fetches the next page when scrolling stops within three items of
 * the end. Posting is optimistic: the new item is inserted and the total raised before the
 * request, then rolled back on error or given the server's id on success. CommentAdapter callbacks
 * expand, collapse and target replies, and a login broadcast triggers one resend of the typed
 * comment.
 */
package com.jallalix.video.presentation.comment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.srv.MxAuthStateReceiver;
import com.jalmelio.netlib.util.NetworkUtil;
import com.jalmelio.netlib.request.RequestHelper;
import com.jallalix.video.DemoApplication;
import com.jallalix.video.analytics.AnalyticsHelper;
import com.jallalix.video.api.UserApi;
import com.jallalix.video.common.NetErrAndLoadView;
import com.jallalix.video.common.activity.ChannelActivity;
import com.jallalix.video.ui.ClickBinder;
import com.jallalix.video.presentation.event.EventHub;
import com.jallalix.video.presentation.comment.adapter.CommentAdapter;
import com.jallalix.video.presentation.comment.pojo.ApiCommentResponse;
import com.jallalix.video.presentation.comment.pojo.CommentEvent;
import com.cyranor.utilslibrary.statusbar.TestStatusBar;
import com.jallalix.video.util.TimeFormatter;
import com.zaldator.video.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class CommentActivity extends ChannelActivity implements View.OnClickListener,MxAuthStateReceiver.AuthStateListener
            ,CommentAdapter.CommentActionListener {

    private RecyclerView recyclerView;
    private TextView commentNumView;
    private CommentAdapter commentAdapter;
    /**
     * In this class it is filled only by sendComment with locally posted replies, is created
     * lazily, and is passed to the adapter when replies are expanded.
     */
    private List<ApiCommentResponse.CommentPoJo> comments;
    private EditText inputEdit;
    private TextView replyCancelView, replyToView, sendView;
    /**
     * Next page to fetch; null or empty means there are no more pages and stops both loading
     * paths.
     */
    private String nextUrl;
    /**
     * Comment chosen in onReply; it is read only while the reply header (replyCancelView) is
     * visible.
     */
    private ApiCommentResponse.CommentPoJo replyTarget;
    private MxAuthStateReceiver authReceiver;
    /**
     * maxCharWarned limits the 100-character toast to once, pendingSent limits the post-login
     * resend to once, and loadingPage stops overlapping page loads.
     */
    private boolean maxCharWarned,pendingSent,loadingPage;
    /**
     * Adapter position of replyTarget; the new reply goes at replyPosition + 1, and the value is
     * reset to -1 after use.
     */
    private int replyPosition,totalCount = 0;
    private String proId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TestStatusBar.setStatusBarDarkTheme(this, true);
        setContentView(R.layout.comment_activity);
        // nextUrl must be set before loadComments, and bindViews must run first because the load
        // paths read recyclerView and commentAdapter.
        proId = getIntent().getStringExtra("pro_id");
        nextUrl = "http://api.video-app.example/app/v2/product/comment/list?pro_id=" + proId;
        bindViews();
        loadComments(false);
        bindListeners();
        registerAuthReceiver();
    }

    private void bindViews() {
        commentNumView = findViewById(R.id.comment_num);
        inputEdit = findViewById(R.id.comment_edit);
        replyCancelView = findViewById(R.id.comment_reply_cancel);
        replyToView = (TextView) findViewById(R.id.comment_reply_to);
        sendView = (TextView) findViewById(R.id.comment_send);
        recyclerView = findViewById(R.id.mainView);
        // A single column with every span set to 1 works as a plain vertical list; the scroll
        // listener casts it back to GridLayoutManager.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        commentAdapter = new CommentAdapter(this);
        commentAdapter.setListener(this);
        recyclerView.setAdapter(commentAdapter);
        initContentView(recyclerView, this);
        initComponentView((NetErrAndLoadView) findViewById(R.id.netErrAndLoad));
    }
    /**
     * loadMore is false for the first page or a retry and true for scrolled pages. When the
     * network is off or there is no next page, the error state appears only if the list is empty,
     * so comments already shown stay visible.
     */
    private void loadComments(final boolean loadMore) {
        Log.v("CommentDebug", "init() loadMore = " + loadMore);
        if (!NetworkUtil.isNetworkAvailable(DemoApplication.instance)) {
            showErrorIfEmpty(2, R.string.tm_network_off_tip);
            return;
        }
        if(TextUtils.isEmpty(nextUrl)) {
            showErrorIfEmpty(2, R.string.tm_page_load_error_tips);
            return;
        }
        // Set before the request and cleared in both onError and onNext, so the scroll listener
        // cannot start a second load meanwhile.
        loadingPage = true;
        RequestHelper.request(nextUrl, ApiCommentResponse.class)
                .subscribe(new Subscriber<ApiCommentResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingPage = false;
                        Log.v("CommentDebug", "onError = " + e.toString());
                        showErrorIfEmpty(2, R.string.tm_page_load_error_tips);
                    }

                    @Override
                    public void onNext(ApiCommentResponse response) {
                        // The total is taken only on a non-loadMore load, so later pages do not
                        // overwrite a count raised by local posts.
                        if(!loadMore) {
                            totalCount = response.header.total;
                            showTotalCount(totalCount);
                        }
                        Log.v("CommentDebug", "onNext nextUrl = " + nextUrl + ",totalCount = " + response.meta.total);
                        // Parents with replies get their "more replies" rows before the page is
                        // appended.
                        commentAdapter.addComments(insertSubItems(response.list));
                        switchState(1);
                        // Replaced after the items are added; an empty next value ends paging.
                        nextUrl = response.meta.next;
                        loadingPage = false;
                    }
                });
    }

    @Override
    public void onStateChanged(int state) {
        // State 0 retries the load using the current nextUrl.
        if(state == 0) {
            loadComments(false);
        }
    }

    @Override
    public void initViews() {
    }

    /**
     * Counts the items through the layout manager and switches to the error view only when nothing
     * is listed; returns whether it did so.
     */
    private boolean showErrorIfEmpty(int state, int int_error_tips) {
        //判断数据是不是空数据
        boolean isEmpty = recyclerView.getLayoutManager().getItemCount() == 0;

        if (isEmpty) {
            String error = getString(int_error_tips);
            updateState(state, error);
        }
        return isEmpty;
    }

    private void registerAuthReceiver() {
        // The receiver is built with this activity as its listener, so login changes arrive in
        // onAuthStateChanged.
        authReceiver = new MxAuthStateReceiver(this);
        IntentFilter filter = new IntentFilter("com.jalmelio.mxauth.state.broadcast");
        registerReceiver(authReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // It is null if onCreate did not reach registerAuthReceiver, and unregistering a receiver
        // that was never registered would throw.
        if(authReceiver != null) {
            unregisterReceiver(authReceiver);
        }
        super.onDestroy();
    }

    private void bindListeners() {
        ClickBinder.bind(sendView,this);
        ClickBinder.bind(findViewById(R.id.comment_back),this);
        ClickBinder.bind(findViewById(R.id.comment_top_translate_view),this);
        ClickBinder.bind(replyCancelView,this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int position = layoutManager.findLastVisibleItemPosition();
                // Loads only when no page is in flight, a next page exists, layout is not being
                // computed, scrolling has stopped and the last visible item is within 3 of the
                // end. With 20 items, last visible position 17 gives 20 - 17 = 3 and loads;
                // position 16 gives 4 and does not.
                if(!loadingPage && !TextUtils.isEmpty(nextUrl) && !recyclerView.isComputingLayout() && newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.getItemCount() - position <= 3) {
                    loadComments(true);
                }
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The send button looks selected only while the field holds text.
                sendView.setSelected(!TextUtils.isEmpty(charSequence));
                // Warns once when the text reaches 100 characters; the flag is never reset, so it
                // warns only once for this activity.
                if(!maxCharWarned && charSequence.length() >= 100) {
                    Toast.makeText(CommentActivity.this, R.string.comment_max_char_tips, Toast.LENGTH_SHORT).show();
                    maxCharWarned = true;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back button and the top area both hide the keyboard and close the screen.
            case R.id.comment_back:
            case R.id.comment_top_translate_view:
                hideKeyboard();
                finish();
                break;
            case R.id.comment_reply_cancel:
                clearReply();
                break;
            case R.id.comment_send:
                sendComment();
                break;
        }
    }

    private void showTotalCount(long count) {
        commentNumView.setText(getResources().getString(R.string.comment_total_count, count));
    }

    /**
     * Hiding replyCancelView ends reply mode, because sendComment reads reply mode from its
     * visibility. replyTarget itself is left as it is.
     */
    private void clearReply() {
        hideKeyboard();
        replyCancelView.setVisibility(View.GONE);
        replyToView.setVisibility(View.GONE);
        inputEdit.setText("");
    }

    /**
     * First hides the keyboard through the input's window token, then again through whatever view
     * holds focus, in case focus is elsewhere.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputEdit != null) {
            inputEdit.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }

        if (inputMethodManager.isActive()) {
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                IBinder windowToken = focusedView.getWindowToken();
                if (windowToken != null) {
                    InputMethodManager im = (InputMethodManager) this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    private void focusReplyInput() {
        inputEdit.requestFocus();
        inputEdit.setCursorVisible(true);
        inputEdit.setSelection(0);
        InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(inputEdit,InputMethodManager.SHOW_FORCED);
    }

    /**
     * Checks run in order: network, non-empty trimmed text, then login. When logged out it opens
     * the account screen and keeps the text, so onAuthStateChanged can send it after login.
     */
    private void sendComment() {
        if(!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this,getString(R.string.uy_network_error),Toast.LENGTH_SHORT).show();
            return;
        }
        String content = inputEdit.getText().toString().trim();
        if(TextUtils.isEmpty(content)) {
            Toast.makeText(this,getString(R.string.comment_send_empty),Toast.LENGTH_SHORT).show();
            return;
        }
        if(!AuthFacade.isLoggedIn(this)) {
            AuthFacade.startAccountMain(this,"");
            return;
        }
        // Reply mode must be read before clearReply hides the header below.
        boolean isReply = replyCancelView.getVisibility() == View.VISIBLE;
        ApiCommentResponse.CommentPoJo pojo;
        UserAuthInfo info = AuthFacade.getUserAuthInfo(this);
        if(isReply) {
            if(TextUtils.isEmpty(replyTarget.id)) return;
            // A reply to a level-1 comment with no replies, or to a level-4 item, becomes level 4
            // with no bottom divider; otherwise it is level 2. For example, a reply to a top-level
            // comment with count 0 becomes level 4, and with count 2 it becomes level 2.
            boolean isReplyTopic = (replyTarget.level == 1 && replyTarget.count == 0) || replyTarget.level == 4;
            Log.v("CommentDebug", "sendComment isReply = " + isReply + ",relpy level = " + replyTarget.level + ",mreply count = "
                    + replyTarget.count + ",isReplyTopic = " + isReplyTopic + ",pojo = " + replyTarget);
            pojo = new ApiCommentResponse.CommentPoJo("id",info.getUser().nickname,replyTarget.uname,info.getUser().avatar,content,TimeFormatter.formatTime(System.currentTimeMillis()),isReplyTopic ? 4 : 2);
            if(isReplyTopic) {
                pojo.showBottomDivider = false;
            }
            if(comments == null) {
                comments = new ArrayList<>();
            }
            comments.add(pojo);
            // The reply goes right after its target. The target's count and currentChildCount are
            // raised and its row refreshed so its "more" state matches.
            commentAdapter.addComment(pojo, replyPosition + 1);
            replyTarget.count++;
            replyTarget.currentChildCount++;
            commentAdapter.updateMoreComment(replyTarget, replyPosition);
            replyPosition = -1;
        } else {
            pojo = new ApiCommentResponse.CommentPoJo("id",info.user.nickname,"",info.user.avatar,content,TimeFormatter.formatTime(System.currentTimeMillis()),1);
            // A new top-level comment goes to the head of the list.
            commentAdapter.addComment(pojo,0);
            commentAdapter.notifyItemRangeInserted(0, 1);
        }
        clearReply();
        // Counted before the server answers and taken back if the post fails.
        totalCount++;
        showTotalCount(totalCount);
        String commentUrl = "http://api.video-app.example/app/v2/product/comment";
        // The server receives the target's id as the parent, or an empty string for a top-level
        // comment.
        String replayId = isReply ? replyTarget.id : "";
        // Captured so the error path can remove the reply from the same parent, since replyTarget
        // may change later.
        final ApiCommentResponse.CommentPoJo parent = isReply ? replyTarget : null;
        UserApi.postComment(commentUrl,proId,replayId,content)
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.v("CommentDebug", "sendComment onError result = " + e.getMessage());
                        // The comment was not posted: the local one and the counts it raised go.
                        commentAdapter.removeComment(pojo, parent);
                        if (comments != null) {
                            comments.remove(pojo);
                        }
                        // This undoes the increment made before the request.
                        totalCount--;
                        showTotalCount(totalCount);
                        Toast.makeText(CommentActivity.this, getString(R.string.comment_send_fail), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String result) {
                        Log.v("CommentDebug", "sendComment onNext result = " + result);
                        AnalyticsHelper.onEvent(CommentActivity.this, "nsq_commentTosucc_click");
                        // The server's result becomes the item's id, and the new total is
                        // announced through EventHub for other screens.
                        pojo.id = result;
                        EventHub.getInstance().notifyComment(new CommentEvent(proId, totalCount));
                    }
                });
    }

    @Override
    public void onLoadMore(final ApiCommentResponse.CommentPoJo pojo, final int position) {
        Log.v("CommentDebug", "onSubCommentLoad Url = " + pojo.children_url + ",name = " + pojo.content);
        RequestHelper.request(pojo.children_url, ApiCommentResponse.class)
                .subscribe(new Subscriber<ApiCommentResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.v("CommentDebug", "onSubCommentLoad onError = " + e.toString());
                    }

                    @Override
                    public void onNext(ApiCommentResponse response) {
                        pojo.children_url = response.meta.next;
                        // A next URL without pro_id gets "&pro_id=" plus this product's id
                        // appended. For example, "…?page=2" becomes "…?page=2&pro_id=42".
                        if(!TextUtils.isEmpty(pojo.children_url) && !pojo.children_url.contains("pro_id")) {
                            Log.v("CommentDebug", "onSubCommentLoad pro_id missing");
                            pojo.children_url = pojo.children_url + "&pro_id=" + proId;
                        }
                        Log.v("CommentDebug", "onSubCommentLoad onNext nextUrl = " + pojo.children_url);
                        commentAdapter.insertSubComments(response.list, comments, pojo, position);
                        // The whole list is refreshed after the insert.
                        commentAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onShrink(ApiCommentResponse.CommentPoJo pojo, final int position) {
        // Resetting children_url to pre_sub_url makes the next expand start again from the first
        // batch.
        pojo.children_url = pojo.pre_sub_url;
        commentAdapter.removeSubComments(pojo,position);
    }

    @Override
    public void onReply(ApiCommentResponse.CommentPoJo pojo, int position) {
        Log.v("CommentDebug", "onReplyCommentTo commentId = " + pojo.id + ",desc = " + pojo.content);
        replyTarget = pojo;
        replyPosition = position;
        replyToView.setText(getResources().getString(R.string.comment_reply, pojo.uname));
        replyToView.setVisibility(View.VISIBLE);
        replyCancelView.setVisibility(View.VISIBLE);
        focusReplyInput();
    }

    @Override
    public void onAuthStateChanged(UserAuthInfo authInfo) {
        // Only the first login broadcast resends the typed comment; pendingSent is never reset.
        if(authInfo.isLogin() && !pendingSent) {
            sendComment();
            pendingSent = true;
        }
    }

    // inserts a "more replies" item (level 3) after every comment that has replies
    private List<ApiCommentResponse.CommentPoJo> insertSubItems(List<ApiCommentResponse.CommentPoJo> list) {
        // The parents with replies are counted first to fix the final size that the loop below
        // fills to.
        int index = 0,subItemSize = 0;
        for(ApiCommentResponse.CommentPoJo pojo : list) {
            if(pojo.count > 0) {
                subItemSize++;
            }
        }
        int targetSize = list.size() + subItemSize;
        if(subItemSize <= 0) return list;
        // Each pass inserts one level-3 row after the next parent with replies. The break skips
        // the for increment, so the next pass starts on the inserted level-3 row, which the level
        // check skips. For example, [A(2), B(0), C(1)] has target size 5; pass 1 gives [A, A', B,
        // C] and pass 2 gives [A, A', B, C, C']. The list is changed in place.
        while(list.size() < targetSize) {
            for(; index < list.size();index++) {
                ApiCommentResponse.CommentPoJo pojo = list.get(index);
                if(pojo.count > 0 && pojo.level != 3){
                    list.add(index + 1, new ApiCommentResponse.CommentPoJo(pojo.id, pojo.children_url, pojo.count, 3));
                    index++;
                    break;
                }
            }
        }

        return list;
    }
}
