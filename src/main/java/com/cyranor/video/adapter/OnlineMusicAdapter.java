/*
 * Lists online music entries with cover, name and artist, and lets the user either preview a track
 * or use it. Preview and use both look for the unpacked file under AppPaths.MUSIC_DIR and download
 * it through DownloadTask when it is missing. The shared pendingUse flag, set by the latest
 * request, decides whether a finished download goes to the callback or to playback. Cover clicks
 * move a row through idle, loading and playing states, and selectedHolder marks the row that
 * follows the single shared MediaPlayer, which is reused until releasePlayer, pausePreview,
 * stopPreview or resetPlayer frees it.
 */
package com.cyranor.video.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyranor.video.ResourceIds;
import com.cyranor.video.activity.MusicSelectAcitivity;
import com.jalmelio.netlib.entity.VideoSignatureCollect;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import netlib.AppPaths;
import netlib.DownloadTask;
import netlib.model.entity.BaseEntity;
import netlib.model.entity.MusicInfoEntity;

/**
 * 在线音乐列表
 */
public class OnlineMusicAdapter extends RecyclerView.Adapter<OnlineMusicAdapter.OnlineMusicViewHolder> {

    /**
     * 未播放状态
     */
    private static final int STATE_IDLE = 0;

    /**
     * 正在加载音乐状态
     */
    private static final int STATE_LOADING = 1;

    /**
     * 播放音乐状态
     */
    private static final int STATE_PLAYING = 2;

    /**
     * 音乐列表
     */
    ArrayList<MusicInfoEntity> musicList = new ArrayList<>();

    /**
     * 列表上下文
     */
    Context context;

    /**
     * Created lazily by playMusic and set back to null whenever it is released, so null means no
     * player exists.
     */
    MediaPlayer mediaPlayer;

    private MusicSelectAcitivity.MusicSelectListener callback;
    /**
     * Path of the file for the latest use request; a finished download is only forwarded to the
     * callback when its path equals this.
     */
    private String selectedPath;
    /**
     * Row whose icon reflects the shared player; when another cover is clicked, the previous row
     * is reset to idle.
     */
    private OnlineMusicViewHolder selectedHolder;
    /**
     * Set to true by useMusic and false by previewMusic, and read when a download finishes, so
     * only the kind of request made last acts on it.
     */
    boolean pendingUse;
    /**
     * Entry of the last preview request. Only its download starts playback.
     */
    private BaseEntity previewEntity;

    public OnlineMusicAdapter(Context context, ArrayList<MusicInfoEntity> list) {
        this.context = context;
        musicList.addAll(list);
    }

