/*
 * Overlays timed comments on the video and hosts the comment input and info panel. The activity
 * drives it through onPlayStateChanged, using codes 1 to 6 for reset-and-load, start, pause,
 * resume, rewind and release. showPlayInfo sizes the overlay and can trigger the first load.
 * Comments fetched from playInfo.danmaku.get, or typed by the user, are built by
 * DanmakuManager.createDanmaku and added to danmakuView; typed ones are also reported to
 * playInfo.danmaku.send. Opening the keyboard pauses the video as a user pause, and hiding the
 * input panel resumes it. onAttach casts the host to VideoPlayerActivity, so the fragment works
 * only inside that activity.
 */
package com.jallalix.video.presentation.play.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.duanqu.qupaicustomui.utils.NavigationBarUtils;
import com.jalmelio.netlib.request.RequestHelper;
import com.jallalix.video.presentation.play.activities.VideoPlayerActivity;
import com.jallalix.video.presentation.play.danmaku.DanmakuManager;
import com.jallalix.video.presentation.play.pojo.DanmakuInfoPOJO;
import com.jallalix.video.presentation.play.pojo.DanmakuPOJO;
import com.jallalix.video.presentation.play.pojo.PlayInfoPOJO;
import com.jallalix.video.presentation.play.views.DanmakuInfoView;
import com.jallalix.video.presentation.play.views.HeartbeatView;
import com.jallalix.video.presentation.play.views.KeyboardDetectorRelativeLayout;
import com.jallalix.video.util.DensityUtil;
import com.jallalix.video.util.ScreenUtils;
import com.zaldator.video.R;

import java.util.HashMap;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.d;
import master.flame.danmaku.danmaku.model.android.i;
import master.flame.danmaku.danmaku.model.f;
import master.flame.danmaku.danmaku.model.m;
import master.flame.danmaku.ui.widget.DanmakuView;
import rx.Subscriber;

/**
 * @desc:弹幕界面相关
 */
