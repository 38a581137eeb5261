/*
 * Shows one category of notification messages (praise, comment or follow) as a paged list. The
 * message_url argument is parsed into the first page URL, an unread count and a type, which picks
 * the adapter, the title and a category number. Pages are fetched through UserApi and appended,
 * and the next one is requested when scrolling stops near the end. After the first non-empty page,
 * the category is marked read once on the server and the unread count is removed from
 * MessageCounter; the type also clears the matching push notification.
 */
package com.jallalix.video.presentation.message.main;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getui.YouthGetuiPush;
import com.jalmelio.netlib.util.NetworkUtil;
import com.jallalix.video.DemoApplication;
import com.jallalix.video.api.UserApi;
import com.jallalix.video.common.adapter.BaseRecyclerAdapter;
import com.jallalix.video.common.fragment.BaseFragment;
import com.jallalix.video.ui.ClickBinder;
import com.jallalix.video.presentation.message.MessageCounter;
import com.jallalix.video.presentation.message.adapter.CommentItemAdapter;
import com.jallalix.video.presentation.message.adapter.FansItemAdapter;
import com.jallalix.video.presentation.message.adapter.PraiseItemAdapter;
import com.jallalix.video.presentation.message.pojo.MessageMainPOJO;
import com.zaldator.video.R;

import rx.Subscriber;

/**
 *消息详情页，点赞，评论，粉丝页面
 */

public class MessageDetailFragment extends BaseFragment implements View.OnClickListener  {
    private RecyclerView listView;
    private BaseRecyclerAdapter adapter;
    /**
     * Makes markAsRead act once per fragment, even though onNext runs for every page.
     */
    private boolean readMarked;
    private int messageCategory;
    private int unreadCount;
    /**
     * Guards loadMessages against overlapping page requests; it is cleared on completion or error.
     */
    private boolean loading;
    /**
     * Starts as the url query parameter and becomes meta.next after each page.
     */
    private String nextPageUrl;
    private TextView titleView;
    private LinearLayoutManager layoutManager;
    private String messageType;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createView(R.layout.message_detail_fragment, inflater, container);
        initViews(view);
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupViews must run before loadMessages, because it builds the adapter and the layout
        // manager that the request callbacks use.
        setupViews();
        loadMessages();
        // messageType is set by parseArguments inside setupViews, so this call must come after it.
        YouthGetuiPush.getInstance().cancelNotification(messageType);
    }

    private void initViews(View view) {

        titleView = view.findViewById(R.id.tool_bar_title);
        listView = view.findViewById(R.id.mainView);
    }
    private void setupViews() {

        parseArguments();
        // The adapter comes from parseArguments, which runs just above.
        listView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        ClickBinder.bind(getView().findViewById(R.id.tool_bar_back),this);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                int index = layoutManager.findLastVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();

                if (!listView.isComputingLayout()) {
                    // isComputingLayout is checked first so that a load is not started during a
                    // layout pass. A load then needs more than 3 rows, an idle scroll and one of
                    // the last 3 rows visible; for example, with 20 rows, index 17 or later
                    // triggers it.
                    if (itemCount > 3 && newState == RecyclerView.SCROLL_STATE_IDLE &&
                            index >= itemCount - 3) {
                        loadMessages();
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // The only view bound to this listener is the toolbar back button.
        getActivity().finish();
    }

    @Override
    public void onStateChanged(int state) {
        if(state == 0){
            loadMessages();
        }
    }
    private void loadMessages() {
        // With no network, the error state is shown with an empty message and nothing is
        // requested; the loading flag is left as it was.
        if (!NetworkUtil.isNetworkAvailable(DemoApplication.instance)) {
            updateState(2, "");
            return;
        }

        // While a request is in flight, later calls do nothing, so scroll events cannot stack
        // requests.
        if (loading) {
            return;
        }
        loading = true;
        UserApi.getMessageMain(nextPageUrl).subscribe(new Subscriber<MessageMainPOJO>() {
            @Override
            public void onCompleted() {
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                Log.v("devuser","err = "+e.toString());
                // The error state is shown only when nothing has loaded yet; a failure on a later
                // page keeps the rows already on screen.
                if (layoutManager.getItemCount() == 0) {
                    updateState(2, getResources().getString(R.string.tm_page_no_data_tips));
                }
            }

            @Override
            public void onNext(MessageMainPOJO pojo) {
                // The cursor moves before the items are added, so a scroll set off by the new rows
                // fetches the following page.
                nextPageUrl = pojo.meta.next;
                adapter.addItems(pojo.list);

                // The count is read after addItems. An empty first page therefore gives the
                // no-data state, while any page after rows exist keeps the list state.
                if (layoutManager.getItemCount() == 0) {
                    updateState(2, getResources().getString(R.string.tm_page_no_data_tips));
                } else {
                    switchState(1);
                    markAsRead();
                }

            }
        });
    }
    private void markAsRead() {
        if (!readMarked) {
            // Marks the category read on the server, using the messageCategory (1, 2 or 3) set in
            // parseArguments; the response and any error are ignored.
            UserApi.setUserFlag("http://api.shortvideo.example/app/v2/message/read",messageCategory).subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Boolean aBoolean) {

                }
            });
            // The flag and the counter change right away, without waiting for the request, so the
            // unread count is consumed once even if the request fails.
            readMarked = true;
            MessageCounter.getInstance().consumeMessages(messageType, unreadCount);
        }
    }
    /**
     * 解析url和title
     */
    private void parseArguments() {
        Bundle args = getArguments();
        String messageUrl = args.getString("message_url");
        Log.v("MessageDetailFragment","pass from messageDetailActivity uri = "+messageUrl);
        Uri uri = Uri.parse(messageUrl);
        // Each value comes from the query of the URI passed by MessageDetailActivity; a missing
        // url leaves nextPageUrl null.
        nextPageUrl = uri.getQueryParameter("url");
        messageType = uri.getQueryParameter("type");
        String unread = uri.getQueryParameter("unreadCount");
        // unreadCount falls back to unreadManual when it is absent or 0; for example,
        // unreadCount=0&unreadManual=4 gives 4. A non-numeric value makes parseInt throw
        // NumberFormatException.
        unreadCount = unread == null ? 0 : Integer.parseInt(unread);
        if(unreadCount==0){
            unread = uri.getQueryParameter("unreadManual");
            unreadCount = unread == null ? 0 : Integer.parseInt(unread);
        }
        Log.v("MessageDetailFragment","pass from messageDetailActivity url = "+nextPageUrl+",type = "+messageType+",unReadCount = "+unreadCount);
        // Each known type picks the adapter, the title and the category; any other type leaves
        // adapter null and messageCategory 0.
        if("praise".equals(messageType)){
            adapter  = new PraiseItemAdapter(getActivity());
            titleView.setText(R.string.message_main_header_praise);
            messageCategory = 1;
        }else if("comment".equals(messageType)){
            adapter  = new CommentItemAdapter(getActivity());
            titleView.setText(R.string.message_main_header_comment);
            messageCategory = 2;
        }else if("follow".equals(messageType)){
            adapter  = new FansItemAdapter(getActivity());
            titleView.setText(R.string.message_main_header_fans);
            messageCategory = 3;
        }
    }
}
