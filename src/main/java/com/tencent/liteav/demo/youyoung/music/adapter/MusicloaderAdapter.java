/*
 * Binds a list of MusicPOJO rows to a RecyclerView and turns taps into preview playback, downloads
 * and a final selection returned to the hosting activity. A tap toggles the single selected row
 * recorded in currSelectPosition and plays the track. Local rows play their file directly, while
 * online rows play a cached mp3 if one exists at the path built by getMusicFilePath. Otherwise the
 * row starts a download whose callback plays the track and posts a refresh. Tapping the confirm
 * area finishes the activity with result code 100 and the chosen music, and musicFromTag switches
 * between local and online behaviour throughout.
 */
package com.tencent.liteav.demo.youyoung.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.downloader.DownloadCallback;
import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.NotificationType;
import com.tencent.liteav.demo.R;
import com.tencent.liteav.demo.TCConstants;
import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.tencent.liteav.demo.youyoung.music.MusicPlayer;
import com.tencent.liteav.demo.youyoung.music.pojo.MusicPOJO;
import com.tencent.liteav.demo.youyoung.music.utils.StringUtils;
import com.tencent.ugc.TXUGCRecord;

import java.io.File;
import java.util.List;

public class MusicloaderAdapter extends RecyclerView.Adapter<MusicloaderAdapter.MusicViewHolder> {

    private static final String TAG = "double";
    /**
     * Only the exact value "local" selects local behaviour; any other value, including this
     * default, is treated as online.
     */
    public String musicFromTag = "online";
    private LayoutInflater mInflater;
    private Context mContext;
    private List<MusicPOJO> mMusicInfos;
    /**
     * Row index of the expanded row whose confirm area is shown; -1 means none. Every rebind
     * derives the confirm and spinner visibility from it.
     */
    private int currSelectPosition = -1;
    public boolean isFromSearch = false;

    private String mMusicId;

    private MusicPOJO musicpojotemp;
    private DownloadClient mClient;

