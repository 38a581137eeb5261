/*
 * Drives a vertical, full-screen video feed. Each page is a VideoMainItem wrapped in a
 * VideoHolder. instantiateItem inflates the page, and the holder's constructor fills fixed content
 * and wires the click handlers. bindHolder then sets the icons and counters that can change, and
 * the page's ExoVideoView is loaded and started. destroyItem releases that player, and
 * getItemPosition finds each holder's item again after notifyDataSetChanged. Like, follow and
 * detail requests go through observables whose replies write back into the shared items list by
 * index. Downloads go through DownloadClient behind one adapter-wide in-flight flag.
 */
package com.jallalix.video.common.view.verticalviewpager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyranor.video.activity.ModeDetailsActivity;
import com.jalmelio.authlib.util.ClickThrottle;
import com.library.auth.pojo.SharePOJO;
import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.downloader.DownloadCallback;
import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.netlib.util.NetworkUtil;
import com.mx.velbetor.video.player.PlayerListener;
import com.mx.velbetor.video.view.ExoVideoView;
import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.umeng.analytics.MobclickAgent;
import netlib.AppPaths;
import com.jallalix.video.analytics.AnalyticsHelper;
import com.jallalix.video.api.UserApi;
import com.jallalix.video.card.pojo.PlayerDetailMorePOJO;
import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.common.activity.BaseActivity;
import com.jallalix.video.common.contract.TargetNavigator;
import com.jallalix.video.common.pojo.UserPOJO;
import com.jallalix.video.common.view.bubble.MarqueTextView;
import com.jallalix.video.misc.setting.SettingManager;
import com.jallalix.video.misc.share.TmShareActivity;
import com.jallalix.video.presentation.comment.CommentActivity;
import com.jallalix.video.presentation.event.EventHub;
import com.jallalix.video.presentation.home.HomeActivity;
import com.jallalix.video.presentation.mine.activities.ReportVideoActivity;
import com.jallalix.video.presentation.play.VideoPlayStateListener;
import com.jallalix.video.ui.ClickBinder;
import com.jallalix.video.util.ScreenUtils;
import com.jallalix.video.util.StringUtils;
import com.zaldator.video.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import netlib.util.UrlHasher;

import rx.Subscriber;

public class VerticalVideoPagerAdapter extends BaseVerticalPagerAdapter<VideoMainItem>{

    /**
     * Cast to Activity for login, comment, report and share screens, so those taps throw
     * ClassCastException unless the adapter was built with an Activity.
     */
    private Context context;
    /**
     * Pages, like counts and follow state are read and written here by index, so every position
     * handed to a holder or request is an index into this list.
     */
    public ArrayList<VideoMainItem> items;
    private boolean downloaded;
    /**
     * Adapter-wide rather than per item: while one download is in flight, a tap on any page's save
     * button only shows the toast.
     */
    private boolean downloading;
    /**
     * Told about playback changes through onPlayProgress(player, true/false) on start, pause and
     * resume. It may be null, and every call site checks for that.
     */
    VideoPlayStateListener playerCallback;
    private SettingManager appSettings;
    private int screenWidth;
    /**
     * Read only in instantiateItem, so changing it affects pages created afterwards, not pages
     * already on screen.
     */
    public boolean autoPlay = true;
    /**
     * Forwarded to the share screen as the FROMMINE extra.
     */
    boolean fromMine;
    public VerticalVideoPagerAdapter(Context context, ArrayList<VideoMainItem> items) {
        super(context, items);
        this.context = context;
        this.items = items;
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        this.appSettings = SettingManager.getInstance();
    }
    private int screenHeight;
    /**
     * Read when a holder is built to show the comment entry text. Together with autoPlay, it also
     * makes instantiateItem report the new page's start to playerCallback.
     */
    boolean commentVisible;
    public void setCommentVisible(boolean b) {
        commentVisible = b;
    }

    public void setFromMine(boolean b) {
        this.fromMine = b;
    }

