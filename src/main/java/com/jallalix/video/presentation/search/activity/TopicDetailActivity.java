/*
 * Shows one topic's header and a three-column staggered grid of its videos, loaded page by page
 * from a URL. The URL comes from the launching intent. loadTopicPage fetches the first page and
 * fills the header and grid, then moves loadUrl to the server's next-page link, which loadNextPage
 * follows whenever the scroll listener reports the end of the list. The loading flag and loadUrl
 * are shared by the two loaders, and topicData holds the latest response. The record button opens
 * the video mode list, or, when the user is logged out, starts login and waits for an auth
 * broadcast before opening it.
 */
package com.jallalix.video.presentation.search.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cyranor.video.activity.VideoModeListActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.srv.MxAuthStateReceiver;
import com.jalmelio.netlib.request.RequestHelper;
import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.jallalix.video.common.NetErrAndLoadView;
import com.jallalix.video.common.activity.ChannelActivity;
import com.jallalix.video.common.pojo.VideoMainListPOJO;
import com.jallalix.video.common.view.appbar.CompatToolbar;
import com.jallalix.video.presentation.search.adapter.OnRcvScrollListener;
import com.jallalix.video.presentation.search.adapter.VideoListAdapter;
import com.jallalix.video.util.PrefsUtils;
import com.zaldator.video.R;

import java.text.DecimalFormat;

import rx.Subscriber;

/**
 * 话题列表页
 */

public class TopicDetailActivity extends ChannelActivity implements MxAuthStateReceiver.AuthStateListener {
    /**
     * Set while a next-page request is running so repeated list-end events do not start a second
     * one; only that request's result clears it.
     */
    private boolean loading;

    private Context context;

    /**
     * URL of the next page to fetch: first the intent URL, then each response's meta.next, and
     * null once no further page exists.
     */
    private String loadUrl;

    /**
     * Latest response; every page replaces it, but the header is bound only from the first page.
     */
    private VideoMainListPOJO topicData;

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;

    private AppBarLayout appBar;
    private TextView toolbarTitle;
    private CompatToolbar toolbar;

    private VideoListAdapter videoAdapter;

    private UniversalImageView headerBg;
    private TextView nameView;
    private TextView descView;
    private TextView videoCountView;
    private TextView playCountView;
    private TextView shareView;
    private RelativeLayout headerView;

    private ImageView recordMainButton;

    private FloatingActionButton recordButton;