    @NonNull
    @Override
    public OnlineMusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds.LayoutIds.item_temp_video_music_select_view, parent, false);
        return new OnlineMusicViewHolder(view);
    }

    public void appendMusicList(List<MusicInfoEntity> list) {
        // New entries go after the current ones, e.g. 20 existing and 10 new notify 10 insertions
        // starting at position 20.
        int pos = musicList.size();
        musicList.addAll(list);
        notifyItemRangeInserted(pos, list.size());
    }

    @Override
    public void onBindViewHolder(@NonNull OnlineMusicViewHolder holder, int position) {
        final MusicInfoEntity entity = musicList.get(position);
        holder.nameView.setText(entity.name);
        holder.artistView.setText(entity.artist);
        Glide.with(context)
                .load(entity.cover.url)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.coverView);
        // A bind always shows the idle icon, even if this holder was previewing before it was
        // recycled.
        holder.state = STATE_IDLE;
        updatePlayState(holder);
        holder.useButton.setOnClickListener(v -> {
            // The label changes before useMusic runs, even when the file already exists and the
            // callback fires at once.
            holder.useButton.setText("下载中...");
            useMusic(entity);
        });

        // 点击封面切换试听状态
        holder.coverView.setOnClickListener(v -> {
            // A loading or playing row toggles to idle; an idle row toggles to loading, and
            // playback starts only once the file is ready.
            if (holder.state != STATE_IDLE) {
                holder.state = STATE_IDLE;
            } else {
                holder.state = STATE_LOADING;
            }
            updatePlayState(holder);

            // The previously selected row is reset, so only this row shows loading or playing.
            if (!holder.equals(selectedHolder)) {
                if (selectedHolder != null) {
                    selectedHolder.state = STATE_IDLE;
                    updatePlayState(selectedHolder);
                }
                selectedHolder = holder;
            }

            // Stopping frees the player, and a later preview creates a new one.
            if (holder.state == STATE_IDLE) {
                releasePlayer();
            } else {
                previewMusic(entity);
            }
        });
    }

    /**
     * 更新播放状态
     */
    private void updatePlayState(OnlineMusicViewHolder holder) {
        // A null holder is ignored. Playing shows play_bt, idle stops the loading animation and
        // shows pause_bt, and loading starts the frame animation.
        if (holder != null) {
            if (holder.state == STATE_PLAYING) {
                holder.playView.setBackgroundResource(ResourceIds.DrawableIds.play_bt);
            } else if (holder.state == STATE_IDLE) {
                stopLoadingAnim(holder);
                holder.playView.setBackgroundResource(ResourceIds.DrawableIds.pause_bt);
            } else if (holder.state == STATE_LOADING) {
                showLoadingAnim(holder);
            }
        }
    }

    @Override
    public int getItemCount() {
        return musicList == null ? 0 : musicList.size();
    }

    public void setCallback(MusicSelectAcitivity.MusicSelectListener callback) {
        this.callback = callback;
    }

    public void useMusic(MusicInfoEntity entity) {
        pendingUse = true;
        // Stored before the file check so that onReady can match a download against it.
        selectedPath = AppPaths.MUSIC_DIR + entity.getUnzipFileName();
        if(fileExists(AppPaths.MUSIC_DIR + entity.getUnzipFileName())){
            // 如果已经下载好，就直接回调，进行下一步
            if (null != callback) {
                VideoSignatureCollect.setMusic_id(entity.id);
                // The third argument joins name, artist and cover URL with "::", e.g. name A,
                // artist B and cover C give "A::B::C".
                callback.onMusicSelected(selectedPath, entity.duration, entity.name + "::" + entity.artist + "::" + entity.cover.url);
            }
        } else {
            // 否则先下载
            downloadMusic(entity);
        }
    }

    /**
     * 预览
     */
    public void previewMusic(MusicInfoEntity entity) {
        pendingUse = false;
        // Kept by reference so that a download finishing for an older preview does not start
        // playback.
        previewEntity = entity;
        if(fileExists(AppPaths.MUSIC_DIR + entity.getUnzipFileName())) {
            // 直接播放
            playMusic(entity);
        } else {
            // 尝试下载
            downloadMusic(entity);
        }
    }

    /**
     * 播放本地加载动画资源
     */
    private void showLoadingAnim(OnlineMusicViewHolder holder) {
        // The background must be the animation drawable before it can be cast and started.
        holder.playView.setBackgroundResource(ResourceIds.DrawableIds.music_loading_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) holder.playView.getBackground();
        if (animationDrawable != null && !animationDrawable.isRunning()) {
            animationDrawable.start(); //播放帧动画
        }
    }

    /**
     * 停止播放动画资源
     */
    private void stopLoadingAnim(OnlineMusicViewHolder holder) {
        // Switches to the animation drawable in order to stop it; updatePlayState then replaces it
        // with pause_bt.
        holder.playView.setBackgroundResource(ResourceIds.DrawableIds.music_loading_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) holder.playView.getBackground();
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    /**
     * 下载音乐
     */
    private void downloadMusic(BaseEntity entity) {
        new DownloadTask(context, entity, AppPaths.MUSIC_DIR, new DownloadTask.DownloadListener() {
            @Override
            public void onReady(BaseEntity downloaded) {
                // While pendingUse is set, a finished download reaches the callback only if its
                // path matches the latest selected path.
                if (pendingUse){
                    if (null != callback && selectedPath.equals(AppPaths.MUSIC_DIR + entity.getUnzipFileName())) {
                        MusicInfoEntity musicInfo = (MusicInfoEntity) entity;
                        VideoSignatureCollect.setMusic_id(musicInfo.id);
                        callback.onMusicSelected(selectedPath, musicInfo.duration, musicInfo.name + "::" + musicInfo.artist + "::" + musicInfo.cover.url);
                    }
                } else if (entity == previewEntity && selectedHolder != null && selectedHolder.state == STATE_LOADING) {
                    playMusic(entity);
                }
            }

            @Override
            public void onDone(BaseEntity result) {

            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * 开始播放线上音乐
     */
    private void playMusic(BaseEntity entity) {
        // The row is marked as playing before preparing, and the catch block returns it to idle if
        // the file cannot be opened.
        if (selectedHolder != null) {
            selectedHolder.state = STATE_PLAYING;
            updatePlayState(selectedHolder);
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // reset returns a reused player to its idle state so that setDataSource can be called
            // again.
            mediaPlayer.reset();
        }
        try {
            String path = AppPaths.MUSIC_DIR + entity.getUnzipFileName();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(true);
            // prepare runs synchronously on the calling thread before start.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            if (selectedHolder != null) {
                selectedHolder.state = STATE_IDLE;
                updatePlayState(selectedHolder);
            }
        }
    }

    private static boolean fileExists(String path){
        File file = new File(path);
        if(file.exists()){
            return true;
        }
        return false;
    }

    public void onDetach() {}

    public void pausePreview() {
        releasePlayer();
    }

    public void stopPreview() {
        releasePlayer();
    }

    /**
     * 释放播放器
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 重新设置播放器
     */
    public void resetPlayer() {
        // Unlike releasePlayer, this also puts the pause_bt image back on the selected row,
        // without changing its state field.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (selectedHolder != null) {
            selectedHolder.playView.setBackgroundResource(ResourceIds.DrawableIds.pause_bt);
        }
    }

    class OnlineMusicViewHolder extends RecyclerView.ViewHolder {
        private Button useButton;
        private TextView nameView;
        private TextView artistView;
        private ImageView coverView;
        private ImageView playView;

        /**
         * One of STATE_IDLE, STATE_LOADING or STATE_PLAYING, read by updatePlayState.
         */
        private int state;

        public OnlineMusicViewHolder(View itemView) {
            super(itemView);
            useButton = itemView.findViewById(ResourceIds.ViewIds.bt_use);
            nameView = itemView.findViewById(ResourceIds.ViewIds.tv_music_name);
            artistView = itemView.findViewById(ResourceIds.ViewIds.tv_music_duration);
            coverView = itemView.findViewById(ResourceIds.ViewIds.music_cover);
            playView = itemView.findViewById(ResourceIds.ViewIds.music_play);
        }
    }
}
