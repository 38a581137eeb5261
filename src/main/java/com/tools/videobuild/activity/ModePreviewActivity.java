/*
 * Plays a rendered template video in a loop, collects a name, channel and type, and publishes the
 * template to the server. onCreate reads the ids, label strings, video path and orientation from
 * the intent; initSurface sizes the SurfaceView and plays the video whenever its surface exists.
 * loadChannels fills the category spinner asynchronously, and both spinners write channelName and
 * typeId, which upload needs along with the name before it posts the zipped template as a
 * multipart request. A successful publish sets published and returns to ModeCreateActivity. The
 * return button and the back key both go through handleBackPress, which asks for confirmation
 * until then.
 */
package com.tools.videobuild.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.jallalix.video.util.DensityUtil;
import com.jalmelio.netlib.request.ResourceApi;
import com.tools.videobuild.R;
import com.tools.videobuild.dialog.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import netlib.AppPaths;
import netlib.model.POJO.ChannelListPOJO;
import netlib.util.LogUtil;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;

/**
 * 模板预览与发布
 */
public class ModePreviewActivity extends FragmentActivity implements View.OnClickListener {

    private MediaPlayer mp;
    private SurfaceView surfaceView;
    private String musicId;
    private String effectId;
    private String baseId;
    private String filterId;
    private String sceneryShotLabels;
    private String mp4Path;
    private boolean vertical;
    private String transitionId;
    ChannelListPOJO channels;
    private Spinner categorySpinner;
    private ArrayAdapter categoryAdapter;
    /**
     * Both flags start true so the first onItemSelected call, fired when a spinner gets its
     * adapter, is ignored rather than taken as a user choice.
     */
    boolean categoryInitialized = true;
    boolean typeInitialized = true;
    private Spinner typeSpinner;
    private ArrayAdapter typeAdapter;
    LoadingDialog progressDialog;
    /**
     * Blocks a second publish while one is pending; see upload for when it is cleared.
     */
    private boolean uploading;
    private EditText nameEdit;
    private String name;
    private String channelName;
    private String typeId;
    /**
     * Set only by a successful publish; it stops the exit confirmation dialog.
     */
    private boolean published;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mode_preview);
        effectId = getIntent().getStringExtra("effect");
        musicId = getIntent().getStringExtra("music");
        baseId = getIntent().getStringExtra("base");
        filterId = getIntent().getStringExtra("filter");
        sceneryShotLabels = getIntent().getStringExtra("scenery_shot_labels");
        transitionId = getIntent().getStringExtra("transition_id");
        mp4Path = getIntent().getStringExtra("mp4_path");
        vertical = getIntent().getBooleanExtra("isvertical", false);
        initViews();
        initSurface();
    }

    //初始化视频播放器
    private void initSurface() {
        surfaceView = findViewById(R.id.surfaceView);
        adjustSurfaceSize();

        // The callback runs again each time the surface is recreated, so returning to the screen
        // resets the player and restarts the video from the start.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mp == null) {
                    mp = new MediaPlayer();
                }
                boolean playing = false;
                // If the existing player is in a state where isPlaying throws
                // IllegalStateException, a new player is made instead.
                try {
                    playing = mp.isPlaying();
                }catch (IllegalStateException e){
                    mp = null;
                    mp = new MediaPlayer();
                }
                if(playing){
                    mp.stop();
                    mp.release();
                    mp = null;
                    mp = new MediaPlayer();
                }
                // reset puts the player back to its idle state, which setDataSource requires,
                // whether it is new or reused.
                mp.reset();
                try {
                    // On a bad path the stack trace is printed and the method returns, so nothing
                    // plays and no error is shown.
                    mp.setDataSource(mp4Path);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // prepareAsync finishes later, so the surface may be gone by then;
                        // starting without a valid surface is avoided.
                        if (surfaceView == null || !surfaceView.getHolder().getSurface().isValid()) {
                            return;
                        }
                        mp.start();
                        mp.setLooping(true);
                    }
                });
                mp.setDisplay(surfaceView.getHolder());
                mp.prepareAsync();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mp != null) {
                    try {
                        if (mp.isPlaying()) {
                            mp.pause();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // Detaches the player from the surface being destroyed; the player itself is
                    // kept for the next surfaceCreated.
                    mp.setDisplay(null);
                }
            }
        });
    }

    private void adjustSurfaceSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The layout params are changed in place. Example for a 1080 px wide screen at density 3:
        // vertical gives width 1080 - 420 = 660, a left margin of 210 and height 660 * 16 / 9 =
        // 1173; otherwise width 1080 and height 1080 * 9 / 16 = 607.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        if (vertical) {
            params.width = metrics.widthPixels - DensityUtil.dpToPx(140f);
            params.leftMargin = DensityUtil.dpToPx(70f);
            params.height = (int) (params.width * 16f / 9f);
        }else {
            params.width = metrics.widthPixels;
            params.height = (int) (params.width * 9f / 16f);
        }
    }


    private void initViews() {
        nameEdit = findViewById(R.id.name);
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});//长度过滤
        categorySpinner = findViewById(R.id.spinner_category);
        // Only starts the request; the category spinner gets its adapter in setupCategorySpinner
        // once channels arrive.
        loadChannels();

        typeSpinner = findViewById(R.id.spinner_type);
        typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, getTypeNames());
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (typeInitialized) {
                    typeInitialized = false;
                    return;
                }
                typeInitialized = false;

                // Position 0 is the 请选择 placeholder, which is no type.
                typeId = i == 0 ? null : "" + i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        findViewById(R.id.btn_return).setOnClickListener(this);
        findViewById(R.id.preview_button).setOnClickListener(this);
    }

    private void loadChannels() {
        ResourceApi.getChannelList().subscribe(new Subscriber<ChannelListPOJO>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the category spinner never gets an adapter, so channelName stays null
                // and upload keeps refusing.
                LogUtil.log(e.toString());
            }

            @Override
            public void onNext(ChannelListPOJO n) {
                if (n == null || n.list == null) return;
                channels = n;

                ChannelListPOJO.ChannelMenuItemPOJO noSelected = (new ChannelListPOJO()).new ChannelMenuItemPOJO();
                noSelected.k = "请选择";
                noSelected.v = "请选择";
                // Inserting the placeholder at index 0 keeps spinner positions equal to list
                // indices, which the category listener relies on.
                channels.list.add(0, noSelected);

                setupCategorySpinner();
            }
        });
    }

    void setupCategorySpinner() {
        categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, getChannelNames());
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (categoryInitialized) {
                    categoryInitialized = false;
                    return;
                }
                categoryInitialized = false;
                if (channels == null || channels.list == null) return;

                ChannelListPOJO.ChannelMenuItemPOJO item = channels.list.get(i);
                // Stores the item's key k, while the spinner shows its value v; the placeholder at
                // 0 yields null.
                channelName = i == 0 ? null : item.k;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public List<String> getChannelNames() {
        List<String> names = new ArrayList<>();
        // Returns an empty list until channels have loaded.
        if (channels == null || channels.list == null) return names;

        for (int i = 0; i < channels.list.size(); i++) {
            names.add(channels.list.get(i).v);
        }
        return names;
    }

    public List<String> getTypeNames() {
        List<String> names = new ArrayList<>();
        names.add("请选择");
        names.add("影集");//映射到1
        names.add("视频");//映射到2
        return names;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_return) {
            handleBackPress();
        } else if (id == R.id.preview_button) {
            upload();
        }

    }

    private void setPublishing(boolean isPublishing) {
        // The dialog is created once and reused for every publish.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setMessage(R.string.mode_publishing);
        }
        if (isPublishing) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }


    /**
     * Publishes the template. Only onError or a false result clears uploading, so after a
     * successful publish further taps do nothing.
     */
    private void upload() {
        if (uploading) {
            return;
        }
        name = nameEdit.getText().toString();
        // name is at most 15 characters because of the filter set in initViews.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(channelName) || TextUtils.isEmpty(typeId)) {
            Toast.makeText(this, "请输入名称，分类和类别", Toast.LENGTH_SHORT).show();
            return;
        }
        uploading = true;
        setPublishing(true);

        // 创建 RequestBody，用于封装构建RequestBody
        File file = new File(AppPaths.TEMP_ZIP_PATH);
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("temp", file.getName(), requestFile);
        Toast.makeText(this, R.string.mode_publishing, Toast.LENGTH_SHORT).show();
        // sticker_ids is read from the intent at publish time rather than stored in onCreate.
        ResourceApi.publishWork(name, channelName, typeId, musicId, effectId, baseId, filterId,
                body, sceneryShotLabels, transitionId, getIntent().getStringExtra("sticker_ids")
        ).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                // The dialog is closed on completion as well as on error, so it does not stay up
                // after either outcome.
                setPublishing(false);
            }

            @Override
            public void onError(Throwable e) {
                uploading = false;
                setPublishing(false);
                Toast.makeText(ModePreviewActivity.this, "上传失败..." + e.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Boolean success) {
                // A false result toasts and allows a retry but does not navigate. published stays
                // false, so going back still asks for confirmation.
                if (success) {
                    published = true;
                    Toast.makeText(ModePreviewActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ModePreviewActivity.this, ModeCreateActivity.class);
                    // CLEAR_TOP brings back an existing ModeCreateActivity and removes the screens
                    // above it in the task, this one included.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    uploading = false;
                    Toast.makeText(ModePreviewActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // surfaceDestroyed only pauses playback, so the player is stopped and released only here.
        if (mp != null) {
            mp.stop();
            mp.release();
        }
        // Cleared so that a late onPrepared callback finds no surface and does not start playback.
        surfaceView = null;
    }


    private void handleBackPress() {
        // Until a publish succeeds, leaving needs confirmation because the unpublished template
        // would be lost.
        if (!published) {
            showExitDialog();
        } else {
            finish();
        }
    }

    private void showExitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("请先上传模板，不然会丢失。确认返回吗?");
        dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity finishes first and the dialog is then dismissed.
                ModePreviewActivity.this.finish();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is routed to handleBackPress, and super.onKeyDown is not called for it.
            handleBackPress();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
