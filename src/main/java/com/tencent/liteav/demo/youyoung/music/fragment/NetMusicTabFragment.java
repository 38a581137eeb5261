/*
 * Shows one tab of online music, starting from the API URL given through setData.
 * onActivityCreated builds the list, then onInit requests the first page. Each response fills or
 * extends the adapter and stores meta.next in mLoadUrl. A scroll listener calls onLoadMore when
 * scrolling down near the end of the list. mIsLoading keeps those page requests from overlapping,
 * and a null mLoadUrl stops paging.
 */
package com.tencent.liteav.demo.youyoung.music.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalmelio.netlib.request.RequestHelper;
import com.tencent.liteav.demo.R;
import com.tencent.liteav.demo.youyoung.music.activity.SelectNetMusicActivity;
import com.tencent.liteav.demo.youyoung.music.adapter.MusicloaderAdapter;
import com.tencent.liteav.demo.youyoung.music.pojo.MusicListPOJO;
import com.tencent.liteav.demo.youyoung.music.pojo.MusicPOJO;
import com.tencent.liteav.demo.youyoung.music.pojo.NetMusicPojo;
import com.tencent.liteav.demo.youyoung.music.view.RecyclerViewItemDecoration;

import java.util.List;

import rx.Subscriber;

public class NetMusicTabFragment extends Fragment {
    private SelectNetMusicActivity mActivity;
    private MusicloaderAdapter mAdapter;
    private RecyclerView mListContainer;

    private LinearLayoutManager mLayoutManager;
    private NetMusicPojo.MusicTabPojo mData;
    private static final int REQUEST_CODE_PICK_MUSIC = 2;
    private List<MusicPOJO> musicInfos;

    /**
     * Next-page URL from the last response; null means there are no more pages.
     */
    private String mLoadUrl;
    private boolean mIsLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.common_fragment_yynet_music, null);
        mListContainer = contentView.findViewById(R.id.listContainer);
        return contentView;
    }

    /**
     * Must be called before onActivityCreated; otherwise onInit finds mData null and nothing
     * loads.
     */
    public void setData(NetMusicPojo.MusicTabPojo mData) {
        this.mData = mData;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = (SelectNetMusicActivity) getActivity();

        mLayoutManager = new LinearLayoutManager(mActivity);
        mAdapter = new MusicloaderAdapter(mActivity);
        mAdapter.setMusicFromTag("online");
        mListContainer.setAdapter(mAdapter);
        mListContainer.setLayoutManager(mLayoutManager);
        mListContainer.addItemDecoration(new RecyclerViewItemDecoration(getResources().getDrawable(R.drawable.px_recycler_viewline)));

        mListContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging checks run in order: no next URL, a request already in flight, or an
                // upward scroll each stop the load.
                if (mLoadUrl == null) {
                    return;
                }
                if (mIsLoading) {
                    return;
                }
                if (dy < 0) {
                    return;
                }
                int lastPosition = mLayoutManager.findLastVisibleItemPosition();
                int itemCount = mLayoutManager.getItemCount();
                // Loads when the last visible row is within three of the end: with 20 items,
                // position 17 satisfies 17 >= 17 and triggers onLoadMore.
                if (lastPosition >= itemCount - 3) {
                    onLoadMore();
                }
            }
        });
        onInit();
    }

    private void onLoadMore() {
        // The flag is set before the request so that further scroll events return early until
        // onCompleted or onError clears it.
        mIsLoading = true;

        if (TextUtils.isEmpty(mLoadUrl)) {
            Toast.makeText(getActivity(), "木有更多了", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestHelper.request(mLoadUrl, MusicListPOJO.class).subscribe(new Subscriber<MusicListPOJO>() {
            @Override
            public void onCompleted() {
                mIsLoading = false;
            }

            @Override
            public void onError(Throwable e) {
                mIsLoading = false;
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(MusicListPOJO pojo) {
                // Appends the page to what the adapter already holds, unlike onInit, which
                // replaces the list.
                mAdapter.addListData(pojo.list);
                // An empty or null next value sets mLoadUrl to null, which the scroll listener
                // treats as the end of paging.
                if (!TextUtils.isEmpty(pojo.meta.next)) {
                    mLoadUrl = pojo.meta.next;
                } else {
                    mLoadUrl = null;
                }
            }
        });
    }

    private void onInit() {

        // Without a tab or its API URL no request is made and the list stays empty.
        if (mData == null || mData.api == null) {
            return;
        }

        RequestHelper.request(mData.api, MusicListPOJO.class).subscribe(new Subscriber<MusicListPOJO>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(mActivity, e.getMessage() + "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(MusicListPOJO pojo) {
                // The first page replaces the adapter's contents, and its next link seeds mLoadUrl
                // for scrolling.
                musicInfos = pojo.list;
                mAdapter.setMusicinfos(pojo.list);
                if (!TextUtils.isEmpty(pojo.meta.next)) {
                    mLoadUrl = pojo.meta.next;
                } else {
                    mLoadUrl = null;
                }
            }
        });

    }


    /**
     * Only stops the adapter; no receiver is registered by this tab.
     */
    public void onSetDestroy() {

        Log.i("double", "===path==========onDestroy=====");
        if (mAdapter != null) {
            mAdapter.setDestoryTheMusicTest();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("double", "path====onActivityCreated============requestCode========" + requestCode);
        // A result code of 100 is ignored; any other result is forwarded to the host activity as
        // RESULT_OK.
        if (resultCode == 100) {
            return;
        }
        getActivity().setResult(Activity.RESULT_OK, data);

    }

}