public class DanmakuFragment extends Fragment implements View.OnClickListener,
        DanmakuInfoView.DanmakuListener {
    private DanmakuView danmakuView;
    private DanmakuInfoView infoView;
    private DanmakuContext danmakuContext;
    /**
     * Anonymous subclass created in the constructor. The same instance is given to DanmakuManager
     * and to the view, so both share it.
     */
    private master.flame.danmaku.danmaku.a.a danmakuParser;
    private TextView sendButton;
    private EditText inputText;
    private ImageView backButton;
    private HeartbeatView likeView;
    private DanmakuManager danmakuAdapter;
    private VideoPlayerActivity activity;
    /**
     * False after a reset and true after the first start, letting startDanmaku pick first-time
     * start over resume-and-rewind.
     */
    private boolean prepared;
    /**
     * Starts false and flips on each toggleInfoPanel call.
     */
    private boolean panelVisible;
    private PlayInfoPOJO playInfo;
    private KeyboardDetectorRelativeLayout keyboardLayout;
    private RelativeLayout danmakuRoot;
    private RelativeLayout bottomBar;
    private RelativeLayout danmakuContainer;
    /**
     * Last state code, 0 until any arrives. Both initial-load paths require 0, so whichever runs
     * first moves it to 1 and blocks the other.
     */
    private int playState;

    public DanmakuFragment() {
        this.danmakuParser = new master.flame.danmaku.danmaku.a.a() {
            @Override
            protected m a() {
                return new d();
            }
        };
        this.playState = 0;
    }

    /**
     * Stores the code before acting, so any code outside 1 to 6 only updates playState.
     */
    public void onPlayStateChanged(int newState) {
        playState = newState;
        switch (newState) {
            case 1:
                resetDanmaku();
                break;
            case 2:
                startDanmaku();
                hideKeyboard();
                break;
            case 3:
                pauseDanmaku();
                break;
            case 4:
                resumeDanmaku();
                hideKeyboard();
                break;
            case 5:
                seekDanmakuToStart();
                hideKeyboard();
                break;
            case 6:
                releaseDanmaku();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the list again after clearing prepared; loadComments reads playInfo, so this needs
     * play info set.
     */
    private void resetDanmaku() {
        prepared = false;
        loadComments();
    }

    /**
     * The first start after a reset calls h() once. Later starts resume and rewind to 0 under the
     * same view checks resumeDanmaku uses.
     */
    private void startDanmaku() {
        if (danmakuView != null && !prepared) {
            prepared = true;
            danmakuView.h();
        } else if (danmakuView != null && danmakuView.c() && danmakuView.f()) {
            resumeDanmaku();
            seekDanmakuToStart();
        }
    }

    private void pauseDanmaku() {
        if (danmakuView != null && danmakuView.c() && !danmakuView.f()) {
            danmakuView.d();
        }
    }

    private void resumeDanmaku() {
        if (danmakuView != null && danmakuView.c() && danmakuView.f()) {
            danmakuView.e();
        }
    }

    private void seekDanmakuToStart() {
        if (danmakuView != null && danmakuView.c())
            danmakuView.a(Long.valueOf(0L));
    }

    /**
     * Nulling the view turns the null-guarded helpers and addDanmaku into no-ops after code 6.
     */
    private void releaseDanmaku() {
        if (danmakuView != null) {
            danmakuView.a();
            danmakuView = null;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_danmaku, container, false);
        // Views are bound before the engine is set up because initDanmakuEngine sets a callback on
        // danmakuView.
        bindViews(rootView);
        initDanmakuEngine();
        return rootView;
    }

    /**
     * Mirrors the activity's sizing for the overlay. Example: screen 1080x1920 with no navigation
     * bar and a 720x1280 video gives a height of 1920. With 60dp = 180px at 3x density, 1920+180 >
     * 1920, so the bottom bar becomes 0, and 1920 >= 1920 clamps the height to 1920.
     */
    public void showPlayInfo(PlayInfoPOJO playInfo) {
        this.playInfo = playInfo;
        if (danmakuView.c() && playState == 0)
            onPlayStateChanged(1);
        int videoWidth = playInfo.video.ext_info.width;
        int videoHeight = playInfo.video.ext_info.height;
        danmakuContainer.getLayoutParams().width = ScreenUtils.getScreenWidth(getActivity());
        danmakuView.getLayoutParams().height = (int) (ScreenUtils.getScreenWidth(getActivity()) * (videoHeight * 1.0f / videoWidth));
        int height = ScreenUtils.getScreenHeight(getActivity());
        bottomBar.getLayoutParams().height = DensityUtil.dpToPx(60.0f);
        if (NavigationBarUtils.hasNavBar(getActivity())) {
            height = ScreenUtils.getScreenHeight(getActivity()) + NavigationBarUtils.getNavigationBarHeight(getActivity());
            bottomBar.getLayoutParams().height = bottomBar.getLayoutParams().height + NavigationBarUtils.getNavigationBarHeight(getActivity());
            if (danmakuView.getLayoutParams().height + bottomBar.getLayoutParams().height > ScreenUtils.getScreenHeight(getActivity()) + NavigationBarUtils.getNavigationBarHeight(getActivity())) {
                bottomBar.getLayoutParams().height = NavigationBarUtils.getNavigationBarHeight(getActivity());
            }
            if (danmakuView.getLayoutParams().height + bottomBar.getLayoutParams().height > ScreenUtils.getScreenHeight(getActivity()) ) {
                bottomBar.getLayoutParams().height = 0;
            }
        } else {
            if (danmakuView.getLayoutParams().height + bottomBar.getLayoutParams().height > ScreenUtils.getScreenHeight(getActivity()) ) {
                bottomBar.getLayoutParams().height = 0;
            }
        }
        if (danmakuView.getLayoutParams().height  >= height) {
            danmakuView.getLayoutParams().height = height;
        }
        infoView.setVideoData(playInfo);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException when attached to any other activity; pauseVideo and
        // resumeVideo are called on it.
        this.activity = (VideoPlayerActivity) activity;
    }

    private void initDanmakuEngine() {
        // Both maps are keyed by comment type: type 1 gets a limit of 5, and types 1 and 5 get
        // true in the second map. The last two builder calls pass them to the context.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(1, 5); // 滚动弹幕最大显示5行
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);
        danmakuContext = DanmakuContext.a();
        danmakuContext.a(2, new float[]{3.0f})
                .a(false).b(0.8f).a(1.0f).a(new i(), null)
                .a(maxLinesPair).b(overlappingEnablePair);
        // Given the same context and parser the view is prepared with below.
        danmakuAdapter = new DanmakuManager(getActivity(), danmakuContext, danmakuParser);
        danmakuView.setCallback(new master.flame.danmaku.a.c.a() {
            @Override
            public void a(f updateTimer) {
            }

            @Override
            public void a() {
            }

            @Override
            public void a(master.flame.danmaku.danmaku.model.d danmaku) {
            }

            @Override
            public void b() {
                if (playInfo != null && playState == 0)
                    onPlayStateChanged(1);
            }
        });

        danmakuView.a(danmakuParser, danmakuContext);
        danmakuView.a(true);
    }

    /**
     * 绑定view
     *
     * @param rootView
     */
    private void bindViews(View rootView) {
        keyboardLayout = rootView.findViewById(R.id.root);
        danmakuRoot = rootView.findViewById(R.id.danmaku_root);
        danmakuView = rootView.findViewById(R.id.danmaku_view);
        infoView = rootView.findViewById(R.id.play_danmaku_info);
        sendButton = rootView.findViewById(R.id.danmaku_send);
        backButton = rootView.findViewById(R.id.danmaku_back);
        likeView = rootView.findViewById(R.id.px_play_like);
        bottomBar = rootView.findViewById(R.id.play_bottom);
        danmakuContainer = rootView.findViewById(R.id.danmaku_rl);

        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        inputText = rootView.findViewById(R.id.danmaku_text);
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returns true for every editor action, so only the send action does anything and
                // no default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendDanmaku();
                }
                return true;
            }
        });
        infoView.setDlaySettingListener(this);
        // Panel visibility follows the keyboard: shown reveals the input row, and hidden removes
        // it and resumes the video.
        keyboardLayout.setOnSoftKeyboardListener(new KeyboardDetectorRelativeLayout.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keybordSize) {
                showInputPanel();

            }

            @Override
            public void onKeyboardHidden() {
                hideInputPanel();
            }
        });
        // The input row starts hidden until the keyboard appears.
        danmakuRoot.setVisibility(View.GONE);
        inputText.addTextChangedListener(new DanmakuTextWatcher());
    }

    /**
     * 设置泡泡显隐
     */
    public void toggleInfoPanel() {
        if (infoView != null) {
            panelVisible = !panelVisible;
            infoView.setScanDescVisible(panelVisible);
        }
    }

    /**
     * Typed items are built with islive true, fetched ones with false; after release this does
     * nothing.
     */
    private void addDanmaku(String content, long currentTime, boolean islive) {
        if (danmakuView == null)
            return;
        master.flame.danmaku.danmaku.model.d item = danmakuAdapter.createDanmaku(content, currentTime, islive);
        danmakuView.a(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Code 6 releases the view when the fragment is destroyed.
        onPlayStateChanged(6);

    }

    private void loadComments() {
        // Each returned comment is added at its own currentTime; a failure only shows a toast.
        RequestHelper.request(playInfo.danmaku.get, DanmakuInfoPOJO.class).subscribe(new Subscriber<DanmakuInfoPOJO>() {
            @Override
            public void onCompleted() {
            }


            @Override
            public void onError(Throwable e) {
                Toast.makeText(getActivity(), "弹幕获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(DanmakuInfoPOJO danmakuInfo) {
                for (DanmakuPOJO comment : danmakuInfo.list)
                    addDanmaku(comment.desc, comment.currentTime, false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            sendDanmaku();
        } else if (v == backButton) {
            inputText.setText("");
            hideKeyboard();
        }


    }

    /**
     * 发送弹幕
     */
    private void sendDanmaku() {
        // Whitespace-only text counts as empty, matching the trimmed length used for the send
        // button colour.
        String danmaku = inputText.getText().toString();
        if (!TextUtils.isEmpty(danmaku.trim())) {
            // The item is shown locally first, then reported with the view's current time. The
            // input is then cleared and the keyboard hidden.
            addDanmaku(danmaku, danmakuView.getCurrentTime(), true);
            DanmakuManager.report(playInfo.danmaku.send, danmaku, danmakuView.getCurrentTime());
            inputText.setText("");
            hideKeyboard();
        } else {
            Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSendClicked() {
        // Pauses the video as a user pause; the input row appears only when the keyboard listener
        // fires.
        showSoftKeyboard();
    }

    @Override
    public void onMoreClicked() {
        // The video stays paused until a user resume, such as a single tap or the input panel
        // closing.
        activity.pauseVideo(true);
    }

    @Override
    public void onDanmakuToggled(boolean danmakuEnable) {
        if (danmakuEnable == true)
            danmakuView.i();
        else
            danmakuView.j();
    }

    @Override
    public void onLikeClicked() {
        if (infoView != null) {
            // Runs on the like action and on double tap from the activity; the heartbeat plays
            // only when the view exists.
            infoView.setmIsLike(true);
            if (likeView != null)
                likeView.beat();
        }
    }

    /**
     * hideInputPanel always calls resumeVideo(true), so codes 2, 4 and 5 also try a user resume.
     * For code 4, coming from resumeVideo, that call returns early because the user flag is
     * already clear.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
        hideInputPanel();
    }

    private void showSoftKeyboard() {
        activity.pauseVideo(true);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput hides the keyboard if it is already showing, rather than always
            // opening it.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /*
    * 显示输入框
    */
    public void showInputPanel() {
        // Reads the stored keyboard height under "in_put"/"size", which is 0 when absent. The row
        // is reset to 50dp and grows by that height, with matching bottom padding, only when 50dp
        // is no larger than it. Example: 150px and 800 give 950px with 800 padding.
        SharedPreferences preference = getActivity().getSharedPreferences("in_put", Context.MODE_PRIVATE);
        int editHeight = preference.getInt("size", 0);
        danmakuRoot.getLayoutParams().height = DensityUtil.dpToPx(50.0f);
        danmakuRoot.setVisibility(View.VISIBLE);
        danmakuRoot.setFocusable(true);
        danmakuRoot.requestFocus();
        if (danmakuRoot.getLayoutParams().height <= editHeight) {
            danmakuRoot.getLayoutParams().height += editHeight;
            danmakuRoot.setPadding(0, 0, 0, editHeight);
        }
    }

    /*
    * 隐藏输入框
    */
    public void hideInputPanel() {
        // Undoes the growth when the row is taller than the stored height (950 back to 150). The
        // row is then hidden and the video resumed as a user resume.
        SharedPreferences preference = getActivity().getSharedPreferences("in_put", Context.MODE_PRIVATE);
        int editHeight = preference.getInt("size", 0);
        if (danmakuRoot.getLayoutParams().height > editHeight) {
            danmakuRoot.getLayoutParams().height -= editHeight;
            danmakuRoot.setPadding(0, 0, 0, 0);
        }
        danmakuRoot.clearFocus();
        danmakuRoot.setVisibility(View.GONE);
        activity.resumeVideo(true);
    }

    /**
     * After each edit, colours the send button by whether the trimmed input has any characters.
     */
    class DanmakuTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (inputText.getText().toString().trim().length() > 0) {
                sendButton.setTextColor(getActivity().getResources().getColor(R.color.play_danmaku_send_fouch));
            } else {
                sendButton.setTextColor(getActivity().getResources().getColor(R.color.play_danmaku_send_normal));
            }
        }
    }
}
