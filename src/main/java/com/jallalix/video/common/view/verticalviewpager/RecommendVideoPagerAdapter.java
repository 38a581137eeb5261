/*
 * Builds an endlessly repeating vertical pager of recommended videos from a list of home cards.
 * Each page inflates a layout and fills in the like count, comment count and author nickname from
 * the card at the position modulo the list size. It then takes the "url" query parameter from the
 * card's target URI and requests play info from it. When that request delivers, the video view is
 * stretched to the screen size captured at construction, given the play path, set to loop and
 * started. Pages serve as their own keys, so the pager matches and removes them by the view
 * instance itself.
 */
package com.jallalix.video.common.view.verticalviewpager;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.jalmelio.netlib.request.RequestHelper;
import com.jallalix.video.card.pojo.HomeCardPOJO;
import com.jallalix.video.presentation.play.pojo.PlayInfoPOJO;
import com.jallalix.video.presentation.play.views.VideoView;
import com.jallalix.video.util.ScreenUtils;
import com.zaldator.video.R;

import java.util.ArrayList;

import rx.Subscriber;

public class RecommendVideoPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * The caller's card list, read on every instantiateItem call, so a null or empty list yields
     * blank pages.
     */
    ArrayList<HomeCardPOJO> videos;
    private int screenWidth;
    private int screenHeight;
    public RecommendVideoPagerAdapter(Context context, ArrayList<HomeCardPOJO> videos) {
        this.context = context;
        this.videos = videos;
        // The screen size is read once here, and every video view later gets these dimensions.
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the inflated page view itself as the key
        // object.
        return view == object;
    }

    /**
     * 页数不设上限，数据按位置取模循环显示
     */
    @Override
    public int getCount() {
        // With 3 cards, position 7 shows card 7 % 3 = 1, the second card, so scrolling never
        // reaches an end.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = View.inflate(context, R.layout.tm_layout_home_recommend_video, null);
        ImageView recoDislike = view.findViewById(R.id.reco_dislike);
        TextView likeTitle = view.findViewById(R.id.reco_like_title);
        ImageView recoTalks = view.findViewById(R.id.reco_talks);
        TextView talksTitle = view.findViewById(R.id.reco_talks_title);
        ImageView recoSend = view.findViewById(R.id.reco_send);

        // With a null or empty list the page is inflated but never added to the container, and it
        // is still returned as the key.
        if (videos!=null&&videos.size()>0){
            likeTitle.setText(""+videos.get(position%videos.size()).likeNum);
            talksTitle.setText(""+videos.get(position%videos.size()).comentNum);


            final VideoView videoView = view.findViewById(R.id.video);
            TextView recommend_title = view.findViewById(R.id.recommend_title);
            // The card's URI is not played directly; its "url" query parameter is the address the
            // play info is requested from.
            String targeturi=videos.get(position%videos.size()).targetUri;
            Uri uri=Uri.parse(targeturi);
            String urlpath=uri.getQueryParameter("url");
            Log.i("double","urlpath=================="+urlpath);
            // The request is asynchronous, so the page is added to the container below before any
            // play info arrives.
            loadVideo(position,urlpath,videoView);
            recommend_title.setText(videos.get(position%videos.size()).author.nickname);

            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        Log.i("double","===recommend====destroyItem=========");
    }
    /**
     * Subscribes to the play-info request for one page. A failure shows a short toast with the
     * error message, and a success is applied to the given video view.
     */
    private void loadVideo(int position, String urlpath, VideoView videoView) {
        RequestHelper.request(urlpath, PlayInfoPOJO.class)
                .subscribe(new Subscriber<PlayInfoPOJO>() {
                    @Override
                    public void onCompleted() {
                        Log.i("double","===recommend====onCompleted=========");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("double","===recommend====onError=========");
                        Toast.makeText(context,"获取视频失败哥们！=====error====="+e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(final PlayInfoPOJO playInfoPOJO) {
                        Log.i("double","===recommend====onNext=========");
                        setVideoSize(playInfoPOJO, videoView);
                        videoView.setVideoPath(playInfoPOJO.video.video);
                        videoView.setLooping(true);
                        // Playback is started in two places: here once the player is prepared, and
                        // just below through videoView.start() if the view is not already playing.
                        // Inside this callback, start is called a second time when the first call
                        // has not taken effect.
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                Log.i("double","===recommend====setOnPreparedListener=========");
                                mediaPlayer.start();
                                if (mediaPlayer.isPlaying()){
                                    Log.i("double","===recommend====setOnPreparedListener=====true====");
                                }else{
                                    Log.i("double","===recommend====setOnPreparedListener=====false====");
                                    mediaPlayer.start();
                                }
                            }
                        });

                        if (videoView.isPlaying()){
                            Log.i("double","===recommend====setOnPreparedListener===isPlaying======true");
                        }else {
                            Log.i("double","===recommend====setOnPreparedListener===isPlaying======false");
                            videoView.start();
                        }
                    }
                });
    }
    /**
     * Stretches the video view to the full screen size captured in the constructor by writing its
     * existing layout params in place.
     */
    private void setVideoSize(PlayInfoPOJO playInfoPOJO, VideoView videoView) {
        int width = playInfoPOJO.video.ext_info.width;
        int height = playInfoPOJO.video.ext_info.height;
        videoView.getLayoutParams().width = screenWidth;
        videoView.getLayoutParams().height = screenHeight;
    }

}