    /**
     * Appends to the current list in place. Existing items keep their indices, so getItemPosition
     * keeps their pages and only rebinds them.
     */
    public void addItems(ArrayList<VideoMainItem> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();

    }
    /**
     * Replaces the list reference. On the following notify, a page whose item indexOf no longer
     * finds gets -2 from getItemPosition, and the others get their new index.
     */
    public void setItems(ArrayList<VideoMainItem> newItems){
        this.items = newItems;
        notifyDataSetChanged();
    }
    public ArrayList<VideoMainItem> getItems() {
        return items;
    }
    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return (items == null ? 0 : items.size());
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        Log.i("double", "MyPagerAdapter isViewFromObject, position = ");
        // The object handed back by instantiateItem is the holder, not the view, so the match is
        // made against its itemView. As a side effect of every check, the pause icon is hidden
        // while that page is playing.
        final VideoHolder holder = (VideoHolder) arg1;
        if(holder.player != null){
            if(holder.player.getPlayer().isPlaying())
            holder.pauseIcon.setVisibility(View.GONE);
        }
        return holder.itemView == arg0;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position must be a valid index into items at this moment, because get throws otherwise.
        final VideoMainItem item = items.get(position);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.yy_view_player_content, null);
        // The page view's id is set to its creation index.
        view.setId(position);
        // 视频播放器
        ExoVideoView cloudView = view.findViewById(R.id.player_cloud_view);
        cloudView.setPading(HomeActivity.dividerBottom);

        final VideoHolder holder = new VideoHolder(item,view,position,cloudView);
        // The inflated layout root is cast directly, so the layout's root element must be a
        // RecommendVideoItemView.
        RecommendVideoItemView contentView = (RecommendVideoItemView)view;
        contentView.bind(holder.followButton,holder.commentCountText,item);
        // The holder is built first because its constructor looks up the views that bindHolder and
        // the player listener below write to. isCreate true keeps the pause icon hidden.
        bindHolder(holder,item,position,true);

        // With no connection the page is still added but gets no data source, so it shows only its
        // static content.
        if(!NetworkUtil.isConnected(context)){

            BaseActivity.showToast(context, "播放失败，请确认下网络是否正常！");
        }else {
            // The player is muted before any listener or source is attached.
            cloudView.getPlayer().setMute(true);
            cloudView.getPlayer().setPlayerListener(new PlayerListener() {
                @Override
                public void onFirstFrame() {
                    // The cover is hidden once the first video frame is drawn.
                    holder.coverImage.setVisibility(View.GONE);
                }

                @Override
                public void onCompletion() {
                    // The pause icon shows when playback reaches the end, so a finished clip looks
                    // paused.
                    holder.pauseIcon.setVisibility(View.VISIBLE);
                }
            });
            cloudView.getPlayer().setDataSource(Uri.parse(item.video_url));
            if(autoPlay){
                cloudView.getPlayer().start();

                if(commentVisible){
                    if(playerCallback != null){
                        playerCallback.onPlayProgress(cloudView.getPlayer(),true);
                    }
                }
            }
        }

        // The view must be in the container before the holder is returned, because
        // isViewFromObject matches the holder to this view.
        container.addView(view);

        return holder;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.i("double", "MyPagerAdapter========= destroyItem, position = " + position);
        VideoHolder holder = (VideoHolder) object;
        // Each holder gets its player in the constructor, so release always has a target.
        // Releasing before removal frees the decoder of every page that leaves the pager.
        holder.player.getPlayer().release();
        container.removeView(holder.itemView);

    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        Log.i("double", "MyPagerAdapter=========getItemPosition==============");
        VideoHolder holder = (VideoHolder)object;
        VideoMainItem item = holder.videoItem;
        // The item is looked up again in the current list, which may have been reordered or
        // replaced. For example, an item moved from index 3 to 1 updates holder.position to 1, is
        // rebound with isCreate false, and returns 1.
        int index = items.indexOf(item);
        if (index == -1) {
            // item is no longer in the list
            index = -2;
        }
        int oldPosition = holder.position;
        if (index >= 0) {
            if (oldPosition != index) {
                holder.position = index;
            }
            // Rebinding on every notify is how like, follow and comment changes written into items
            // reach pages that are already on screen.
            bindHolder(holder, item, index, false);
        }

        return index;

    }
    /**
     * Shared by first creation and by rebinds from getItemPosition. It sets only the parts of a
     * page that change after creation.
     */
    protected void bindHolder(@NonNull VideoHolder holder, VideoMainItem item, int position, boolean isCreate)
    {
        if(item.is_like == 1)
        {
            holder.likeIcon.setImageResource(R.mipmap.yy_play_like);
        }
        else
        {
            holder.likeIcon.setImageResource(R.mipmap.yy_play_nolike);
        }

        // A status of 1 turns the share button into a save-to-device button. The share tap handler
        // makes the same choice between downloadVideo and startShare.
        if(item.status == 1){
            holder.shareIcon.setImageResource(R.drawable.save_download);
            holder.shareText.setText("保存到本地");
        }else{
            holder.shareIcon.setImageResource(R.mipmap.yy_play_share);
            holder.shareText.setText("分享");
        }

        holder.likeCountText.setText(""+item.likeNum);

        // A negative comment count leaves the previous text in place.
        if(item.comentNum >=0)
            holder.commentCountText.setText(StringUtils.formatCount(item.comentNum));

        holder.pauseIcon.setVisibility(View.GONE);
        // The pause icon is hidden on creation. On a rebind it shows whenever the player is not
        // playing, which covers both a user pause and a finished clip.
        if(!isCreate && holder.player != null && !holder.player.getPlayer().isPlaying())
        {
            holder.pauseIcon.setVisibility(View.VISIBLE);
        }

        if(item.author != null){
            // The avatar is only made visible and loaded for a non-empty URL, so an empty URL
            // leaves the view as the layout had it.
            if ((item.author.avatar) == null || item.author.avatar.equals("")) {

            } else {
                holder.authorAvatar.setVisibility(View.VISIBLE);
                holder.authorAvatar.setAsCircle(true);
                holder.authorAvatar.setImageUrl(item.author.avatar);
            }
            if ((item.author.nickname) != null) {
                holder.authorNameText.setText(item.author.nickname);
            }
        }else{
            Log.i("double","mm======tcLiveInfo.author.avatar=====ttttttt==");
        }
    }




    /**
     * A non-static inner class, so its handlers read the adapter's context, commentVisible and
     * playerCallback and call its like, follow and share methods. The constructor sets content
     * that does not change for the item and ends by requesting the item's detail once.
     */
    private class VideoHolder {

        public ImageView commentIcon;
        public ImageView likeIcon;
        public TextView likeCountText;
        public LinearLayout shareLayout;
        public ImageView followButton;
        public TextView shareText;
        public TextView commentCountText;
        public TextView authorNameText;
        public TextView descText;
        public TextView topicText;
        public TextView commentText;
        public UniversalImageView authorAvatar;
        public MarqueTextView musicNameView;
        public UniversalImageView coverImage;
        public LinearLayout topicLayout;
        public LinearLayout musicLayout;
        public LinearLayout reportLayout;
        public LinearLayout recommendLayout;
        private TextView modeNameText;
        public ImageView shareIcon;
        /**
         * Compared by getItemPosition through indexOf to find this page's item again after a data
         * change.
         */
        private VideoMainItem videoItem;
        private View itemView;
        public ExoVideoView player;
        public ImageView pauseIcon;
        /**
         * Starts at the creation index and is overwritten by getItemPosition when the item moves.
         */
        private int position;
        VideoHolder(VideoMainItem item, View view, int position, ExoVideoView cloudView){
            videoItem = item;
            itemView = view;
            this.position = position;
            commentIcon = view.findViewById(R.id.reco_talks);
            coverImage = view.findViewById(R.id.player_iv_cover);
            coverImage.setVisibility(View.GONE);
            likeIcon = view.findViewById(R.id.reco_dislike);
            likeCountText = view.findViewById(R.id.reco_like_num);
            shareLayout = view.findViewById(R.id.share_main);
            shareIcon = view.findViewById(R.id.reco_send); //分享
            shareText = view.findViewById(R.id.reco_send_title);
            commentCountText = view.findViewById(R.id.reco_talks_title);
            authorNameText = view.findViewById(R.id.textViewName);
            topicText = view.findViewById(R.id.publish_content_huati);//话题
            descText = view.findViewById(R.id.publish_content_desc);
            musicNameView = view.findViewById(R.id.content_music_name);
            authorAvatar = view.findViewById(R.id.home_author);
            recommendLayout = view.findViewById(R.id.reco_recomentmain);
            reportLayout = view.findViewById(R.id.reco_warn_main);
            followButton = view.findViewById(R.id.follow_btn);
            topicLayout = view.findViewById(R.id.content_des_activity);
            musicLayout = view.findViewById(R.id.content_music_main);
            player = cloudView;
            pauseIcon = view.findViewById(R.id.player_iv_pause);
            pauseIcon.setVisibility(View.GONE);
            modeNameText = view.findViewById(R.id.mode_from);
            commentText = view.findViewById(R.id.comment_text);
            if (commentVisible) {
                commentText.setVisibility(View.VISIBLE);
            }


            descText.setText(item.desc);

            // Without a template, the author name gets 10 ems and the template label is hidden.
            // With one, the name is limited to 5 ems to leave room for the '#' plus template name
            // label.
            if(item.template == null){
                authorNameText.setMaxEms(10);
                modeNameText.setVisibility(View.GONE);
            }else{
                authorNameText.setMaxEms(5);
                modeNameText.setText("#" + item.template.name);
                modeNameText.setVisibility(View.VISIBLE);
            }

            // Opens the template detail screen with the template passed as the modeinfo extra.
            ClickBinder.bind(modeNameText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ModeDetailsActivity.class);
                    intent.putExtra("modeinfo", item.template);
                    context.startActivity(intent);
                }
            });
            ClickBinder.bind(followButton, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks connectivity, then login, which opens the account screen and stops.
                    // Only after both does it call followAuthor.
                    if (!NetworkUtil.isConnected(context)) {
                        BaseActivity.showToast(context, "没有可用的网络！");
                        return;
                    }
                    if (!AuthFacade.isLoggedIn(context)) {
                        AuthFacade.startAccountMain((Activity) context, "");
                        return;
                    }
                    MobclickAgent.onEvent(context, "yy_detail_follow_click_101");
                    followAuthor(followButton, item, "",position);

                }
            });
            // Uses a plain listener with its own ClickThrottle check. Login is required before the
            // report screen opens with the video id.
            reportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickThrottle.tryAcquire()) {
                        return;
                    }
                    if (!AuthFacade.isLoggedIn(context)) {
                        AuthFacade.startAccountMain((Activity) context, "");
                        return;
                    }
                    MobclickAgent.onEvent(context, "yy_detail_jubao_click_101");
                    Intent reportIntent = new Intent(context, ReportVideoActivity.class);
                    reportIntent.putExtra("video_id", item.id);
                    context.startActivity(reportIntent);
                }
            });
            // The topic row is hidden when there is no act or its id is empty.
            if ((item.act) == null || item.act.id.equals("")) {
                topicLayout.setVisibility(View.GONE);
                topicText.setVisibility(View.GONE);
            } else {
                topicText.setText(item.act.name);
                // A click target is set only when the context implements TargetNavigator. The
                // navigator is stored in the adapter field that every holder shares, and the tap
                // opens the act's targetUri through it.
                if (context instanceof TargetNavigator) {
                    videoListCallback = (TargetNavigator) context;
                    topicText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!ClickThrottle.tryAcquire()) {
                                return;
                            }
                            MobclickAgent.onEvent(context, "yy_detail_huati_click_101");
                            videoListCallback.openUri(item.act.targetUri);
                        }
                    });
                }
            }
            // The music row is hidden when there is no music info or its name is empty.
            if ((item.music_info) == null || item.music_info.name.equals("")) {
                musicLayout.setVisibility(View.GONE);
            } else {
                musicNameView.setText(item.music_info.name);
                musicNameView.setFocusable(true);
            }

            //喜欢、评论
            if(item.is_like == 1)
            {
                likeIcon.setImageResource(R.mipmap.yy_play_like);
            }
            else
            {
                likeIcon.setImageResource(R.mipmap.yy_play_nolike);
            }

            likeCountText.setText(StringUtils.formatCount(item.likeNum));
            commentCountText.setText(StringUtils.formatCount(item.comentNum));
            ClickBinder.bind(likeIcon, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks connectivity here. toggleLike then checks login itself before
                    // changing any count.
                    if (!NetworkUtil.isConnected(context)) {
                        BaseActivity.showToast(context, "没有可用的网络！");
                        return;
                    }
                    AnalyticsHelper.onEvent(context, "nsq_praise_click");
                    MobclickAgent.onEvent(context, "yy_detail_like_click_101");
                    toggleLike(likeIcon,likeCountText,position,item);
                }
            });
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickThrottle.tryAcquire()) {
                        return;
                    }
                    MobclickAgent.onEvent(context, "yy_detail_share_click_101");
                    //判断分享或者下载
                    if (item.status == 1) {
                        downloadVideo(item);
                    } else {
                        startShare(buildSharePojo(item));
                    }
                }
            });
            // A tap on the video toggles playback. On pause, the listener hears false and the
            // pause icon shows. On resume, the listener hears true before start is called and the
            // icon hides.
            player.setOnVideoClickListener(new ExoVideoView.OnVideoClickListener() {
                @Override
                public void onClick() {
                    if (player.getPlayer().isPlaying()) {
                        player.getPlayer().pause();
                        if(playerCallback != null){
                            playerCallback.onPlayProgress(player.getPlayer(),false);
                        }

                        pauseIcon.setVisibility(View.VISIBLE);
                        MobclickAgent.onEvent(context, "yy_detail_pause_click_101");
                    } else {

                        if(playerCallback != null){
                            playerCallback.onPlayProgress(player.getPlayer(),true);
                        }

                        MobclickAgent.onEvent(context, "yy_detail_resume_click_101");
                        player.getPlayer().start();
                        pauseIcon.setVisibility(View.GONE);
                    }
                }
            });

            // Opens the comment screen for result with request code 100, sliding up. commentText
            // below does the same, so either view opens the same screen.
            ClickBinder.bind(commentIcon, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CommentActivity.class);
                    intent.putExtra("pro_id", item.id);
                    ( (Activity)context ).startActivityForResult(intent, 100);
                    ((Activity)context).overridePendingTransition(R.anim.dialog_slide_up, R.anim.dialog_slide_down);
                    AnalyticsHelper.onEvent(context, "nsq_comment_click");
                    MobclickAgent.onEvent(context, "yy_detail_comment_click_101");
                }
            });

            ClickBinder.bind(commentText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CommentActivity.class);
                    intent.putExtra("pro_id", item.id);
                    ( (Activity)context ).startActivityForResult(intent, 100);
                    ((Activity)context).overridePendingTransition(R.anim.dialog_slide_up, R.anim.dialog_slide_down);
                    AnalyticsHelper.onEvent(context, "nsq_comment_click");
                    MobclickAgent.onEvent(context, "yy_detail_comment_click_101");
                }
            });

            // Runs last, once per holder construction. The request is only sent for items that
            // still need their detail reported.
            reportDetail(item);
        }

    }

    /**
     * This requires share and cover to be non-null, since both are dereferenced. A missing author
     * gives an empty title. The appName field carries the video id.
     */
    private SharePOJO buildSharePojo(VideoMainItem tcLiveInfo)
    {
        SharePOJO pojo = new SharePOJO();
        pojo.setTitle(tcLiveInfo.author != null ? tcLiveInfo.author.nickname : "");
        pojo.setAppName(tcLiveInfo.id);
        pojo.setContent(tcLiveInfo.desc);
        pojo.setUrl(tcLiveInfo.share.url);
        pojo.setImageUrl(tcLiveInfo.cover.url);
        pojo.setLocalPath("false");
        pojo.setVideoUrl(tcLiveInfo.video_url);
        return pojo;

    }
    /**
     * Uses the same request code 100 as the comment screen. The fromMine flag travels with the
     * share data.
     */
    private void startShare(SharePOJO pojo)
    {
        Intent intent = new Intent(context, TmShareActivity.class);
        intent.putExtra("SHAREPOJO", pojo);
        intent.putExtra("FROMMINE", fromMine);

        ((Activity) context).startActivityForResult(intent, 100);
    }



    /**
     * Updates the count optimistically while leaving is_like unchanged until the server confirms.
     * For example, with likeNum 10 and is_like 0, the count becomes 11 and b is false, which sends
     * a like. If is_like is 1, the count drops and b is true, which sends a cancel. The count is
     * changed on items.get(position), but the id sent comes from item.
     */
    public void toggleLike(final ImageView likeView ,final TextView likeCountText, final int position, final VideoMainItem item)
    {
        Boolean b = null;
        b = false;
        Log.i("double", "=========PlayerDetailMorePOJO=====setmIsLike==");
        // Login is checked before any count changes, so a logged-out tap leaves the item
        // untouched.
        if(!AuthFacade.isLoggedIn(context))
        {
            AuthFacade.startAccountMain((Activity)context,"");
            return;
        }
        if(item == null) return;
        if(item.is_like == 1)
        {
            b=true;
            items.get(position).likeNum--;
        }
        else {
            b = false;
            items.get(position).likeNum++;
        }
        sendLikeRequest(likeView,likeCountText,item.id, b,position);
    }

    public void sendLikeRequest(final ImageView likeView, final TextView likeCountText, String uuid, final boolean b, final int position)
    {

        String url = "";
        // b true selects the cancel endpoint, and false selects the like endpoint.
        if(b)
            url = "http://api.videoapp.example/app/v2/product/like/cancel";
        else
            url = "http://api.videoapp.example/app/v2/product/like";
        // The tag records which index this view showed when the request went out. The success
        // branch compares against it, so a reply updates the icon and text only if the view still
        // belongs to that index.
        likeView.setTag(position);
        UserApi.likeProduct(url,uuid).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // An error undoes the optimistic change. With b false, a count raised from 10 to
                // 11 goes back to 10.
                items.get(position).likeNum += b ? 1 : -1;
                Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object aBoolean) {
                Log.i("double","=========PlayerDetailMorePOJO=====onNext==");
                if((Boolean) aBoolean){
                    Log.i("double","=LikeVideo========PlayerDetailMorePOJO=====onNext==true");

                    // If the view was recycled for another index meanwhile, the reply is dropped
                    // here, and neither the item's is_like nor its icon is updated.
                    if((Integer)likeView.getTag() != position){
                        return;
                    }

                    // Only a confirmed reply flips is_like and the icon, so the next toggleLike
                    // sends the opposite request.
                    if(b)
                    {
                        likeView.setImageResource(R.mipmap.yy_play_nolike);
                        items.get(position).is_like = 0;
                        MobclickAgent.onEvent(context, "yy_detail_clicknolike_click_101");
                    }
                    else
                    {
                        likeView.setImageResource(R.mipmap.yy_play_like);
                        items.get(position).is_like = 1;
                        MobclickAgent.onEvent(context, "yy_detail_clicklike_click_101");
                    }
                    // The count text is refreshed only for a non-negative total.
                    if(items.get(position).likeNum >= 0)
                        likeCountText.setText(StringUtils.formatCount(items.get(position).likeNum));
                } else {
                    // A false reply is treated like an error, and the count change is undone.
                    items.get(position).likeNum += b ? 1 : -1;
                }
            }
        });
    }
    /**
     * Acts only when the item has an author and is_fans is 0, so a tap on an already followed
     * author sends nothing. The button's tag holds the index so a late reply only hides the button
     * on the page that sent it.
     */
    public void followAuthor(final ImageView followButton, final VideoMainItem item, final String roomId, final int position)
    {
        if(item.author != null)
        {
            if(item.is_fans == 0)
            {
                followButton.setTag(position);
                UserApi.setFollowState("http://api.videoapp.example/app/v2/user/follow", item.author.uid).subscribe(new Subscriber()
                {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure only shows a toast, and is_fans stays 0 so the follow can be
                        // tried again.
                        BaseActivity.showToast(context, "关注失败:"+e.getMessage());
                    }

                    @Override
                    public void onNext(Object aBoolean) {
                        // The follow-change setting, the success toast, is_fans, relation and
                        // hiding the button need a true reply. notifyUser runs either way.
                        if((Boolean) aBoolean)
                        {
                            appSettings.putBoolean("followchange",true);
                            BaseActivity.showToast(context, "关注成功");
                            Log.i("double","=LikeVideo========PlayerDetailMorePOJO=====onNext==true");
                            items.get(position).is_fans = 1;
                            item.author.relation = 1;
                            // read by RecommendMainView and PlayerDetailActivity to sync the follow state
                            if (HomeActivity.cacheMap != null) HomeActivity.cacheMap.put("" + item.author.uid, 1);
                            if((Integer)followButton.getTag() ==position){
                                followButton.setVisibility(View.GONE);
                            }
                        }
                        // Other listeners hear about the author even when the reply is false.
                        EventHub.getInstance().notifyUser(item.author);
                    }
                });
            }
        }
    }
    /**
     * Sends the item's detail request at most until one completes. setReportDetail(1) is called
     * only in onCompleted, so an error leaves the item to be requested again the next time a
     * holder is built for it. The response body is not used.
     */
    public void reportDetail(final VideoMainItem videoLive){
        if(!videoLive.shouldReportDetail()){
            return;
        }
        RequestHelper.request(videoLive.detail,PlayerDetailMorePOJO.class).subscribe(new Subscriber<PlayerDetailMorePOJO>() {
            @Override
            public void onCompleted() {
                videoLive.setReportDetail(1);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(PlayerDetailMorePOJO playerDetailMorePOJO) {

            }
        });
    }
    /**
     * Marks every item by the same author uid as followed when relation is non-zero, and as not
     * followed when it is 0. A null user changes nothing but still triggers a notify. That notify
     * goes through getItemPosition, which rebinds all pages still in the list.
     */
    public void updateFollowState(UserPOJO tuser){

        for(int loop = 0;loop < items.size();loop ++){

            VideoMainItem item = items.get(loop);
            if(item.author != null){
                if(tuser != null){
                    if(item.author.uid == tuser.uid){
                        item.is_fans = (tuser.relation == 0 ? 0 : 1);
                    }

                }

            }

        }
        notifyDataSetChanged();

    }
    public void setPlayerCallback(VideoPlayStateListener callback){
        this.playerCallback = callback;
    }
    protected TargetNavigator videoListCallback;

    /**
     * Saves the current item's video into the app's video_cache folder. The folder is created
     * first if it does not exist.
     */
    private void downloadVideo(VideoMainItem videoLive){

        if(downloaded) {
            Toast.makeText(context, "已下载，请到相册中查看！", Toast.LENGTH_SHORT).show();
            return;
        }

        if(downloading) {
            Toast.makeText(context, "已下载，请到相册中查看！", Toast.LENGTH_SHORT).show();
            return;
        }

        String cover = videoLive.video_url;
        String name1 = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String date = formatter.format(new Date(System.currentTimeMillis()));
        // The file name is the yyyy-MM-dd date of the tap followed by the video id. With the .mp4
        // extension set below, the same video saved on two different days gets two names.
        name1 = date + videoLive.id;

        String localPath = AppPaths.getRootDir() +"/video_cache";
        DownloadClient downloadClient = DownloadClient.getInstance();

        // The flag is set before the download call and cleared when the download succeeds, fails,
        // is cancelled or completes, or if the call throws RemoteException. While it is set, later
        // taps only show the toast.
        downloading = true;

        FileEntity entity1 = new FileEntity();
        entity1.url = cover;
        entity1.downType = DownType.OTHER;
        entity1.extension = ".mp4";
        entity1.packageName = context.getPackageName();
        entity1.name =   name1;
        entity1.needToast = true;
        entity1.targetFolder = localPath;
        // The file id is derived from the video URL, so it stays the same for a given URL no
        // matter which day the download happens.
        entity1.fileId = UrlHasher.hash(cover);
        entity1.createTime = System.currentTimeMillis();
        File downLoadFile = new File(localPath);

        if(!downLoadFile.exists()){
            downLoadFile.mkdirs();
        }

        try {
            downloadClient.download(entity1, new DownloadCallback.Stub() {
                @Override
                public void onFileChanged(FileEntity entity) {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onPause() {
                }

                @Override
                public void onProgress(long total, long download) {
                }

                @Override
                public void onCancel() {
                    downloading = false;
                }

                @Override
                public void onSuccess() {
                    downloading = false;
                }

                @Override
                public void onComplete() {
                    downloading = false;
                }

                @Override
                public void onFail(String msg) {
                    downloading = false;
                }
            });
        } catch (RemoteException e) {
            // A failed remote call clears the flag at once, so the next tap can try again.
            e.printStackTrace();
            downloading = false;

        }

    }

    @NonNull
    @Override
    protected View createItemView(@NonNull ViewGroup parent, VideoMainItem item, int position) {
        return null;
    }

    @Override
    protected void bindItemView(@NonNull View view, VideoMainItem item, int position, boolean isCreate) {

    }
}