    private MxAuthStateReceiver authReceiver;
    /**
     * Lets only the first logged-in broadcast open the video mode list; nothing resets it.
     */
    private boolean authNavigated;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setPageName("/topicDetail/");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_topic_detail);
        context = this;
        // Views must exist before parseIntentUrl, because it triggers loadTopicPage, which reads
        // layoutManager and the adapter.
        setupViews();
        parseIntentUrl();
    }

    @Override
    public void initViews() {

    }

    private void setupViews() {
        initComponentView((NetErrAndLoadView)findViewById(R.id.netErrAndLoad));
        initContentView(findViewById(R.id.mainView),this);
        final Drawable navBackIconAlt = getResources().getDrawable(R.drawable.common_tm_icon_back);
        final Drawable navBackIcon = getResources().getDrawable(R.drawable.common_tm_icon_back);

        videoCountView = findViewById(R.id.mVideoCount);
        playCountView = findViewById(R.id.mPlayCount);

        headerBg = findViewById(R.id.header_bg);
        headerView = findViewById(R.id.headerView);
        descView = findViewById(R.id.home_topic_desc);
        nameView = findViewById(R.id.home_topic_name);
        shareView = findViewById(R.id.mTopicShare);


        recordButton = findViewById(R.id.activity_record);
        recordMainButton = findViewById(R.id.activity_record_main);

        videoAdapter = new VideoListAdapter(context);
        recyclerView = findViewById(R.id.listView);
        // Three columns; OnRcvScrollListener treats this manager as a staggered grid and takes the
        // largest last-visible position across the three spans.
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videoAdapter);
        recyclerView.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onLoadMore() {
                super.onLoadMore();
                // Skips the request while one is still running.
                if (!loading) {
                    loadNextPage();
                }
            }
        });

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbarTitle = findViewById(R.id.toolbarTitle);


        appBar = findViewById(R.id.appBar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The toolbar title shows once the bar has collapsed by more than one toolbar
                // height (for example toolbar 56px, offset -60), or when the header is hidden and
                // the bar is only as tall as the toolbar; otherwise the header shows the name and
                // the title is hidden.
                if ((appBar.getHeight() == toolbar.getHeight() && headerView.getVisibility() == View.GONE) || verticalOffset < -toolbar.getMeasuredHeight()) {
                    toolbarTitle.setVisibility(View.VISIBLE);
                    // The icon is replaced only when it differs, so every offset callback does not
                    // reset it.
                    if (toolbar.getNavigationIcon() != navBackIconAlt) {
                        toolbar.setNavigationIcon(navBackIconAlt);
                    }
                } else {
                    toolbarTitle.setVisibility(View.GONE);
                    if (toolbar.getNavigationIcon() != navBackIcon) {
                        toolbar.setNavigationIcon(navBackIcon);
                    }
                }
            }
        });


        recordMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When logged out, the auth broadcast receiver is registered before login starts,
                // so that a successful login can open the list through onAuthStateChanged.
                if (!AuthFacade.isLoggedIn(TopicDetailActivity.this)) {
                    registerAuthReceiver();
                    AuthFacade.startAccountMain(TopicDetailActivity.this, "");
                } else {
                    openVideoModeList();
                }
            }
        });
    }

    private void registerAuthReceiver() {
        // Register only once; onDestroy unregisters a single receiver
        if (authReceiver != null) {
            return;
        }
        authReceiver = new MxAuthStateReceiver(this);

        IntentFilter filter = new IntentFilter("com.jalmelio.mxauth.state.broadcast");
        registerReceiver(authReceiver, filter);
    }

    @Override
    public void onAuthStateChanged(UserAuthInfo userInfo) {
        if (userInfo.isLogin() && authNavigated == false) {
            authNavigated = true;
            openVideoModeList();
        }
    }

    private void openVideoModeList() {
        Intent intent = new Intent(TopicDetailActivity.this, VideoModeListActivity.class);
        if (topicData != null && !TextUtils.isEmpty(topicData.header.name)) {
            // Passes the topic id and name to the next screen through preferences; with no named
            // topic both are cleared, so an earlier topic's values are not reused.
            PrefsUtils.putString(TopicDetailActivity.this, "current_activity_actid", topicData.header.id);
            PrefsUtils.putString(TopicDetailActivity.this, "current_activity_name", topicData.header.name);
        } else {
            PrefsUtils.putString(TopicDetailActivity.this, "current_activity_actid", "");
            PrefsUtils.putString(TopicDetailActivity.this, "current_activity_name", "");
        }
        startActivity(intent);
    }

    @Override
    public void onStateChanged(int state) {
        // State 0 reruns the first-page load; other states are ignored.
        if (state == 0) {
            loadTopicPage();
        }
    }

    /**
     * 从intent中获取数据请求地址
     */
    private void parseIntentUrl() {
        Intent intent = getIntent();
        // The "url" extra wins; the "url" query parameter of the data URI is used only when that
        // extra is missing or empty.
        if (intent != null && intent.getExtras() != null) {
            loadUrl = intent.getExtras().getString("url");
        }
        if (TextUtils.isEmpty(loadUrl)) {
            Uri data = getIntent().getData();
            if (data != null) {
                loadUrl = data.getQueryParameter("url");
            }
        }
        Log.i("double", "TopicDetailPOJO===============mLoadUrl=============" + loadUrl);
        loadTopicPage();
    }

    /**
     * 加载第一页，初始化数据
     */
    private void loadTopicPage() {
        // With no URL, the no-data state appears only if nothing is on screen yet.
        if (TextUtils.isEmpty(loadUrl)) {
            if (layoutManager.getItemCount() == 0) {
                updateState(2, getResources().getString(R.string.tm_page_no_data_tips));
            }
            return;
        }
        RequestHelper.request(loadUrl, VideoMainListPOJO.class)
                .subscribe(new Subscriber<VideoMainListPOJO>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(VideoMainListPOJO videoMainListPOJO) {
                        topicData = videoMainListPOJO;
                        // The first page replaces the adapter's list rather than appending, so a
                        // reload starts fresh.
                        videoAdapter.setVideos(videoMainListPOJO.list);
                        videoAdapter.setNextUrl(videoMainListPOJO.meta.next);
                        // Advances to the next-page link, or to null on the last page;
                        // loadNextPage then stops with a toast.
                        if (!TextUtils.isEmpty(videoMainListPOJO.meta.next)) {
                            loadUrl = videoMainListPOJO.meta.next;
                        } else {
                            loadUrl = null;
                        }
                        bindTopicHeader();
                        // An empty result shows state 2 with the no-data message; otherwise state
                        // 1 reveals the content.
                        if (layoutManager.getItemCount() == 0) {
                            updateState(2, getResources().getString(R.string.tm_page_no_data_tips));
                        } else {
                            switchState(1);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        // Errors replace the screen only when no items are shown; items already
                        // loaded stay visible.
                        if (layoutManager.getItemCount() == 0) {
                            updateState(2, getResources().getString(R.string.tm_page_load_error_tips));
                        }
                    }
                });
    }

    /**
     * Counts under 10000 print as they are; larger ones are shown in units of 10000 with one
     * decimal and a "w" suffix, e.g. 12345 gives 1.2345 and then "1.2w", and 10000 gives "1.0w".
     */
    private String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        DecimalFormat df = new DecimalFormat("###0.0");
        return df.format(count / 10000.0) + "w";
    }

    private void bindTopicHeader() {
        Log.i("double", "=========mTopicData.header.cover====name====" + topicData.header.title);
        // Without a name, the name and count views keep their layout defaults and only a fixed
        // fallback title is set.
        if (!TextUtils.isEmpty(topicData.header.name)) {
            toolbarTitle.setText(topicData.header.name);
            nameView.setText(topicData.header.name);
            videoCountView.setText(getResources().getString(R.string.topic_huati_video_num, formatCount(topicData.header.pro_num)));
            playCountView.setText(getResources().getString(R.string.topic_huati_play_num, formatCount(topicData.header.view_num)));
        } else {
            toolbarTitle.setText("专题活动");
        }

        Log.i("double", "=========mTopicData.header.cover====test====" + topicData.header.name);
        if (!TextUtils.isEmpty(topicData.header.desc)) {
            descView.setText(topicData.header.desc);
        }
        Log.i("double", "=========mTopicData.header.cover====url====" + (topicData.header.cover != null ? topicData.header.cover.url : null));
        // The cover is applied only with a non-empty URL; otherwise the header background keeps
        // its default.
        if (topicData.header != null && topicData.header.cover != null && !TextUtils.isEmpty(topicData.header.cover.url)) {
            headerBg.setData(topicData.header.cover);
        }

    }

    private void loadNextPage() {
        // The flag is raised before the URL check, so once no URL is left it stays raised; the
        // toast then shows once and later list-end events do nothing.
        loading = true;
        if (TextUtils.isEmpty(loadUrl)) {
            Toast.makeText(context, "木有更多了", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestHelper.request(loadUrl, VideoMainListPOJO.class)
                .subscribe(new Subscriber<VideoMainListPOJO>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(VideoMainListPOJO videoMainListPOJO) {
                        loading = false;
                        // Keeps the newest page as topicData without rebinding the header, so the
                        // header still shows the first page's values.
                        topicData = videoMainListPOJO;
                        // Appends to the list the first page set.
                        videoAdapter.addVideos(videoMainListPOJO.list);
                        videoAdapter.setNextUrl(videoMainListPOJO.meta.next);
                        if (!TextUtils.isEmpty(videoMainListPOJO.meta.next)) {
                            loadUrl = videoMainListPOJO.meta.next;
                        } else {
                            loadUrl = null;
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Clearing the flag lets the next list-end event retry the same loadUrl.
                        loading = false;
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Only the receiver that the record button registered is unregistered.
        if (authReceiver != null) {
            unregisterReceiver(authReceiver);
        }
        super.onDestroy();
    }
}
