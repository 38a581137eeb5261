/*
 * Hosts the media picker. It loads albums through AlbumCursorLoader into a drop-down list and
 * shows the chosen album in one reused PageFragment. Item clicks either return at once
 * (single-return mode) or fill slots in MultiplePanelLayout, whose check button returns every
 * slot. All options, listeners and the selection are read from the ScanConfig singleton. Preview
 * runs MediaPreviewActivity with request code 1, and its result is fed back into the panel.
 */
package com.cyranor.scan.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyranor.scan.R;
import com.cyranor.scan.adapter.AlbumCursorAdapter;
import com.cyranor.scan.adapter.MediaScanAdapter.MediaClickListener;
import com.cyranor.scan.adapter.MediaScanAdapter.MediaPreviewListener;
import com.cyranor.scan.loader.AlbumCursorLoader;
import com.cyranor.scan.fragment.PageFragment;
import com.cyranor.scan.model.AlbumItem;
import com.cyranor.scan.model.MediaItem;
import com.cyranor.scan.model.MultipleSelectInfo;
import com.cyranor.scan.picker.ScanConfig;
import com.cyranor.scan.widget.MultiplePanelLayout;
import com.cyranor.scan.widget.SimpleToolbar;
import com.cyranor.scan.imageloader.impl.DefaultImageLoader;
import com.cyranor.utilslibrary.utils.FileUtils;
import com.cyranor.utilslibrary.statusbar.TestStatusBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体库扫描界面
 */
public class MediaScanActivity extends AppCompatActivity implements MediaClickListener, MediaPreviewListener, AlbumCursorLoader.AlbumLoaderCallbacks {
    private SimpleToolbar toolbar;
    private MultiplePanelLayout multiplePanel;

    private FrameLayout fragmentContainer;
    private FrameLayout emptyPageLayout;
    private FrameLayout albumSelectLayout;
    private ListView albumListView;
    /**
     * Flipped by the title click and handed to setAlbumListVisible.
     */
    private boolean albumExpanded;
    View albumArrow;

