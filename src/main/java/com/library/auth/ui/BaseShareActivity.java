/*
 * Shows a grid of share targets for the SharePOJO passed in the launching Intent and sends it to
 * the target that is tapped. The tap is dispatched on the adapter's item type. QQ and Qzone go
 * through SocialAuthManager.shareQQ. Weibo and WeChat first load a 200x200 thumbnail with Glide on
 * an io thread, then build the message on the main thread, and still share without an image if
 * loading fails. The platform field remembers the last chosen target so onActivityResult can route
 * SDK results through the helper.
 */
package com.library.auth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.library.auth.AppConfig;
import com.library.auth.ShareCallback;
import com.library.auth.SocialAuthManager;
import com.library.auth.pojo.ShareRequest;
import com.library.auth.pojo.ShareResult;
import com.library.auth.pojo.SharePOJO;
import com.jalmelio.netlib.util.NetworkUtil;
import com.library.auth.util.SharedPrefUtil;
import com.jalmelio.authlib.AuthResource;
import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.entity.DownType;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jallalix.video.analytics.AnalyticsHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rx.Observable;
import rx.Subscriber;

public class BaseShareActivity extends Activity {

    /**
     * Created and registered with the WeChat app id in initShareApis; used for the install check
     * and for sending share requests.
     */
    private IWXAPI wxApi;
    private Context context;

    protected GridView gridView;

    /**
     * Handles both the Weibo share and the QQ/Qzone shares, and receives the new intents and
     * activity results this Activity forwards.
     */
    private SocialAuthManager weiboHelper;

    public com.library.auth.ui.ShareBoardAdapter adapter;
    /**
     * Set to "qq", "weibo" or "wechat" on each tap before the share starts; it is null until the
     * first tap and is passed to handleActivityResult.
     */
    private String platform;

    /**
     * Read from the "FROMMINE" extra; together with a non-empty video url it makes the adapter add
     * the save-to-local item.
     */
    private boolean fromMine;

    private boolean taskShareTheme;
    /**
     * Read from the "SHAREPOJO" extra; the adapter built in initView calls methods on it directly,
     * so the extra has to be present.
     */
    public SharePOJO shareData;

    /**
     * 处理分享
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AuthResource.layout.share_activity);
        context = this;

        //get share param
        shareData = getIntent().getParcelableExtra("SHAREPOJO");
        fromMine = getIntent().getBooleanExtra("FROMMINE", false);
        // initView must come after the two extra reads because the adapter is built from shareData
        // and fromMine.
        initView();
        initShareApis();
        taskShareTheme = SharedPrefUtil.getPrefBoolean(this, "tm_jalmelio", "task_share_theme", false);

    }

    protected void initShareApis() {
        weiboHelper = new SocialAuthManager(this);
        // The last argument asks the SDK to check the app signature; registerApp then makes the
        // app known to WeChat before any sendReq.
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.WECHAT_APP_ID,
                true);
        // 将应用注册到微信
        wxApi.registerApp(AppConfig.WECHAT_APP_ID);

    }

    protected void initView() {
        Log.i("MX", "BaseShareActivity------->initView");
        gridView = findViewById(AuthResource.id.t_sharegridview);
        // Tapping the top area or Cancel closes the screen without setting a result, unlike
        // cancelShare, which returns code 102.
        findViewById(AuthResource.id.sharetop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adapter = new com.library.auth.ui.ShareBoardAdapter(this, shareData, fromMine);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new com.library.auth.ui.BaseShareActivity.ShareItemClickListener());
        ((Button) findViewById(AuthResource.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Loads the thumbnail off the main thread, then hands sendWeibo the bitmap, or null on any
     * failure, on the main thread.
     */
    private void shareWeibo() {
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                loadBitmap((Subscriber)o);
            }

            public void loadBitmap(Subscriber<? super Bitmap>subscriber){
                try {
                    // submit().get() blocks until Glide finishes, which is why the work is
                    // subscribed on the io scheduler; the image is scaled and center-cropped to
                    // 200x200, and getImageUrl may rewrite the stored url first.
                    Bitmap bitmap = Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(shareData.getImageUrl())
                            .apply(new RequestOptions().override(200, 200).centerCrop())
                            .submit()
                            .get();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        subscriber.onNext(bitmap);
                    } else {
                        subscriber.onError(new IllegalStateException("no files"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    // Runs after both onNext and onError; the subscriber's onCompleted is empty,
                    // so only onNext or onError decides what is shared.
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Falls back to a text-only Weibo share.
                        sendWeibo(null);
                    }

                    @Override
                    public void onNext(Bitmap  path) {
                        sendWeibo(path);
                    }
                });
    }

