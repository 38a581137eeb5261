/*
 * Shows one chat. It downloads the first page from the target URL, fills the adapter and the
 * bottom menu from it, then follows meta.prev to load older messages as the user scrolls. Each
 * page's list is reversed before use, and the RecyclerView uses a reversed layout, so adapter
 * index 0 sits at the bottom end. The bottom menu serves as the adapter's action listener and gets
 * this fragment as its DialogItemListener, through which sent messages are added and their status
 * updated. The loading flag keeps older-page requests from overlapping.
 */
package com.jallalix.video.presentation.message.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.duanqu.qupaicustomui.utils.RecycleViewScrollHelper;
import com.jalmelio.netlib.request.RequestHelper;
import com.jallalix.video.presentation.message.adapter.DialogAdapter;
import com.jallalix.video.presentation.message.listener.DialogItemListener;
import com.jallalix.video.presentation.message.pojo.DialogItem;
import com.jallalix.video.presentation.message.pojo.DialogPOJO;
import com.jallalix.video.presentation.message.pojo.MessagePOJO;
import com.zaldator.video.R;

import java.util.Collections;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class DialogListFragment extends DialogBaseFragment implements DialogItemListener{

    private DialogAdapter adapter;
    private LinearLayoutManager layoutManager;
    private MessagePOJO.Author targetAuthor;

    /**
     * targetUrl gives the first page; prevUrl gives the next older page and is empty or null when
     * none remains.
     */
    private String dialogType,targetUrl,prevUrl,nextUrl;

    /**
     * True while an older page is in flight, so onScrollToBottom does not start a second request.
     */
    private boolean loading = false;
    private RecyclerView listView;
    private FrameLayout mainContainer;

    public static DialogListFragment newInstance(String type,String target) {
        DialogListFragment df = new DialogListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        bundle.putString("target",target);
        df.setArguments(bundle);

        return df;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle arguments = this.getArguments();
        // These are the arguments set in newInstance; without them getArguments returns null and
        // this line fails.
        dialogType = arguments.getString("type");
        targetUrl = arguments.getString("target");

        View view = inflater.inflate(R.layout.tm_message_fragment_base, container, false);
        // initViews must run before initList, which uses listView and bottomMenu.
        initViews(view);
        initList();

        // The first page is requested as soon as the view exists, and its callbacks write into the
        // views created above.
        loadInitialDialog();

        return view;
    }

    @Override
    public void onStateChanged(int state) {

        // Only state 0 triggers a reload of the first page.
        if (state == 0) {
            loadInitialDialog();
        }
    }

    // 增加一项
    @Override
    public int addItem(DialogItem item) {
        // Called by the bottom menu through DialogItemListener; it returns the new item's adapter
        // position, which is 0.
        return this.adapter.addItem(item);
    }

    // 更新状态
    @Override
    public void updateItemStatus(int position, int status) {
        this.adapter.updateItemStatus(position, status);
    }

    public void loadPreviousPage() {

        // The flag is raised first and cleared on every way out: the no-more-pages return,
        // onCompleted and onError.
        this.loading = true;
        // With no older page, the footer is hidden and nothing is requested.
        if (TextUtils.isEmpty(prevUrl)) {
            adapter.setFooterVisible(false);
            this.loading = false;
            return;
        }

        createDialogRequest(prevUrl).map(new Func1<DialogPOJO, DialogPOJO>() {
            @Override
            public DialogPOJO call(DialogPOJO pojo) {
                // The page is reversed in the map step, before onNext, so its items are appended
                // in the order the adapter keeps.
                Collections.reverse(pojo.list);
                return pojo;
            }
        }).subscribe(new Subscriber<DialogPOJO>() {

            @Override
            public void onCompleted() {
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
            }

            @Override
            public void onNext(DialogPOJO pojo) {
                // An empty page or a missing meta ends paging. prevUrl is cleared, so later
                // scrolls no longer bring the footer back.
                if (pojo.meta == null || pojo.list.size() <= 0) {
                    prevUrl = "";
                    adapter.setFooterVisible(false);
                } else {
                    // On the last page the footer is hidden before appending, so the new rows are
                    // inserted with no footer position after them.
                    if (TextUtils.isEmpty(pojo.meta.prev))
                        adapter.setFooterVisible(false);
                    adapter.appendItems(pojo.list);
                    // The next request continues from the server's prev link.
                    prevUrl = pojo.meta.prev;
                }
            }
        });
    }

    private Observable<DialogPOJO> createDialogRequest(String url) {
        // A null URL yields no Observable. loadInitialDialog checks for that, and loadPreviousPage
        // tests for emptiness before getting here.
        if (url == null)
            return null;
        return RequestHelper.request(url, DialogPOJO.class);
    }

    private void loadInitialDialog() {

        Observable<DialogPOJO> req = createDialogRequest(targetUrl);
        if (req == null)
            return;

        req.map(new Func1<DialogPOJO, DialogPOJO>() {
                 @Override
                 public DialogPOJO call(DialogPOJO pojo) {
                     Collections.reverse(pojo.list);
                     return pojo;
                 }
             }
        ).subscribe(new Subscriber<DialogPOJO>() {
            @Override
            public void onCompleted() {
                switchState(1);
            }


            @Override
            public void onError(Throwable e) {
                // On error, the exception message goes to the base state view instead of switching
                // to state 1.
                updateState(2, e.getMessage());
            }

            @Override
            public void onNext(DialogPOJO pojo) {
                // The menu and the adapter both get the target and own authors; the adapter uses
                // them for rows that have no author.
                bottomMenu.bindTarget(pojo.menu, pojo.target, pojo.mine);
                adapter.setData(pojo.list, pojo.target, pojo.mine);

                targetAuthor = pojo.target;

                // When the host is DialogActivity, this title reaches its toolbar through
                // onTitleChanged.
                getActivity().setTitle(targetAuthor.getNickname());

                // set menu
                if (pojo.menu != null && pojo.menu.disable) {
                    bottomMenu.setVisibility(View.GONE);
                } else {
                    // A null menu also lands here, so the bottom menu is shown.
                    bottomMenu.setVisibility(View.VISIBLE);
                }

                // Without meta, prevUrl keeps its old value; on a first load that value is null,
                // so no older page is offered.
                if (pojo.meta != null) {
                    prevUrl = pojo.meta.prev;
                    nextUrl = pojo.meta.next;
                }
            }
        });
    }


    @Override
    protected void initViews(View container) {
        super.initViews(container);

        this.mainContainer = container.findViewById(R.id.mainView);
        this.listView = container.findViewById(R.id.listContainer);
    }

    private void updateStackFromEnd() {
        // Stack from end only while the list cannot scroll either way, meaning all content fits.
        // This runs on every global layout pass.
        if (!ViewCompat.canScrollVertically(this.listView, 1) && !ViewCompat.canScrollVertically(this.listView, -1)) {
            layoutManager.setStackFromEnd(true);
        } else {
            layoutManager.setStackFromEnd(false);
        }
    }


    private void initList() {

        // bottomMenu, found in initViews, also serves as the adapter's MessageActionListener.
        adapter = new DialogAdapter(getActivity(), bottomMenu);

        // Right after the manager is created, change animations are turned off, so status updates
        // through notifyItemChanged redraw in place.
        layoutManager = new LinearLayoutManager(getActivity());
        ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);

        ViewTreeObserver vto = listView.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        updateStackFromEnd();
                    }

                });
        // Reverse layout puts position 0, where new messages are added, at the bottom end and the
        // footer at the top end; stacking is decided again in updateStackFromEnd.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);


        listView.setAdapter(adapter);
        listView.setLayoutManager(layoutManager);

        listView.addOnScrollListener(new RecycleViewScrollHelper(new RecycleViewScrollHelper.OnScrollPositionChangedListener() {

            @Override
            public void onScrollToUnknown(boolean atStart, boolean atEnd) {
            }

            @Override
            public void onScrollToBottom() {
                // On the helper's bottom callback, the footer is shown if an older page exists,
                // and that page is loaded unless a load is already running.
                if (!TextUtils.isEmpty(prevUrl)) {
                    adapter.setFooterVisible(true);
                }


                if (adapter != null && adapter.isFooterVisible() && !loading)
                    loadPreviousPage();

            }

            @Override
            public void scroll() {
                // On any scroll, if an older page exists and the footer is hidden, the footer is
                // shown with a full refresh.
                if (adapter != null && !adapter.isFooterVisible() && !TextUtils.isEmpty(prevUrl))
                    adapter.updateFooterVisible(true);
            }

            @Override
            public void onScrollToTop() {
            }

        }));

        // The menu gets this fragment, so items it adds or updates go through addItem and
        // updateItemStatus.
        bottomMenu.setDialogList(this);
    }


}