    private AlbumCursorLoader albumLoader;
    private AlbumCursorAdapter albumAdapter;

    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_scan);
        TestStatusBar.setStatusBarTranslucent(this, true);
        TestStatusBar.setStatusBarPadding(this);
        TestStatusBar.setStatusBarDarkText(this, true);
        toolbar = findViewById(R.id.toolbar_normal);
        toolbar.setMidleTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumExpanded = !albumExpanded;
                setAlbumListVisible(albumExpanded);
            }
        });
        toolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the left title reports a count of 0 to the selection callback
                // before closing.
                if (ScanConfig.getInstance().selectionCallback != null){
                    ScanConfig.getInstance().selectionCallback.onSelectionChanged(0);
                }
                finish();
            }
        });
        toolbar.setRightTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        albumLoader = new AlbumCursorLoader(this,this);
        albumLoader.loadAlbums();
        initViews();
        // The slot panel is only needed when several items are collected, so single-return mode
        // hides it.
        if (!ScanConfig.getInstance().singleReturn){
            multiplePanel.setVisibility(View.VISIBLE);
        }else {
            multiplePanel.setVisibility(View.GONE);
        }
        // The panel receives the same MultipleSelectInfo object that ScanConfig holds, so filling
        // slots here changes the shared selection.
        multiplePanel.setMultipleSelectInfos(ScanConfig.getInstance().getSelectedItems());
    }
    // 媒体库选择列表监听器
    private AdapterView.OnItemClickListener albumItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (albumLoader != null){
                // Storing the position lets onAlbumLoaded reopen the same album when the loader
                // delivers a new cursor.
                albumLoader.setSelectedPosition(position);
            }
            if (albumAdapter != null){
                // The adapter's cursor is moved to the clicked row so that AlbumItem.fromCursor
                // reads that album's columns.
                albumAdapter.getCursor().moveToPosition(position);
                AlbumItem item = AlbumItem.fromCursor(albumAdapter.getCursor());
                toolbar.setMiddleTitle(item.getDisplayName(MediaScanActivity.this));
                // GIF items are stripped only from the all-media album, and only when enableGif is
                // set.
                if (item.isAllAlbum() && ScanConfig.getInstance().enableGif){
                    item.removeGifItems();
                }
                showAlbum(item);
            }
        }
    };
    /**
     * 初始化组件
     */
    private void initViews() {
        multiplePanel = findViewById(R.id.ll_mul_select);
        multiplePanel.setOnDeleteListem(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a slot is deleted, the grid is refreshed so its marks match the panel.
                PageFragment fragment = (PageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment != null) {
                    fragment.refreshMedia();
                }
            }
        });
        multiplePanel.setOnCheckClickListem(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check view only acts when it is in the selected state. Otherwise the tap is
                // ignored.
                if (!view.isSelected()){
                    return;
                }
                if (ScanConfig.getInstance().getSelectedItems() != null){
                    List<Uri> resultUrls = new ArrayList<>();
                    List<String> resultPath = new ArrayList<>();
                    List<Boolean> resultGif = new ArrayList<>();
                    // The three lists stay parallel: index i holds the URI, the file path and the
                    // isVideo flag of slot i. A single empty slot shows a toast and returns
                    // without finishing, so a partial selection is never delivered.
                    for (MultipleSelectInfo.SelectItem item : ScanConfig.getInstance().getSelectedItems().items) {
                        if (item.media == null){
                            Toast.makeText(getApplicationContext(),"还有未选素材",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        resultUrls.add(item.media.getUri());
                        resultPath.add(FileUtils.getPath(MediaScanActivity.this,item.media.getUri()));
                        resultGif.add(item.media.isVideo());
                    }
                    ScanConfig.getInstance().resultListener.onResult(resultUrls,resultPath,resultGif);
                }
                // This point is also reached when no selection exists, so the screen then closes
                // without calling the listener.
                finish();
            }
        });
        albumArrow = findViewById(R.id.v_album_arrow);
        fragmentContainer = findViewById(R.id.fragment_container);
        emptyPageLayout= findViewById(R.id.layout_empty_page);
        albumSelectLayout = findViewById(R.id.layout_album_select);
        // The adapter starts with no cursor. The album cursor arrives later through onAlbumLoaded.
        albumAdapter = new AlbumCursorAdapter(this, null, false);
        albumListView = findViewById(R.id.lv_albums);
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(albumItemClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (albumLoader != null) {
            // Releasing the loader on destroy stops album loading from calling back into a dead
            // activity.
            albumLoader.release();
        }
    }

    @Override
    public void onAlbumLoaded(final Cursor cursor) {
        // The cursor is swapped in right away. Reading the album and updating the views is posted
        // to the main looper, so that work runs on the UI thread.
        albumAdapter.swapCursor(cursor);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The cursor shared with the adapter is repositioned to the remembered album,
                // which is 0 before any pick is made.
                cursor.moveToPosition(albumLoader.getSelectedPosition());
                AlbumItem item = AlbumItem.fromCursor(cursor);
                if (item.isAllAlbum() && ScanConfig.getInstance().enableGif){
                    item.removeGifItems();
                }
                toolbar.setMiddleTitle(item.getDisplayName(MediaScanActivity.this));
                showAlbum(item);
            }
        });
    }

    @Override
    public void onAlbumReset() {
        if (albumAdapter != null) {
            // The cursor is dropped from the list whenever the loader resets its data.
            albumAdapter.swapCursor(null);
        }
    }


    private void setAlbumListVisible( boolean visible) {
        // Centring the pivot makes the 180° rotation flip the arrow in place instead of swinging
        // it around a corner.
        albumArrow.setPivotX(albumArrow.getWidth() / 2);
        albumArrow.setPivotY(albumArrow.getHeight() / 2);
        if (visible){
            albumArrow.setRotation(180f);
            albumSelectLayout.setVisibility(View.VISIBLE);
        }else {
            albumArrow.setRotation(0f);
            albumSelectLayout.setVisibility(View.GONE);
        }
    }
    /**
     * 媒体素材显示界面
     * @param item 相册信息
     */
    private void showAlbum(AlbumItem item) {
        // The empty page appears only for the all-media album with nothing in it. An empty
        // specific album still shows the fragment.
        if (item.isAllAlbum() && item.isEmpty()) {
            setAlbumListVisible(false);
            fragmentContainer.setVisibility(View.GONE);
            emptyPageLayout.setVisibility(View.VISIBLE);
        } else {
            setAlbumListVisible(false);
            fragmentContainer.setVisibility(View.VISIBLE);
            emptyPageLayout.setVisibility(View.GONE);
            // Each album shown sets the shared loader to a new DefaultImageLoader, replacing
            // whatever the builder set.
            ScanConfig.getInstance().imageLoader = new DefaultImageLoader();
            PageFragment fragment = (PageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // The fragment is created and committed only once. Later album switches reuse it
            // through updateAlbum, which keeps this activity as its only listener.
            if (fragment == null) {
                fragment = new PageFragment(item);
                fragment.setScanListener(this);
                fragment.setItemClickListener(this);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .commit();
            } else {
                fragment.updateAlbum(item);
            }
        }
    }


    @Override
    public void onScanStart() {
        if (ScanConfig.getInstance().actionListener != null) {
            // The optional action listener is told when the fragment starts a scan.
            ScanConfig.getInstance().actionListener.onAction();
        }

    }

    // 更新视频素材界面
    public void updateMediaItem(MediaItem item){
        if (multiplePanel != null){
            // The panel decides which slot the item fills. Before initViews has run, the call does
            // nothing.
            multiplePanel.setMediaItem(item);
        }
    }

    /**
     * 素材被点击时的处理（单选，多选）
     * @param item 所在相册
     * @param media 被点击的素材
     * @param adapterPosition 列表位置
     */
    @Override
    public void onItemClick(AlbumItem item, MediaItem media, int adapterPosition) {
        // In multi mode a click only fills a slot. In single mode it returns one-element lists and
        // closes the screen, even without a result listener.
        if (!ScanConfig.getInstance().singleReturn){
            updateMediaItem(media);
        }else {
            if (ScanConfig.getInstance().resultListener != null){
                List<Uri> resultUrls = new ArrayList<>();
                resultUrls.add(media.getUri());
                List<String> resultPath = new ArrayList<>();
                resultPath.add(FileUtils.getPath(MediaScanActivity.this,media.getUri()));
                boolean isGif = media.isVideo();
                List<Boolean> resultGif = new ArrayList<>();
                resultGif.add(isGif);
                ScanConfig.getInstance().resultListener.onResult(resultUrls,resultPath,resultGif);
            }
            finish();
        }
    }

    @Override
    public void onPreviewClick(List<MediaItem> items, MediaItem item, int adapterPosition) {
        if (item == null) {
            return;
        }
        selectedPosition = adapterPosition;
        Intent intent = new Intent(this, MediaPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("current_media", item);
        intent.putExtras(bundle);
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(intent, 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK){
            // The preview adds the extra only when the user changed the item's checked state, so
            // an unchanged preview does nothing here.
            if (data.hasExtra("MediaItem")){
                MediaItem selectedItem = data.getParcelableExtra("MediaItem");
                updateMediaItem(selectedItem);
                PageFragment fragment = (PageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment != null) {
                    fragment.refreshMedia();
                }
            }
        }

    }
    public void refreshSelection(){
        if (multiplePanel != null){
            // Shakes the panel's check view to draw the user's attention to it.
            multiplePanel.shakeCheckView();
        }
    }
}
