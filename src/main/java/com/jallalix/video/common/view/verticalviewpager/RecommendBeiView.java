/*
 * A child view that fills a vertical pager with recommendation cards fetched from url. The owner
 * must call setOnChildViewListener before onStateChanged, because the load reports through the
 * listener without a null check. onStateChanged(0) starts a load. A successful response becomes a
 * new RecommendVideoPagerAdapter, with every card stamped with showType. The listener then
 * receives switchState(1) on completion, or updateState(2, …) on a failure.
 */
package com.jallalix.video.common.view.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.netlib.util.NetworkUtil;
import com.jallalix.video.card.pojo.HomeCardPOJO;
import com.jallalix.video.common.contract.ChildViewContract;
import com.jallalix.video.common.pojo.StaggeredPOJO;
import com.jallalix.video.util.LogUtils;
import com.zaldator.video.R;

import java.util.ArrayList;

import rx.Subscriber;

public class RecommendBeiView extends RelativeLayout implements ChildViewContract.ChildViewController {
    private static final String TAG = "RecommendBeiView";

    private VerticalViewPager viewPager;
    private ChildViewContract.ChildViewListener listener;

    private String url;
    private Boolean loading = false;
    private int showType = 1;
    ArrayList<HomeCardPOJO> items = new ArrayList<>();
    private RecommendVideoPagerAdapter adapter;
    private Context context;

    public RecommendBeiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void setOnChildViewListener(ChildViewContract.ChildViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStateChanged(int state) {
        if (state == 0) {
            // Only state 0 triggers a load; other states are ignored.
            loadData(true);
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void loadData(final boolean isInit) {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {//无网络
            // With no network, an initial load reports nothing, while any other load reports state
            // 2.
            if (!isInit) {
                listener.updateState(2, "");
            }
            return;
        }
        RequestHelper.request(url + "", StaggeredPOJO.class).subscribe(new Subscriber<StaggeredPOJO>() {
            @Override
            public void onCompleted() {
                // In this Rx flow onCompleted follows the onNext calls, so switchState(1) comes
                // after the adapter swap. A failure calls onError instead.
                listener.switchState(1);
            }

            @Override
            public void onError(Throwable throwable) {
                listener.updateState(2, throwable.getMessage());
                if (isInit) {
                    LogUtils.logInfo("", "onInit onError :" + throwable.getMessage());
                }
            }

            @Override
            public void onNext(StaggeredPOJO beiModel) {
                for (HomeCardPOJO item : beiModel.list) {
                    item.showType = showType;
                }
                Log.i("double", "=======StaggeredPOJO====size===" + beiModel.list.size());
                // Each success replaces the adapter, discarding the pages shown before.
                adapter = new RecommendVideoPagerAdapter(context, beiModel.list);
                viewPager.setAdapter(adapter);
                // Keeps up to two pages on each side of the current one alive.
                viewPager.setOffscreenPageLimit(2);

            }
        });
    }

    private void initViews() {
        // Must run at inflate, before any load, since onNext uses viewPager directly.
        viewPager = findViewById(R.id.listContainer);
    }

}