    /**
     * Builds the Weibo message from the POJO; one string joins content, a newline and the url
     * (content "Hi" and url "u" give "Hi\nu"), and title and url are also set on their own.
     */
    private void sendWeibo(Bitmap bitmap) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.g = shareData.getContent() + "\n" + shareData.getUrl();
        textObject.d_3 = shareData.getTitle();
        textObject.a = shareData.getUrl();
        weiboMessage.a = textObject;

        // The image part is attached only when a bitmap was loaded, so a null bitmap yields a
        // text-only message.
        if (bitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.a(bitmap);
            weiboMessage.b = imageObject;
        }
        // Each outcome closes the screen; success and error show a toast first, and the error
        // toast appends result.message.
        weiboHelper.shareToWeibo(weiboMessage, new ShareCallback() {
            @Override
            public void onSuccess(ShareResult result) {
                Toast.makeText(BaseShareActivity.this, getResources().getString(AuthResource.string.share_success), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(ShareResult result) {
                Toast.makeText(BaseShareActivity.this, getResources().getString(AuthResource.string.share_fail) + ":" + result.message, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    /**
     * Returns result code 102 with an empty Intent to an Activity that started this one for a
     * result, then closes.
     */
    protected void cancelShare() {
        Intent intent = new Intent();
        this.setResult(102, intent);
        finish();
    }

    /**
     * scene 1 sends to the WeChat timeline and any other value to a chat session; the grid passes
     * 0 for the friend item and 1 for moments.
     */
    public void shareToWeChat(final int scene) {
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                loadBitmap((Subscriber)o);
            }

            public void loadBitmap(Subscriber<? super Bitmap>subscriber){
                try {
                    Bitmap bitmap = Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(shareData.getImageUrl())
                            .apply(new RequestOptions().override(200, 200).centerCrop())
                            .submit()
                            .get();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        subscriber.onNext(bitmap);
                    } else {
                        subscriber.onError(new IllegalStateException("no files"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Nothing is sent if the share data or the WeChat API is missing;
                        // otherwise this sends the same webpage message as onNext, only without a
                        // thumbnail.
                        if (shareData == null || wxApi == null) {
                            return;
                        }
                        WXWebpageObject webpage = new WXWebpageObject();
                        WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
                        mediaMessage.description = shareData.getContent();
                        mediaMessage.title = shareData.getTitle();
                        webpage.webpageUrl = shareData.getUrl();
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The current time in milliseconds serves as the request's transaction id.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = mediaMessage;
                        if(scene == 1){
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        }
                        else{
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        }
                        wxApi.sendReq(req);
                    }

                    @Override
                    public void onNext(Bitmap  path) {
                        if (shareData == null || wxApi == null) {
                            return;
                        }
                        WXWebpageObject webpage = new WXWebpageObject();
                        WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
                        // Attaches the loaded 200x200 bitmap as the message thumbnail.
                        mediaMessage.setThumbImage(path);
                        mediaMessage.description = shareData.getContent();
                        mediaMessage.title = shareData.getTitle();
                        webpage.webpageUrl = shareData.getUrl();
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = mediaMessage;
                        if(scene == 1){
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        }
                        else{
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        }
                        wxApi.sendReq(req);
                    }
                });
    }

    public void shareToQQ() {
        // This local ShareRequest shadows the field of the same name, so this.shareData is needed
        // to reach the POJO.
        ShareRequest shareData = new ShareRequest();
        // Type 1 goes to shareQQ unchanged, along with the POJO's text, link and image url; Qzone
        // uses the same type value.
        shareData.shareType = 1;
        shareData.title = this.shareData.getTitle();
        shareData.content = this.shareData.getContent();
        shareData.url = this.shareData.getUrl();
        shareData.imageUrl = this.shareData.getImageUrl();
        sendShare(shareData, false);
    }

    public void shareToQzone() {
        ShareRequest shareData = new ShareRequest();
        shareData.shareType = 1;
        shareData.title = this.shareData.getTitle();
        shareData.content = this.shareData.getContent();
        shareData.url = this.shareData.getUrl();
        ArrayList<String> imgFiles = new ArrayList<>();
        // Qzone gets the image as a one-element list instead of imageUrl; a null image url still
        // becomes a list holding null.
        imgFiles.add(this.shareData.getImageUrl());
        shareData.imageList = imgFiles;
        sendShare(shareData, true);
    }

    public void sendShare(final ShareRequest shareData, final boolean isToQzone) {
        // The share call is posted to the UI thread, so sendShare can be called from any thread;
        // isToQzone selects Qzone rather than QQ in the helper.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weiboHelper.shareQQ(isToQzone, shareData, new ShareCallback() {
                    @Override
                    public void onSuccess(ShareResult result) {
                        Toast.makeText(BaseShareActivity.this, getResources().getString(AuthResource.string.share_success), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onError(ShareResult result) {
                        Toast.makeText(BaseShareActivity.this, getResources().getString(AuthResource.string.share_fail) + ":" + result.message, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes intents that return to this running Activity on to the helper.
        weiboHelper.handleNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // platform tells the helper which target the result belongs to; it is null if no item was
        // tapped yet.
        weiboHelper.handleActivityResult(requestCode, resultCode, data, this.platform);
    }

    public class ShareItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Log.i("MX", "BaseShareActivity------->myOnItemClickListener");

            // The action depends on the item's type, not its position, so the order of adapter
            // items can change without touching this switch.
            int item_type = adapter.getItemType(position);
            switch (item_type) {
                case 1: // QQ
                    platform = "qq";
                    shareToQQ();
                    AnalyticsHelper.onEventWithParams(BaseShareActivity.this, "nsq_ZPshare_click", "from", "qq");
                    break;
                case 2: // Weibo
                    platform = "weibo";
                    // Only the Weibo share checks the network first; without a network a toast is
                    // shown and nothing is sent.
                    if (NetworkUtil.isNetworkAvailable(BaseShareActivity.this)) {
                        shareWeibo();
                    } else {
                        Toast.makeText(BaseShareActivity.this, "无网络", Toast.LENGTH_SHORT).show();
                    }
                    AnalyticsHelper.onEventWithParams(BaseShareActivity.this, "nsq_ZPshare_click", "from", "weibo");
                    break;
                case 3: // WeChat friend
                    platform = "wechat";
                    // Without the WeChat app only a toast appears; in both branches the event is
                    // logged and the screen closes.
                    if (!wxApi.isWXAppInstalled()) {
                        Toast.makeText(BaseShareActivity.this,
                                getResources().getString(AuthResource.string.share_no_app), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        shareToWeChat(0);
                    }
                    AnalyticsHelper.onEventWithParams(BaseShareActivity.this, "nsq_ZPshare_click", "from", "wechat");
                    // finish() runs as soon as the share starts, without waiting for the thumbnail
                    // load or a reply from WeChat.
                    finish();
                    break;
                case 4: // QZone
                    platform = "qq";
                    shareToQzone();
                    AnalyticsHelper.onEventWithParams(BaseShareActivity.this, "nsq_ZPshare_click", "from", "qzone");
                    break;
                case 5: // WeChat moments
                    platform = "wechat";
                    if (!wxApi.isWXAppInstalled()) {
                        Toast.makeText(BaseShareActivity.this,
                                getResources().getString(AuthResource.string.share_no_app), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        shareToWeChat(1);
                    }
                    AnalyticsHelper.onEventWithParams(BaseShareActivity.this, "nsq_ZPshare_click", "from", "pyq");
                    finish();
                    break;
                case 0: // cancel
                    cancelShare();
                    break;
                case 6: // save to local
                    // Falls through into default, which only breaks.
                    saveVideoToLocal();

                    default:
                        break;
            }
        }
    }

    /**
     * If either flag is true, saveVideoToLocal shows a toast and returns; downloading is set
     * before the download call and cleared only when that call throws RemoteException.
     */
    private boolean downloading;
    private boolean downloaded;
    /**
     * Computed once when the class loads: the external storage root plus "jallalix".
     */
    private static String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jallalix";

    private void saveVideoToLocal() {
        if (downloaded) {
            Toast.makeText(this, "已下载，请到相册中查看！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (downloading) {
            Toast.makeText(this, "已下载，请到相册中查看！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The file name is the date in yyyy-MM-dd form followed directly by appName, with no
        // separator; the .mp4 extension is set on the entity separately.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long times = System.currentTimeMillis();
        String date = format.format(new Date(times));
        String fileName = date + shareData.getAppName();
        // getSaveDir creates the parent folder, and the video_cache subfolder is created below if
        // it is missing.
        String targetFolder = getSaveDir() + "/video_cache";
        downloading = true;
        FileEntity fileEntity = new FileEntity();
        fileEntity.url = shareData.getVideoUrl();
        fileEntity.downType = DownType.OTHER;
        fileEntity.extension = ".mp4";
        fileEntity.packageName = getPackageName();
        fileEntity.name = fileName;
        fileEntity.needToast = true;
        fileEntity.targetFolder = targetFolder;
        // appName serves both as part of the file name and as the file id.
        fileEntity.fileId = shareData.getAppName();
        fileEntity.createTime = System.currentTimeMillis();
        File file = new File(targetFolder);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            // Hands the entity to the download client; a RemoteException clears downloading so a
            // later tap can start again.
            DownloadClient.getInstance().download(fileEntity, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            downloading = false;
        }
    }


    /**
     * Creates the save folder if it does not exist and returns the path in both cases.
     */
    public static String getSaveDir() {
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return savePath;
    }


}
