/*
 * Lists the user's products in a three-column grid, loaded page by page through
 * UserApi.getProductList. nextUrl starts as the argument URL. Each response replaces it with
 * meta.next, and scrolling near the end appends the next page. A full load also publishes the
 * total to ProductEnum.product.observable, and deletions lower that count. After a successful
 * load, a pending video upload in the static VideoSignatureCollect state is started, and its
 * result reloads from the first page.
 */
package com.jallalix.video.presentation.mine.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.utils.VideoUploader;
import com.cyranor.video.widget.LoadingView;
import com.jalmelio.netlib.entity.VideoSignatureCollect;
import com.jallalix.video.api.UserApi;
import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.common.fragment.BaseFragment;
import com.jallalix.video.presentation.mine.adapter.ProductListAdapter;
import com.jallalix.video.presentation.mine.pojo.MineProductListPOJO;
import com.jallalix.video.presentation.mine.productupdate.ProductEnum;
import com.zaldator.video.R;

import rx.Subscriber;

/**
 * desc:产品页面
 */
public class MineProductFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ProductListAdapter adapter;
    private GridLayoutManager layoutManager;
    private LoadingView loadingView;
    /**
     * Mirrors the server total from the last full load. It is lowered by one on each confirmed
     * delete and published to observers on every change.
     */
    private long productCount;

    /**
     * True while a next-page request is in flight, so scroll events cannot start a second
     * overlapping request.
     */
    private boolean loadingMore;
    /**
     * The URL of the next request. An empty or null value means there are no more pages, so scroll
     * paging stops.
     */
    private String nextUrl;

    public MineProductFragment() {
    }

    public static MineProductFragment newInstance(String url) {
        MineProductFragment mineProductFragment = new MineProductFragment();
        Bundle b = new Bundle();
        b.putString("url", url);
        mineProductFragment.setArguments(b);
        return mineProductFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_product_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is the view just returned by onCreateView, so these lookups match the view
        // parameter.
        loadingView = getView().findViewById(R.id.loading_dialog_progress);
        recyclerView = getView().findViewById(R.id.product_listContainer);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paging starts from the argument URL. The first loadProducts call fetches this first
        // page.
        nextUrl = getArguments().getString("url");
        adapter = new ProductListAdapter(getContext(), new ProductListAdapter.OnDeleteListener() {
            @Override
            public void onDelete(final VideoMainItem videoMainItem) {
               deleteProduct(videoMainItem);
            }
        });

        layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every item takes one of the three spans, so each row holds exactly three items.
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        loadingView.setOnLoadingListener(new LoadingView.LoadingListener() {
            @Override
            public void onClicked() {
                // Tapping the loading view retries with the current nextUrl.
                loadProducts();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling stops, a next URL exists, layout isn't being
                // computed, and the item count exceeds the last visible position by at most three.
                int lastIndex = layoutManager.findLastVisibleItemPosition();

                // For example, with 30 items, a last visible index of 27 gives 3 and loads the
                // next page, while an index of 26 gives 4 and does not.
                if (!TextUtils.isEmpty(nextUrl) && !recyclerView.isComputingLayout()
                        && newState == RecyclerView.SCROLL_STATE_IDLE && (layoutManager.getItemCount() - lastIndex) <= 3) {
                    loadNextPage();
                }
            }
        });
        loadProducts();
    }

    private void deleteProduct(final VideoMainItem videoMainItem) {
         // The product id is sent with this delete URL. The list is updated only after the server
         // answers.
         final String deleteUrl="http://api.shortvideo.example/app/v2/product/delete?";
       // Only a true result removes the item and lowers the count. A false result changes nothing,
       // and onError shows a retry toast.
       UserApi.removeFavorite(deleteUrl, videoMainItem.id).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable t) {
                Toast.makeText(getActivity(), "删除失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Boolean result) {
                if (result) {
                    adapter.removeItem(videoMainItem);
                    decrementProductCount();
                }
            }
        });
    }


    /**
     * Fetches nextUrl and replaces the adapter contents with setItems rather than appending. It
     * serves the first load, retries from the loading view, and the reload after an upload.
     */
    private void loadProducts() {
        loadingView.showLoading();
        UserApi.getProductList(nextUrl).subscribe(new Subscriber<MineProductListPOJO>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // An empty list gets the no-data text, and a list that already has items gets the
                // network-error text. Both are shown with the error tip.
                if (layoutManager.getItemCount() == 0) {
                    loadingView.setText(R.string.tm_page_no_data_tips);
                } else {
                    loadingView.setText(R.string.loading_view_neterror_tip);
                }
                loadingView.showNetErrorTip();
                loadingView.hideLoading();
            }

            @Override
            public void onNext(MineProductListPOJO mineProductListPOJO) {
                // A null or empty list counts as no data and switches the loading view to the
                // empty tip.
                if (mineProductListPOJO.list != null && mineProductListPOJO.list.size() > 0) {
                    adapter.setItems(mineProductListPOJO.list);
                    loadingView.hideLoading();
                    loadingView.setVisibility(View.GONE);
                    // meta.next drives the scroll paging, and meta.total becomes the published
                    // product count.
                    nextUrl = mineProductListPOJO.meta.next;
                    setProductCount(mineProductListPOJO.meta.total);
                    // This is reached only after a non-empty page has loaded.
                    uploadSignatureIfNeeded();
                } else {
                    //没有更多数据
                    loadingView.hideLoading();
                    loadingView.setText(R.string.loading_view_nodata_tip);
                    loadingView.showModeEmptyTip();
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void uploadSignatureIfNeeded() {
        //查看是否有上传的视频，如果有就发起一次上传
        Log.v("uploadlog", "uploadVideoToServer flag = " + VideoSignatureCollect.videoSignatureInfo.needUpload);
        // The flag is cleared before uploading, so later loads cannot start the same upload twice.
        if (VideoSignatureCollect.videoSignatureInfo.needUpload) {
            VideoSignatureCollect.videoSignatureInfo.needUpload = false;
            VideoUploader mVideoUploader = new VideoUploader();
            mVideoUploader.setListener(new VideoUploader.UploadResultListener() {
                @Override
                public void onResult(int errorCode, boolean isSuccess, String message) {
                    // The reload happens after any upload result, success or not. Resetting
                    // nextUrl makes it fetch the first page again, and setItems then replaces the
                    // whole list.
                    nextUrl = getArguments().getString("url");
                    Log.v("uploadlog", "uploadVideoToServer success onInit url = " + nextUrl + ",type = "+errorCode);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadProducts();
                        }
                    }, 1000);
                }
            });

            mVideoUploader.uploadVideo(getContext(), VideoSignatureCollect.videoSignatureInfo.filePath, VideoSignatureCollect.videoSignatureInfo.signature, VideoSignatureCollect.videoSignatureInfo.id);
        }
    }

    /**
     * Appends the next page with addItems and advances nextUrl. The loadingMore flag is cleared in
     * both onCompleted and onError, so a failed request does not block later paging.
     */
    private void loadNextPage() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        UserApi.getProductList(nextUrl).subscribe(new Subscriber<MineProductListPOJO>() {
            @Override
            public void onCompleted() {
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                loadingMore = false;
            }

            @Override
            public void onNext(MineProductListPOJO mineProductListPOJO) {
                adapter.addItems(mineProductListPOJO.list);
                nextUrl = mineProductListPOJO.meta.next;
            }
        });
    }

    private void decrementProductCount() {
        productCount = productCount - 1;
        // Zero is published too, so deleting the last product, going from 1 to 0, shows 0 to
        // observers.
        if (productCount >= 0) {
            ProductEnum.product.observable.postUpdate(productCount);
        }
    }

    /**
     * Sets the stored count and publishes it unconditionally, even when the value is unchanged.
     */
    private void setProductCount(long count) {
        this.productCount = count;
        ProductEnum.product.observable.postUpdate(count);
    }
}
