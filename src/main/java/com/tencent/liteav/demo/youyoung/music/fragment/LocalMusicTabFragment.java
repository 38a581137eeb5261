/*
 * Lists the device's local audio tracks in the music-selection activity. After the view is set up,
 * a receiver is registered for media-scanner start and finish broadcasts. On API 19 and above,
 * tracks are loaded on a worker thread through MusicLoaderUtils and posted to mHandler. Below 19,
 * a storage rescan is requested instead, and the receiver's finish event runs scanMusic, which
 * queries MediaStore itself. Both paths write musicInfos and end by filling the adapter or showing
 * the no-data tip. The receiver is unregistered by onDestroy or onSetDestroy.
 */
package com.tencent.liteav.demo.youyoung.music.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.liteav.demo.R;
import com.tencent.liteav.demo.youyoung.music.activity.SelectNetMusicActivity;
import com.tencent.liteav.demo.youyoung.music.adapter.MusicloaderAdapter;
import com.tencent.liteav.demo.youyoung.music.pojo.MusicPOJO;
import com.tencent.liteav.demo.youyoung.music.utils.MusicLoaderUtils;
import com.tencent.liteav.demo.youyoung.music.view.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicTabFragment extends Fragment {
    private SelectNetMusicActivity mActivity;
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private RecyclerView mListContainer;
    private View mainview;
    private MusicloaderAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Written by the worker thread before mHandler's message and by scanMusic on the receiver's
     * callback; read when filling the adapter.
     */
    private List<MusicPOJO> musicInfos;
    /**
     * Registered in sendRefreshBroadcast; unregistered in onDestroy and onSetDestroy, but never
     * set back to null.
     */
    private ScanSdReceiver mScanSdReceiver;

    private Context mContext;
    /**
     * Shared by every instance of this fragment. scanMusic replaces it with a fresh list on
     * each scan.
     */
    private static List<MusicPOJO> musicList = new ArrayList<MusicPOJO>();

    private TextView mTvNoData;

    public LocalMusicTabFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from container are not applied;
        // mListContainer is looked up again in initView.
        mainview = inflater.inflate(R.layout.common_fragment_yylocal_music, null);
        mListContainer = mainview.findViewById(R.id.listContainer);
        Log.i("double", "local====onCreateView====================");


        return mainview;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("double", "local====onActivityCreated====================");
        // The cast throws ClassCastException if the host activity is any other type.
        mActivity = (SelectNetMusicActivity) getActivity();
        // initView must run first, because the handler and scanMusic both use mAdapter, mTvNoData
        // and mListContainer.
        initView(mainview);
        sendRefreshBroadcast();
    }

    private void sendRefreshBroadcast() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media-scanner broadcasts carry a file: URI, and an IntentFilter without a data scheme
        // only matches intents that have no data.
        intentFilter.addDataScheme("file");
        mScanSdReceiver = new ScanSdReceiver();
        getActivity().registerReceiver(mScanSdReceiver, intentFilter);
        if (Build.VERSION.SDK_INT >= 19) {
            Log.i("double", "==========sendRefreshBroadcast====11====");

            // The application context is taken here so the worker thread does not call
            // getActivity(), which may return null once the fragment is detached.
            final Context appContext = getActivity().getApplicationContext();
            //以下是耗时代码，可以异步处理
            new Thread(new Runnable() {
                @Override
                public void run() {

                    musicInfos = MusicLoaderUtils.instance(appContext.getContentResolver()).getMusicList();

                    // mHandler is created in a field initializer, so it uses the Looper of the
                    // thread that builds the fragment; message 0 moves the adapter update onto
                    // that thread.
                    mHandler.sendEmptyMessage(0);
                }
            }).start();
        } else {
            Log.i("double", "==========sendRefreshBroadcast====22====");
            // Asks the system to rescan external storage; the resulting scanner STARTED and
            // FINISHED broadcasts reach ScanSdReceiver.
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is not cleared after unregistering, so a second unregister after onSetDestroy
        // throws IllegalArgumentException, which the empty catch absorbs.
        if (mScanSdReceiver != null) {
            try {
                getActivity().unregisterReceiver(mScanSdReceiver);
            } catch (Throwable r) {
            }
        }

        Log.i("double", "===path==========onDestroy=====");
    }

    /**
     * Unregisters the receiver and tells the adapter to stop, independently of the fragment
     * lifecycle.
     */
    public void onSetDestroy() {
        if (mScanSdReceiver != null) {
            try {
                getActivity().unregisterReceiver(mScanSdReceiver);
            } catch (Throwable r) {
            }
        }
        Log.i("double", "===path==========onDestroy=====");
        if (mAdapter != null) {
            mAdapter.setDestoryTheMusicTest();
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("double", "===path==========onDestroyView=====");
    }

    private void initView(View view) {
        mTvNoData = view.findViewById(R.id.tv_no_data_tips);
        mListContainer = view.findViewById(R.id.listContainer);
        mLayoutManager = new LinearLayoutManager(getContext());
        mAdapter = new MusicloaderAdapter(mActivity);

        // The adapter is tagged "local" here; the network tab uses "online".
        mAdapter.setMusicFromTag("local");
        mListContainer.setAdapter(mAdapter);
        mListContainer.setLayoutManager(mLayoutManager);
        mListContainer.addItemDecoration(new RecyclerViewItemDecoration(getResources().getDrawable(R.drawable.px_recycler_viewline)));
    }

    /**
     * A result code of 100 is dropped; any other result is passed to the host activity as
     * RESULT_OK with the same data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("double", "path====onActivityCreated============requestCode========" + requestCode);
        if (resultCode == 100) {
            return;
        }
        getActivity().setResult(Activity.RESULT_OK, data);

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Its own builder and alertDialog fields shadow the fragment's fields of the same names, so
     * only these are touched on scanner events.
     */
    class ScanSdReceiver extends BroadcastReceiver {
        private AlertDialog.Builder builder;
        private AlertDialog alertDialog;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                //开始扫描
                if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                    builder = new AlertDialog.Builder(context);
                    builder.setMessage("扫描本地音乐文件...");
                    alertDialog = builder.create();
                    alertDialog.show();

                } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) { ////结束扫描
                    // alertDialog is only created on SCANNER_STARTED, so it may be null here.
                    if (alertDialog != null) {
                        alertDialog.cancel();
                    }
                    scanMusic();


                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }


    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 0) {
                // A null list from the loader is treated the same as an empty one.
                if (musicInfos == null || musicInfos.size() == 0) {

                    mTvNoData.setVisibility(View.VISIBLE);
                    mListContainer.setVisibility(View.GONE);

                    return;
                }

                mAdapter.setMusicInfos(musicInfos);


            }
        }
    };


    /**
     * Runs on the receiver's callback thread and reads MediaStore sorted by TITLE_KEY, replacing
     * the shared static musicList.
     */
    private void scanMusic() {
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
        musicList = new ArrayList<MusicPOJO>();

        // The cursor starts before the first row, so moveToNext is called before each row is read.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            int albumIndex = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            int isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
            MusicPOJO musicInfo = new MusicPOJO();
            musicInfo.artist = artist;
            musicInfo.file = url;

            musicInfo.chorus = 0;
            musicInfo.name = title;
            musicInfo.id = "" + id;
            // MediaStore durations are in milliseconds; the cast to int keeps that unit.
            musicInfo.duration = (int) duration;
            musicInfo.lrc = null;
            Log.i("double", "======musicInfo.duration===========" + musicInfo.duration + "");

            // Integer division keeps tracks of at least one minute: 59999 ms gives 0 and is
            // dropped, 60000 ms gives 1 and is kept. endsWith is case-sensitive, so "a.MP3" is
            // dropped.
            if ((duration / (1000 * 60) >= 1) && musicInfo.file.endsWith(".mp3")) {
                musicList.add(musicInfo);
            }
        }
        cursor.close();
        // The scanned tracks are shown once the whole cursor is read.
        musicInfos = musicList;
        // If every row was filtered out, the tip is shown and the list hidden.
        if (musicInfos.size() == 0) {
            mTvNoData.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.GONE);
            return;
        }
        mAdapter.setMusicInfos(musicInfos);
    }


}
