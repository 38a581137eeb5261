/*
 * Builds three header badges, one for each index of the parallel arrays, and a dialog list, then
 * loads MESSAGE_MAIN_URL. The first page fills the badges from statistics and replaces the rows.
 * Later pages, from meta.next, are appended as scrolling nears the end. The fragment registers
 * with MessageCounter so pushed and read counts move the badges live, and unregisters when its
 * view is destroyed. The loading flag lets only one request run at a time.
 */
package com.jallalix.video.presentation.message.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalix.video.api.UserApi;
import com.jallalix.video.common.fragment.BaseFragment;
import com.jallalix.video.presentation.message.MessageCounter;
import com.jallalix.video.presentation.message.adapter.MainItemAdapter;
import com.jallalix.video.presentation.message.pojo.MessageEvent;
import com.jallalix.video.presentation.message.pojo.MessageItemPOJO;
import com.jallalix.video.presentation.message.pojo.MessageMainPOJO;
import com.jallalix.video.presentation.message.view.MessageHeaderGridItemView;
import com.zaldator.video.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import rx.Subscriber;

/**
 * The message tab of HomeActivity: unread counters for likes, comments and new fans on top, the
 * dialog list below, paged by meta.next.
 */
public class MessageMainFragment extends BaseFragment implements Observer {
    public static final String MESSAGE_MAIN_URL = "http://api.shortvideo.example/app/v2/message/main";
    /**
     * TYPES, HEADER_IDS, TITLES and ICONS are parallel: index i ties a type to its header view,
     * title and icon. Keep them the same length and order, which is also the order onNext reads
     * the response's statistics in.
     */
    private static final String[] TYPES = {"praise", "comment", "follow"};
    private static final int[] HEADER_IDS = {R.id.message_main_header_praise, R.id.message_main_header_comment, R.id.message_main_header_fans};
    private static final int[] TITLES = {R.string.message_main_header_praise, R.string.message_main_header_comment, R.string.message_main_header_fans};
    private static final int[] ICONS = {R.drawable.j2_message_praise, R.drawable.j2_message_comment, R.drawable.j2_message_fans};

    private final MessageHeaderGridItemView[] headers = new MessageHeaderGridItemView[TYPES.length];
    private MainItemAdapter adapter;
    private LinearLayoutManager layoutManager;
    private String nextUrl;
    private boolean loading;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(R.layout.message_main_fragment, inflater, container);
        for (int i = 0; i < TYPES.length; i++) {
            headers[i] = (MessageHeaderGridItemView) view.findViewById(HEADER_IDS[i]);
            headers[i].setHeader(TYPES[i], TITLES[i], ICONS[i]);
        }
        RecyclerView listView = view.findViewById(R.id.mainView);
        adapter = new MainItemAdapter(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The next page loads when scrolling stops within three rows of the end. For
                // example, with 20 rows, last visible position 17 triggers it. An empty nextUrl
                // means there are no more pages.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !TextUtils.isEmpty(nextUrl)
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 3) {
                    load(nextUrl, false);
                }
            }
        });
        MessageCounter.getInstance().addObserver(this);
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops MessageCounter from calling into headers of a destroyed view
        // and keeps the singleton from holding the fragment.
        MessageCounter.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    /** Reloads the counters and the first page of dialogs. */
    public void refresh() {
        // adapter is null until onCreateView runs, so a refresh before the view exists does
        // nothing.
        if (adapter != null) {
            load(MESSAGE_MAIN_URL, true);
        }
    }

    @Override
    public void onStateChanged(int state) {
        // Only state 0 reloads; other states are ignored.
        if (state == 0) {
            refresh();
        }
    }

    private void load(String url, final boolean first) {
        // A call made while a request is in flight is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        UserApi.getMessageMain(url).subscribe(new Subscriber<MessageMainPOJO>() {
            @Override
            public void onCompleted() {
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                // The error state shows only when the list is empty. With rows already shown, a
                // failed page is silent, and nextUrl is unchanged, so the next idle scroll tries
                // again.
                if (adapter.getItemCount() == 0) {
                    updateState(3, e);
                }
            }

            @Override
            public void onNext(MessageMainPOJO pojo) {
                // A missing meta sets nextUrl to null, which ends paging.
                nextUrl = pojo.meta == null ? null : pojo.meta.next;
                ArrayList<MessageItemPOJO> list = pojo.list == null ? new ArrayList<MessageItemPOJO>() : pojo.list;
                if (first) {
                    for (int i = 0; i < TYPES.length; i++) {
                        // A missing or short statistics list gives null to the remaining headers.
                        // For example, two entries leave the fans header with null.
                        headers[i].setData(pojo.statistics == null || pojo.statistics.size() <= i ? null : pojo.statistics.get(i));
                    }
                    adapter.setItems(list);
                } else {
                    adapter.addItems(list);
                }
                // State 2 shows the no-data tip; state 1 shows the list.
                if (adapter.getItemCount() == 0) {
                    updateState(2, getString(R.string.tm_page_no_data_tips));
                } else {
                    switchState(1);
                }
            }
        });
    }

    /** Counter changes from pushes (one more) and from the detail screen (read) move the badges. */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof MessageEvent) {
            MessageEvent event = (MessageEvent) arg;
            for (int i = 0; i < TYPES.length; i++) {
                // A "reset" event reaches all three headers; a type not in TYPES reaches none.
                if (TYPES[i].equals(event.messageActoin) || "reset".equals(event.messageActoin)) {
                    headers[i].handleUnreadEvent(event.event);
                }
            }
        }
    }
}