    private String mMusicName;
    private String mMusicPath;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter. Message 1 is sent after a successful download to show a toast and refresh all
     * rows.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Toast.makeText(mContext, "下载成功！", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();

            }


        }
    };
    private int mLastPlayingItemPos = -1;
    boolean isDownloadSuccess = false;
    private TXUGCRecord mTXCameraRecord;
    private int mBGMDuration;

    public void setMusicFromTag(String tag) {

        musicFromTag = tag;

    }

    /**
     * 设置音乐list
     *
     * @param musicInfos
     */
    public void setMusicInfos(List<MusicPOJO> musicInfos) {
        // The list reference is stored, not copied, so later changes the caller makes to it show
        // up at the next refresh.
        mMusicInfos = musicInfos;
        notifyDataSetChanged();

    }

    public void setMusicinfos(List<MusicPOJO> musicInfos) {
        mMusicInfos = musicInfos;
        notifyDataSetChanged();
    }

    /**
     * 追加音乐到list
     *
     * @param mList
     */
    public void addListData(List<MusicPOJO> mList) {
        // Appends to the list given earlier, so setMusicInfos must first have been called with a
        // modifiable list.
        mMusicInfos.addAll(mList);
        notifyDataSetChanged();
    }

    public MusicloaderAdapter(Context context) {

        mInflater = LayoutInflater.from(context);
        mContext = context;
        mTXCameraRecord = TXUGCRecord.getInstance(mContext.getApplicationContext());
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.yy_music_list_item, viewGroup, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MusicViewHolder holder, final int position) {


        // getItemCount returns 0 while the list is null, so binding only happens once a list has
        // been set.
        final MusicPOJO itmecurr = mMusicInfos.get(position);
        Log.i(TAG, "===============itmecurr.name=============" + itmecurr.name + "===long===" + itmecurr.chorus);
        Log.i(TAG, "===============itmecurr.avatar=============" + itmecurr.avatar);

        if (mMusicInfos != null) {
            if (itmecurr.avatar != null && !itmecurr.avatar.equals("")) {
                holder.cover.setImageUrl(itmecurr.avatar);
            } else {
                Log.i(TAG, "===============itmecurr.avatar=======mm======" + itmecurr.avatar);
                holder.cover.setImageResource(R.drawable.yy_music_default);
            }

            Log.i(TAG, "===============itmecurr.avatar=======mm======" + musicFromTag + "=====itmecurr.duration========" + itmecurr.duration);

            holder.tvName.setText(itmecurr.name);
            holder.tvAuthor.setText(itmecurr.artist);

            // Local durations are formatted as milliseconds and online ones as seconds, as the two
            // formatters below expect.
            if (musicFromTag.equals("local")) {
                holder.tvMusicTime.setText(timeParseByMinlinL(itmecurr.duration));
            } else {
                holder.tvMusicTime.setText(timeParse(itmecurr.duration));

            }


            holder.loadingMusic.setVisibility(View.GONE);
            // Only the selected row shows the confirm area. For an online row, the spinner stays
            // visible until the mp3 exists at the getMusicFilePath location, so the rebind after a
            // download hides it.
            if (position != -1 && position == currSelectPosition) {
                if (musicFromTag.equals("local")) {
                    holder.applyMusic.setVisibility(View.VISIBLE);

                } else {
                    holder.applyMusic.setVisibility(View.VISIBLE);
                    String onlinemusic = getMusicFilePath(itmecurr);
                    Log.i("double", "mm========holder.applyMusic=======onlinemusic==========" + onlinemusic);
                    File file = new File(onlinemusic);
                    if (file.exists()) {
                        holder.loadingMusic.setVisibility(View.GONE);
                    } else {
                        holder.loadingMusic.setVisibility(View.VISIBLE);
                    }

                }


            } else {
                holder.applyMusic.setVisibility(View.GONE);
                holder.loadingMusic.setVisibility(View.GONE);
            }

            // The listener captures the bound position. The notifyDataSetChanged at the end
            // rebinds every row, which collapses the previously selected row and gives every row
            // listeners with fresh positions.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the selected row again collapses it and sets the selection to -1;
                    // tapping any other row makes it the selection. Playback starts either way.
                    if (holder.applyMusic.getVisibility() == View.GONE) {
                        holder.applyMusic.setVisibility(View.VISIBLE);
                        currSelectPosition = position;

                    } else {
                        holder.applyMusic.setVisibility(View.GONE);
                        currSelectPosition = -1;

                    }

                    Log.i("double", "mm========holder.applyMusic=================" + musicFromTag);
                    if (musicFromTag.equals("local")) {
                        beginLrcPlay(itmecurr.file);
                    } else {

                        String onlinemusic = getMusicFilePath(itmecurr);
                        Log.i("double", "mm========holder.applyMusic=======onlinemusic==========" + onlinemusic);
                        File file = new File(onlinemusic);
                        // A cached file is reused, and its absolute path replaces itmecurr.file,
                        // which until then holds the remote address that downloadMusic would use
                        // as the URL.
                        if (file.exists()) {
                            holder.loadingMusic.setVisibility(View.GONE);
                            itmecurr.file = file.getAbsolutePath();
                            beginLrcPlay(itmecurr.file);
                        } else {
                            try
                            {
                                if(false) throw new RemoteException();
                                downloadMusic(itmecurr, mContext, holder.loadingMusic);
                            }catch (RemoteException e){
                                Log.e(TAG, "MUSIC download error!!!!!" + Log.getStackTraceString(e));
                                e.printStackTrace();
                            }

                        }
                    }
                    notifyDataSetChanged();
                }
            });

            holder.applyMusic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.i("double", "nn========holder.applyMusic=======dadi==========");

                    // A local pick returns the item itself. An online pick needs the downloaded
                    // file; until it exists, only a toast is shown and the screen stays open.
                    if (musicFromTag.equals("local")) {
                        selectLoaclItmeMusic(itmecurr, position);
                    } else {

                        String onlinemusic = getMusicFilePath(itmecurr);
                        Log.i("double", "nn========holder.applyMusic======dadi=====onlinemusic======" + onlinemusic);
                        File file = new File(onlinemusic);
                        if (file.exists()) {
                            holder.loadingMusic.setVisibility(View.GONE);
                            itmecurr.file = file.getAbsolutePath();
                            Log.i("double", "nn========holder.applyMusic======dadi=====itmecurr.file======" + itmecurr.file);
                            // A new MusicPOJO is returned, so the list item keeps its duration in
                            // seconds while the result carries milliseconds; for example, 95
                            // becomes 95000.
                            musicpojotemp = new MusicPOJO();
                            musicpojotemp.id = itmecurr.id;
                            musicpojotemp.file = file.getAbsolutePath();
                            musicpojotemp.duration = itmecurr.duration * 1000;  //转化为毫秒
                            musicpojotemp.name = itmecurr.name;
                            musicpojotemp.artist = itmecurr.artist;
                            musicpojotemp.musicChannel = itmecurr.musicChannel;
                            Log.i("kevint", "nn========holder.applyMusic======musicpojotemp======" + musicpojotemp);
                            Intent intent = new Intent();
                            intent.putExtra("musicInfo", musicpojotemp);
                            ((Activity) mContext).setResult(100, intent);
                            ((Activity) mContext).finish();

                        } else {
                            Toast.makeText(mContext, "正在下载音频文件，请稍后！", Toast.LENGTH_SHORT).show();
                        }

                    }
                    notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Takes seconds. For 125: 125000 ms gives minute 125000 / 60000 = 2, padded to "02", and
     * seconds round(5000 / 1000f) = 5, padded to "05", so the result is "02:05". Minutes of 10 or
     * more are printed unpadded.
     */
    public static String timeParse(long duration) {
        String time;

        Log.i("double", "===============itmecurr.avatar======timeParse=======" + (duration));
        duration = duration * 1000;
        String minute = duration / 60000 + "";
        minute = duration / 60000 < 10 ? minute = 0 + minute : minute;

        long seconds = Math.round((duration % 60000) / 1000f);
        String second = seconds + "";
        second = seconds < 10 ? second = 0 + second : second;
        time = minute + ":" + second;
        return time;
    }

    /**
     * Same formatting for a duration already in milliseconds: 75000 gives minute 1 and seconds 15,
     * so the result is "01:15".
     */
    public static String timeParseByMinlinL(long duration) {
        String time;

        Log.i("double", "===============itmecurr.avatar======timeParse=======" + (duration));
        String minute = duration / 60000 + "";
        minute = duration / 60000 < 10 ? minute = 0 + minute : minute;

        long seconds = Math.round((duration % 60000) / 1000f);
        String second = seconds + "";
        second = seconds < 10 ? second = 0 + second : second;
        time = minute + ":" + second;
        return time;
    }

    /**
     * Appends the name, then what getNumFromStr returns for the id, then ".mp3", directly to
     * MUSIC_FILE_FOLDER. downloadMusic gives the file the same name and extension in that folder,
     * and the existence checks against this path rely on that match.
     */
    public static String getMusicFilePath(MusicPOJO mMusicPOJO) {
        String id = StringUtils.getNumFromStr(mMusicPOJO.id);
        String name = mMusicPOJO.name + id + ".mp3";
        return TCConstants.MUSIC_FILE_FOLDER + name;
    }

    @Override
    public int getItemCount() {
        // Both branches return the list size, or 0 while no list has been set.
        if (musicFromTag.equals("local")) {
            if (mMusicInfos == null) {
                return 0;
            } else {
                return mMusicInfos.size();
            }

        } else {
            if (mMusicInfos == null) {
                return 0;
            } else {
                return mMusicInfos.size();
            }
        }

    }

    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        UniversalImageView cover;
        TextView tvName, tvAuthor, tvMusicTime;
        LinearLayout applyMusic;
        ProgressBar loadingMusic;

        public MusicViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvAuthor = (TextView) itemView.findViewById(R.id.tvAuthor);
            cover = itemView.findViewById(R.id.muscic_cover);
            tvMusicTime = (TextView) itemView.findViewById(R.id.tvMusicTime);
            applyMusic = itemView.findViewById(R.id.second_confirm);
            loadingMusic = itemView.findViewById(R.id.loadonlineMusic);
        }
    }

    /**
     * Returns the whole local item unchanged, including its file path and millisecond duration,
     * under musicInfo with result code 100.
     */
    private void selectLoaclItmeMusic(MusicPOJO itmecurr, int pos) {


        String mBGMPath = itmecurr.file;
        Log.i("kevint", "===path==========musicinfo===============mBGMPath===" + mBGMPath);

        Intent intent = new Intent();
        intent.putExtra("musicInfo", itmecurr);
        ((Activity) mContext).setResult(100, intent);
        ((Activity) mContext).finish();


    }

    public void beginLrcPlay(String musicPath) {
        MusicPlayer.play(musicPath);
    }

    public void setDestoryTheMusicTest() {
        MusicPlayer.stop();
    }

    /**
     * Shows the row's spinner before the download starts; both onSuccess and onFail hide it again.
     * The id digits go into mMusicId and the file name.
     */
    private void downloadMusic(final MusicPOJO muscPojo, final Context context, final ProgressBar loadingMusic) throws RemoteException {
        Log.i(TAG, "downloadMusic============applyMusic=======" + muscPojo.file);
        loadingMusic.setVisibility(View.VISIBLE);
        mMusicId = StringUtils.getNumFromStr(muscPojo.id);

        DownloadClient mClient = DownloadClient.getInstance();

        FileEntity entity = new FileEntity();
        // The name and extension mirror getMusicFilePath, which is how a later tap recognises the
        // file as downloaded.
        entity.name = muscPojo.name + mMusicId;
        entity.url = muscPojo.file;
        entity.extension = "mp3";
        entity.fileId = mMusicId;
        entity.downType = DownType.OTHER;
        entity.autoOpen = false;
        entity.notificationType = NotificationType.NO;
        entity.targetFolder = TCConstants.MUSIC_FILE_FOLDER;
        mClient.download(entity, new DownloadCallback.Stub() {
            private FileEntity musicEntity;

            @Override
            public void onStart() {

            }

            @Override
            public void onFileChanged(FileEntity fileEntity) {
                // The path is assembled here because onSuccess takes no arguments. mMusicPath is a
                // single adapter field, so it holds the path from the most recent onFileChanged of
                // any download.
                musicEntity = fileEntity;
                String downloadPath = musicEntity.targetFolder + File.separator + musicEntity.name + "." + musicEntity.extension;
                mMusicPath = downloadPath;
                Log.i("double", "onData========applyMusic========" + TCConstants.MUSIC_FILE_FOLDER);
                mMusicName = fileEntity.name + "p";

            }

            @Override
            public void onProgress(long l, long l1) {
            }

            @Override
            public void onSuccess() {
                // 提示用户下载成功
                isDownloadSuccess = true;
                hideLoading(loadingMusic);
                Log.e("double", "onSuccess====ddddddddd====applyMusic========" + mMusicPath);

                // Playback uses the path onFileChanged stored, so it depends on that callback
                // having run before onSuccess.
                beginLrcPlay(mMusicPath);


                // The toast and rebind go through the handler rather than running on the callback
                // thread; the rebind also hides the spinner now that the file exists.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(String s) {
                hideLoading(loadingMusic);
                Log.e(TAG, "歌词下载失败：" + s);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /** The download callbacks arrive on the downloader's thread, so the spinner is hidden on the UI thread. */
    private static void hideLoading(final ProgressBar loadingMusic) {
        loadingMusic.post(new Runnable() {
            @Override
            public void run() {
                loadingMusic.setVisibility(View.GONE);
            }
        });
    }

    public boolean isFromSearch() {
        return isFromSearch;
    }

    public void setFromSearch(boolean fromSearch) {
        isFromSearch = fromSearch;
    }


}
