/*
 * Shows one album's media of one AlbumType as a grid. onActivityCreated builds the adapter and
 * grid layout from ScanConfig and starts a MediaScanPresenter scan; the presenter answers through
 * the ScanCallback methods, and loadMediaItems copies the cursor into a MediaItem list on an io
 * thread before giving the same cursor to the adapter on the main thread. Item and preview clicks
 * from the adapter are passed on to listeners the host sets, with the album taken from the
 * arguments, which loadAlbum keeps current.
 */
package com.cyranor.scan.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.scan.R2;
import com.cyranor.scan.adapter.MediaScanAdapter;
import com.cyranor.scan.picker.ScanConfig;
import com.cyranor.scan.presenter.MediaScanPresenter;
import com.cyranor.scan.util.ScreenUtils;
import com.cyranor.scan.model.AlbumItem;
import com.cyranor.scan.model.MediaItem;
import com.cyranor.scan.widget.GridSpacingItemDecoration;
import com.jalmelio.netlib.entity.VideoSignatureCollect;
import com.jallalix.video.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class MediaScanFragment extends Fragment implements MediaScanAdapter.MediaClickListener, MediaScanAdapter.MediaPreviewListener, MediaScanPresenter.ScanCallback {

    private MediaScanPresenter scanPresenter;

    private MediaScanAdapter mediaAdapter; // media adapter
    private RecyclerView mediaView; // RecyclerView

    // 专辑类型
    public PageFragment.AlbumType albumType;
    private MediaScanAdapter.MediaClickListener scanListener; // 扫描监听器

    private MediaScanAdapter.MediaPreviewListener itemClickListener; // 图片空间点击监听器
    private Toast toast;

    /**
     * Items from the latest non-empty cursor; onPreviewClick passes this list on instead of the
     * list the adapter supplies.
     */
    List<MediaItem> mediaItems = new ArrayList<>();

    /**
     * The type goes both on the field and into the arguments, which onActivityCreated reads back,
     * so a recreated fragment keeps its type and album.
     */
    public final static MediaScanFragment newInstance(PageFragment.AlbumType albumType, AlbumItem albumItem) {
        MediaScanFragment fragment = new MediaScanFragment();
        fragment.albumType = albumType;
        Bundle args = new Bundle();
        args.putParcelable("current_album", albumItem);
        args.putSerializable("album_type", albumType);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R2.layout.fragment_media_scan, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mediaView = view.findViewById(R2.id.media_view);
        if (!ScanConfig.getInstance().singleReturn) {
            mediaView.setPadding(0, 0, 0, dpToPx(getContext(), 59));
        }
    }

    int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncating; e.g. 59 dp at density 2.75
        // is 162.25 + 0.5, giving 162.
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are read without a null check, so the fragment is expected to come from
        // newInstance.
        AlbumItem item = getArguments().getParcelable("current_album");
        albumType = (PageFragment.AlbumType) getArguments().getSerializable("album_type");

        mediaAdapter = new MediaScanAdapter(getContext(), mediaView);
        mediaAdapter.setMediaClickListener((MediaScanAdapter.MediaClickListener) this);
        mediaAdapter.setMediaPreviewListener((MediaScanAdapter.MediaPreviewListener) this);
        mediaView.setHasFixedSize(true);

        final ScanConfig config = ScanConfig.getInstance();
        int spanCount;
        // e.g. minHeight 300 on a 1080 px wide screen gives Math.round(3.6) = 4 columns, and a
        // result that rounds to 0 becomes 1.
        if (config.minHeight > 0) { // 通过预期缩略图的宽度计算列数
            spanCount = ScreenUtils.getSampleSize(getContext(), config.minHeight);
        } else { // 直接通过列数控制
            spanCount = config.spanCount;
        }
        // 未设置间隙时使用默认的媒体项间隙
        int itemSpace = config.minWidth;
        // config.minWidth serves as the item spacing; zero or a negative value falls back to the
        // media_item_spacing dimension.
        if (itemSpace <= 0) {
            itemSpace = getResources().getDimensionPixelSize(R2.dimen.media_item_spacing);
        }
        mediaView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        mediaView.addItemDecoration(new GridSpacingItemDecoration(spanCount, itemSpace, false));
        mediaView.setAdapter(mediaAdapter);

        // Made here per view and destroyed in onDestroyView; its results come back through
        // loadMediaItems, clearMedia and onScanStart.
        scanPresenter = new MediaScanPresenter(getActivity(), this);
        scanPresenter.scanMedia(albumType, item, ScanConfig.getInstance().enableGif);
    }


    @Override
    public void onDestroyView() {

        super.onDestroyView();
        scanPresenter.destroy();
    }

    /**
     * 加载专辑
     * @param albumItem 专辑
     */
    public void loadAlbum(AlbumItem albumItem) {
        // The album is kept in the arguments, which every scan from onActivityCreated uses. Before
        // onActivityCreated there is no presenter, so nothing is rescanned here.
        getArguments().putParcelable("current_album", albumItem);
        if (scanPresenter != null) {
            scanPresenter.loadAlbum(albumItem, ScanConfig.getInstance().enableGif);
        }
    }

    public void swapCursor(Cursor cursor) {
        mediaAdapter.swapCursor(cursor);
    }

    @Override
    public void loadMediaItems(Cursor cursor) {
        // Walks the cursor on an io thread from its current position with moveToNext, then moves
        // it back to the first row before the adapter receives it; the list and the cursor reach
        // the main thread together in onNext.
        Observable.create(new Observable.OnSubscribe<List<MediaItem>>() {
            @Override
            public void call(Subscriber<? super List<MediaItem>> subscriber) {
                List<MediaItem> scanned = new ArrayList<>();
                while (cursor != null && cursor.moveToNext()) {
                    MediaItem item = MediaItem.valueOf(cursor);
                    scanned.add(item);
                }
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                // An empty result is reported as an error that the subscriber ignores, so the
                // adapter keeps its previous cursor and mediaItems its previous list.
                if (!scanned.isEmpty()) {
                    subscriber.onNext(scanned);
                } else {
                    subscriber.onError(new IllegalStateException("empty"));
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<MediaItem>>() {
                    @Override
                    public void onNext(List<MediaItem> loadedItems) {
                        mediaItems = loadedItems;
                        swapCursor(cursor);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    @Override
    public void clearMedia() {
        // A null cursor goes to the adapter, while mediaItems keeps its last list.
        swapCursor(null);
    }

    @Override
    public void onScanStart() {
        if (scanListener != null) {
            scanListener.onScanStart();
        }
    }


    @Override
    public void onItemClick(AlbumItem albumItem, MediaItem mediaItem, int position) {
        // Gif items are refused when ScanConfig disables Gif; the previous toast is cancelled
        // first, so rapid taps replace the message instead of queueing several.
        if (mediaItem.isGif() && !ScanConfig.getInstance().enableGif) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(getContext(), "不支持Gif格式图片", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        if (itemClickListener != null) {
            // Sends the album stored in the arguments, which loadAlbum updates, rather than the
            // album the adapter passed in.
            itemClickListener.onItemClick(getArguments().getParcelable("current_album"), mediaItem, position);
        }
    }


    @Override
    public void onPreviewClick(List<MediaItem> items, MediaItem mediaItem, int position) {
        AnalyticsHelper.onEventWithParams(getContext(), "nsq_SCpreview_click", "name", VideoSignatureCollect.getTemplateName());
        if (itemClickListener != null) {
            // Forwards mediaItems, the list from the last non-empty load, in place of the
            // adapter's items; position is passed unchanged.
            itemClickListener.onPreviewClick(mediaItems, mediaItem, position);
        }
    }


    public void setScanListener(MediaScanAdapter.MediaClickListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setItemClickListener(MediaScanAdapter.MediaPreviewListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // The adapter exists only after onActivityCreated, so earlier calls do nothing.
        if (mediaAdapter != null) {
            mediaAdapter.refresh();
        }
    }
}
