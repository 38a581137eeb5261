/*
 * Fragment that turns a video into a frame-by-frame key-frame editor for image nodes and saves the
 * result as two JSON files at the root of external storage. Calling setMaskType and then
 * setVideoPath starts a single offscreen render on a worker thread. Its listener counts frames,
 * records the duration and posts percentages to progressHandler; the final 100 builds a pager with
 * one empty MagicNodeList per counted frame. Image nodes come back from the crop activity into
 * NodeGroupAdapter, and the apply button or an imported command file fills the frames between two
 * key frames by easing each property with the shared interpolator. Saving runs on another thread
 * and serialises the pager's frame lists and the adapter's nodes. The handlers for frames, modes,
 * playback, apply and save all reach pagerAdapter, so they expect the render to have finished and
 * a page to be showing.
 */
package com.cyranor.video.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.cyranor.cameralibrary.utils.FrameUtils;
import com.cyranor.filterlibrary.edit.MediaEditor;
import com.cyranor.filterlibrary.edit.util.TrackSelector;
import com.cyranor.filterlibrary.edit.easing.BackEasing;
import com.cyranor.filterlibrary.edit.easing.BounceEasing;
import com.cyranor.filterlibrary.edit.easing.CircEasing;
import com.cyranor.filterlibrary.edit.easing.CubicEasing;
import com.cyranor.filterlibrary.edit.easing.ElasticEasing;
import com.cyranor.filterlibrary.edit.easing.ExpoEasing;
import com.cyranor.filterlibrary.edit.easing.IInterpolator;
import com.cyranor.filterlibrary.edit.easing.LinearEasing;
import com.cyranor.filterlibrary.edit.easing.QuadEasing;
import com.cyranor.filterlibrary.edit.easing.QuartEasing;
import com.cyranor.filterlibrary.edit.easing.QuintEasing;
import com.cyranor.filterlibrary.edit.easing.SineEasing;
import com.cyranor.filterlibrary.edit.offscreen.OffscreenVideo;
import com.cyranor.filterlibrary.edit.render.EditRenderer;
import com.cyranor.filterlibrary.glfilter.base.FilterGroup;
import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;
import com.cyranor.filterlibrary.glfilter.mv.FrameCaptureFilter;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicConfigItem;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeGroup;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeList;
import com.cyranor.filterlibrary.glfilter.mv.bean.MaskType;
import com.cyranor.filterlibrary.glfilter.mv.playback.MovieCallback;
import com.cyranor.video.ResourceIds;
import com.cyranor.video.activity.MagicPhotoToolCropActivity;
import com.cyranor.video.utils.TagParser;
import com.cyranor.video.widget.DragImageView;
import com.cyranor.video.widget.MagicPhotoToolLayout;
import com.cyranor.video.widget.WrapContentLinearLayoutManager;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MagicPhotoToolFragment extends Fragment implements View.OnClickListener {

    public static MagicPhotoToolFragment newInstance() {
        return new MagicPhotoToolFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Releases the OffscreenVideo handed over by onVideoRendered and clears the field, so a later
     * call finds null and skips the release.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (offscreenVideo != null) {
            offscreenVideo.release();
            offscreenVideo = null;
        }
    }

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_magic_photo_tool, container, false);
        return rootView;
    }

    /**
     * Static and created once, when the class is initialised, so the key stays the same for every
     * instance for the life of the process.
     */
    public static final ObjectKey signatureKey = new ObjectKey(System.currentTimeMillis());

    RelativeLayout progressLayout;
    TextView progressText;
    ViewPager viewPager;
    SeekBar frameSeekBar;

    /**
     * Static, so one value is shared by every instance and outlives the fragment. The render
     * thread turns it on for mask_photo and off for mask_bg, and the inverse button flips it.
     */
    public static boolean mirrorEnabled = false;
    TextView inverseButton, loadButton;
    Spinner interpolationSpinner;
    EditText keyNodeIdEdit, startFrameEdit, endFrameEdit;
    TextView applyButton;
    TextView moveModeButton, alphaButton, scaleXYButton, scaleXButton, scaleYButton, rotateButton, dragPointButton;
    TextView  frameUpButton, frameDownButton, playButton, deleteButton, saveButton;
    RecyclerView groupRecycler;
    TextView frameIndexText;

    NodeGroupAdapter nodeGroupAdapter = new NodeGroupAdapter();

    /**
     * Clears the selected state of the move, scale, rotate and drag-point buttons. Each mode
     * handler calls this and then selects its own button, so only that button stays highlighted.
     */
    public void resetModeSelection() {
        moveModeButton.setSelected(false);
        scaleXYButton.setSelected(false);
        scaleXButton.setSelected(false);
        scaleYButton.setSelected(false);
        rotateButton.setSelected(false);
        dragPointButton.setSelected(false);
    }

    StickerPagerAdapter pagerAdapter;

    TrackSelector.MediaInfo mediaInfo;

    /**
     * Chooses the filter set in startRender and the category, id and vertical flag in
     * writeConfigJson. It is set by setMaskType and is mask until then.
     */
    MaskType maskType = MaskType.mask;
    /**
     * Receives the vertical argument of setMaskType. When true, the render halves the width of the
     * two-image frame; when false, it halves the height.
     */
    boolean splitHorizontal;
    OffscreenVideo offscreenVideo;

    /**
     * Which of the four drag points the current page moves in drag-point mode, cycling 0 to 3.
     */
    int dragPointIndex = 0;
    /**
     * Page to return to when playback stops, either by a second tap or by reaching the end.
     */
    int savedPosition = 0;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView.findViewById(ResourceIds.ViewIds.video_crop_back).setOnClickListener(this);
        rootView.findViewById(ResourceIds.ViewIds.video_crop_ok).setOnClickListener(this);

        progressLayout = rootView.findViewById(ResourceIds.ViewIds.rl_dialog_progress);
        progressText = rootView.findViewById(ResourceIds.ViewIds.tv_progress);
        viewPager = rootView.findViewById(ResourceIds.ViewIds.mViewPager);
        frameSeekBar = rootView.findViewById(ResourceIds.ViewIds.seekBar2);

        inverseButton = rootView.findViewById(ResourceIds.ViewIds.edt_node_id_inverse);
        inverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // requestLayout makes the pager lay its pages out again after the shared mirror
                // flag changes.
                mirrorEnabled = !mirrorEnabled;
                viewPager.requestLayout();
            }
        });

        loadButton = rootView.findViewById(ResourceIds.ViewIds.edt_node_id_apply_fromTxt);
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                importCommandLine();
            }
        });

        interpolationSpinner = rootView.findViewById(ResourceIds.ViewIds.edt_node_id_interpolation);
        interpolationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position goes straight to setInterpolator, so the spinner entries
                // must follow the same 0 to 30 order as that switch.
                setInterpolator(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        keyNodeIdEdit = rootView.findViewById(ResourceIds.ViewIds.edt_key_node_id);
        startFrameEdit = rootView.findViewById(ResourceIds.ViewIds.edt_node_id_from);
        endFrameEdit = rootView.findViewById(ResourceIds.ViewIds.edt_node_id_to);
        applyButton = rootView.findViewById(ResourceIds.ViewIds.edt_node_id_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the node id and the first and last frame index of the range to fill
                // between two existing key frames.
                String nodeId = keyNodeIdEdit.getText().toString();
                String from = startFrameEdit.getText().toString();
                String to = endFrameEdit.getText().toString();

                if (TextUtils.isEmpty(nodeId)) {
                    Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(from)) {
                    Toast.makeText(getContext(), "请输入开始帧位置", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(to)) {
                    Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only emptiness is checked above, so text that is not an integer throws
                // NumberFormatException here.
                int nodeIdValue = Integer.parseInt(nodeId);
                int fromValue = Integer.parseInt(from);
                int toValue = Integer.parseInt(to);
                // Both end frames must already hold a transform for this node id; otherwise
                // interpolateNodeRange shows a message and changes nothing.
                interpolateNodeRange(nodeIdValue, fromValue, toValue);

                Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            }
        });

        alphaButton = rootView.findViewById(ResourceIds.ViewIds.cb_mode_alpha);
        moveModeButton = rootView.findViewById(ResourceIds.ViewIds.cb_mode_move);
        scaleXYButton = rootView.findViewById(ResourceIds.ViewIds.cb_mode_scale_xy);
        scaleXButton = rootView.findViewById(ResourceIds.ViewIds.cb_mode_scale_x);
        scaleYButton = rootView.findViewById(ResourceIds.ViewIds.cb_mode_scale_y);
        rotateButton = rootView.findViewById(ResourceIds.ViewIds.cb_mode_rotate);
        dragPointButton = rootView.findViewById(ResourceIds.ViewIds.cb_mode_drag_point);

        frameUpButton = rootView.findViewById(ResourceIds.ViewIds.cb_frame_up);
        frameDownButton = rootView.findViewById(ResourceIds.ViewIds.cb_frame_down);
        playButton = rootView.findViewById(ResourceIds.ViewIds.cb_frame_play);
        deleteButton = rootView.findViewById(ResourceIds.ViewIds.cb_mode_delete);
        saveButton = rootView.findViewById(ResourceIds.ViewIds.cb_frame_save);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveInBackground();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                // Acts on the page the pager currently treats as primary.
                pagerAdapter.getCurrentView().deleteSelected();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                togglePlayback();
            }
        });
        frameUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewPager.getCurrentItem();
                // Clamps at the first page, so pressing up on page 0 stays on page 0.
                position = Math.max(position - 1, 0);
                viewPager.setCurrentItem(position);
            }
        });
        frameDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewPager.getCurrentItem();
                // Clamps at the last page. With 120 pages, down on page 119 stays on 119.
                position = Math.min(position + 1, pagerAdapter.getCount() - 1);
                viewPager.setCurrentItem(position);
            }
        });
        // Move is the mode selected when the screen opens.
        moveModeButton.setSelected(true);
        moveModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pagerAdapter.getCurrentView().setTouchMode(DragImageView.StickerTouchMode.MOVE);
                resetModeSelection();
                moveModeButton.setSelected(true);
                Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            }
        });
        alphaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pagerAdapter.getCurrentView().setTouchMode(DragImageView.StickerTouchMode.ALPHA);
                resetModeSelection();
                alphaButton.setSelected(true);
                Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            }
        });
        scaleXYButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pagerAdapter.getCurrentView().setTouchMode(DragImageView.StickerTouchMode.SCALE_XY);
                resetModeSelection();
                scaleXYButton.setSelected(true);
                Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            }
        });
        scaleXButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pagerAdapter.getCurrentView().setTouchMode(DragImageView.StickerTouchMode.SCALE_X);
                resetModeSelection();
                scaleXButton.setSelected(true);
                Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            }
        });
        scaleYButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pagerAdapter.getCurrentView().setTouchMode(DragImageView.StickerTouchMode.SCALE_Y);
                resetModeSelection();
                scaleYButton.setSelected(true);
                Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pagerAdapter.getCurrentView().setTouchMode(DragImageView.StickerTouchMode.ROTATE);
                resetModeSelection();
                rotateButton.setSelected(true);
                Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            }
        });
        dragPointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap only switches into drag-point mode without advancing. Later taps
                // while the mode is selected step the index 0, 1, 2, 3 and back to 0, which is
                // then passed to the current page.
                if (dragPointButton.isSelected()) {
                    dragPointIndex++;
                    if (dragPointIndex >= 4) {
                        dragPointIndex = 0;
                    }
                }
                pagerAdapter.getCurrentView().setDragPointIndex(dragPointIndex);
                pagerAdapter.getCurrentView().setTouchMode(DragImageView.StickerTouchMode.DRAG_POINT);
                resetModeSelection();
                dragPointButton.setSelected(true);
                Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Shows the page index against the frame count, for example 5:120 on the sixth of
                // 120 frames.
                frameIndexText.setText(i + ":" + frameCount);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        groupRecycler = rootView.findViewById(ResourceIds.ViewIds.rv_list);
        frameIndexText = rootView.findViewById(ResourceIds.ViewIds.tv_show);
    }

    /**
     * Shared by both range fillers. It stays null until a spinner choice or setInterpolator sets
     * it, and both fillers fall back to LinearEasing.INOUT when it is null.
     */
    IInterpolator interpolator = null;
    /**
     * Positions 0 to 30 map to eleven easing families in IN, OUT, INOUT order, three per family,
     * except position 18, which gives only LinearEasing.INOUT. For example, 20 gives
     * QuadEasing.OUT. Any other value matches no case and leaves the previous interpolator in
     * place.
     */
    private void setInterpolator(int i) {
        switch (i) {
            case 0:
                interpolator = BackEasing .IN  ;
                break;
            case 1:
                interpolator = BackEasing .OUT ;
                break;
            case 2:
                interpolator = BackEasing .INOUT ;
                break;
            case 3:
                interpolator = BounceEasing .IN ;
                break;
            case 4:
                interpolator = BounceEasing .OUT ;
                break;
            case 5:
                interpolator = BounceEasing .INOUT ;
                break;
            case 6:
                interpolator = CircEasing .IN ;
                break;
            case 7:
                interpolator = CircEasing .OUT ;
                break;
            case 8:
                interpolator = CircEasing .INOUT ;
                break;
            case 9:
                interpolator = CubicEasing.IN   ;
                break;
            case 10:
                interpolator = CubicEasing .OUT ;
                break;
            case 11:
                interpolator = CubicEasing .INOUT ;
                break;
            case 12:
                interpolator = ElasticEasing .IN    ;
                break;
            case 13:
                interpolator = ElasticEasing .OUT ;
                break;
            case 14:
                interpolator = ElasticEasing .INOUT ;
                break;
            case 15:
                interpolator = ExpoEasing .IN  ;
                break;
            case 16:
                interpolator = ExpoEasing .OUT  ;
                break;
            case 17:
                interpolator = ExpoEasing .INOUT  ;
                break;
            case 18:
                interpolator = LinearEasing.INOUT ;
                break;
            case 19:
                interpolator = QuadEasing  .IN    ;
                break;
            case 20:
                interpolator = QuadEasing  .OUT ;
                break;
            case 21:
                interpolator = QuadEasing  .INOUT ;
                break;
            case 22:
                interpolator = QuartEasing.IN   ;
                break;
            case 23:
                interpolator = QuartEasing.OUT  ;
                break;
            case 24:
                interpolator = QuartEasing.INOUT  ;
                break;
            case 25:
                interpolator = QuintEasing.IN   ;
                break;
            case 26:
                interpolator = QuintEasing.OUT ;
                break;
            case 27:
                interpolator = QuintEasing.INOUT ;
                break;
            case 28:
                interpolator = SineEasing .IN    ;
                break;
            case 29:
                interpolator = SineEasing .OUT  ;
                break;
            case 30:
                interpolator = SineEasing .INOUT  ;
                break;
        }
    }

    /**
     * Counted by the render listener, one increment per time update, after being reset when the
     * video size is reported. It sets how many pages, seek positions and frame indices exist.
     */
    int frameCount = 0;
    /**
     * Holds the last durationMs reported by the render listener. importCommandLine divides by it
     * to turn tag times into frame indices.
     */
    long videoDuration = 0;

    /**
     * Playback state: whether the loop is running and the next page it will show.
     */
    boolean playing = false;
    int playIndex = 0;
    /**
     * Built without a looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    final Handler handler = new Handler();
    /**
     * Each run shows page playIndex and reposts itself after one frame interval, for example 1000
     * / 25 = 40 ms at 25 fps. Once playIndex reaches the last index, it returns to savedPosition,
     * clears pending posts and resets the state.
     */
    final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (playIndex >= pagerAdapter.getCount() - 1) {
                viewPager.setCurrentItem(savedPosition, false);
                handler.removeCallbacksAndMessages(null);
                playIndex = 0;
                playing = false;
            } else {
                viewPager.setCurrentItem(playIndex, false);
                playIndex++;
                long delay = (long) (1000.0F / mediaInfo.frameRate);
                handler.postDelayed(this, delay);
            }
        }
    };

    /**
     * A tap while playing stops playback and restores the saved page. Otherwise it remembers the
     * current page and starts the loop from playIndex, which is 0 after any stop.
     */
    private void togglePlayback() {
        pagerAdapter.getCurrentView().removeNode(null);

        if (playing) {
            viewPager.setCurrentItem(savedPosition, false);
            handler.removeCallbacksAndMessages(null);
            playIndex = 0;
            playing = false;
        } else {
            playing = true;
            savedPosition = viewPager.getCurrentItem();
            // Drops any pending post first, so two copies of playRunnable never run at once.
            handler.removeCallbacksAndMessages(null);
            viewPager.setCurrentItem(playIndex, false);
            handler.postDelayed(playRunnable, 0);
        }
    }

    /**
     * Runs on the handler thread once progress reaches 100, using the frameCount and mediaInfo
     * left by the render. It gives the crop activity the frame size, wires the node list to the
     * current page, and builds one MagicNodeList per frame whose nodeId is the frame index.
     */
    private void setupFramePager() {
        nodeGroupAdapter.setCardSize(mediaInfo.width, mediaInfo.height);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        groupRecycler.setLayoutManager(layoutManager);
        groupRecycler.setAdapter(nodeGroupAdapter);
        // The card's add button reports a node as selected, which places it on the current page.
        // Tapping the card itself reports it as edited, which calls removeNode on that page.
        nodeGroupAdapter.setListener(new NodeGroupListener() {
            @Override
            public void onNodeGroupSelected(MagicNodeGroup.MagicNode node) {
                pagerAdapter.getCurrentView().setNodeInfo(node);
            }

            @Override
            public void onNodeGroupEdited(MagicNodeGroup.MagicNode node) {
                pagerAdapter.getCurrentView().removeNode(node);
            }
        });

        int count = frameCount;
        if (frameIndexText != null) {
            frameIndexText.setText("0:" + count);
        }
        // Seek positions run from 0 to count - 1, one per page. With 120 frames the maximum is
        // 119.
        frameSeekBar.setMax(count - 1);
        frameSeekBar.setProgress(0);
        List<MagicNodeList> nodeList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            MagicNodeList item = new MagicNodeList();
            item.nodeId = i;
            // Guarantees every frame has a non-null nodes list, which the fillers and the save
            // code iterate and append to.
            if (item.nodes == null) {
                item.nodes = new ArrayList<>();
            }
            nodeList.add(item);
        }

        pagerAdapter = new StickerPagerAdapter(nodeList, mediaInfo);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to five pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setCurrentItem(0);
        frameSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Jumps the pager without animation, so dragging the seek bar does not scroll
                // through the pages in between.
                viewPager.setCurrentItem(i, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    /**
     * Set by the renderer callback and read by onRectChanged, which skips forwarding while it is
     * still null.
     */
    FilterGroup filterGroup;

    /**
     * Shows the progress panel at 0% and probes and renders on a new thread. It touches
     * progressLayout directly, so the views must already be bound.
     */
    private void startRender() {
        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
        progressHandler.sendEmptyMessage(0);
        progressLayout.setVisibility(View.VISIBLE);

        new Thread() {
            public void run() {
                // Probing runs on the worker thread and replaces mediaInfo, which the pager,
                // playback and both save files read later.
                mediaInfo = TrackSelector.probe(videoPath);

                int width = mediaInfo.width;
                int height = mediaInfo.height;
                float rotation = mediaInfo.rotation;
                // For rotated tracks the stored size becomes the displayed size. For example,
                // 1920x1080 with rotation 90 becomes 1080x1920.
                if (rotation == 90 || rotation == 270) {
                    int t = width;
                    width = height;
                    height = t;
                }
                mediaInfo.width = width;
                mediaInfo.height = height;

                // For example, a 1080x3840 mask_photo source that is not split horizontally gives
                // a 1080x1920 frame. mask_photo also turns the shared mirror flag on and mask_bg
                // turns it off, while plain mask leaves the flag as it was.
                if (maskType == MaskType.mask_photo) {
                    if (splitHorizontal) {
                        // 原始图会出现两张的情况，因此width只需要取一半
                        mediaInfo.width = mediaInfo.width / 2;
                    } else {
                        // 原始图会出现两张的情况，因此height只需要取一半
                        mediaInfo.height = mediaInfo.height / 2;
                    }
                    mirrorEnabled = true;
                } else if (maskType == MaskType.mask_bg) {
                    mirrorEnabled = false;
                    if (splitHorizontal) {
                        // 原始图会出现两张的情况，因此width只需要取一半
                        mediaInfo.width = mediaInfo.width / 2;
                    } else {
                        // 原始图会出现两张的情况，因此height只需要取一半
                        mediaInfo.height = mediaInfo.height / 2;
                    }
                }

                // getActivity() is called from the worker thread, so the fragment must still be
                // attached while this runs.
                EditRenderer renderer = new EditRenderer(getActivity().getApplicationContext());
                // Plain mask uses the renderer's default filters and the other two types use its
                // alternative set. Both callbacks keep the group and treat the filter at index 1
                // as a FrameCaptureFilter, so a different filter at that index would throw
                // ClassCastException.
                if (maskType == MaskType.mask) {
                    renderer.setDefaultFilters(getActivity().getApplicationContext(), new EditRenderer.Callback() {
                        @Override
                        public void onResult(Object data) {
                            filterGroup = (FilterGroup) data;
                            ((FrameCaptureFilter)filterGroup.getFilters().get(1)).setFrameIndex(mediaInfo.rotation);
                        }
                    });
                } else {
                    renderer.setAltFilters(getActivity().getApplicationContext(), new EditRenderer.Callback() {
                        @Override
                        public void onResult(Object data) {
                            filterGroup = (FilterGroup) data;
                            ((FrameCaptureFilter)filterGroup.getFilters().get(1)).setFrameIndex(mediaInfo.rotation);
                        }
                    });
                }


                // Path handed to export. The file is deleted after this call returns.
                final String destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/render.mp4";

                            // The steps after this call delete the output and post 100. The frame
                            // pager is therefore built from whatever frameCount and videoDuration
                            // hold at that moment.
                            MediaEditor.open(Uri.fromFile(new File(videoPath)))
                                    .render(maskType, splitHorizontal)
                                    .setRenderer(renderer)
                                    .export(destPath, new OffscreenVideo.VideoRenderListener() {
                                        @Override
                                        public void onTimeUpdated(long timeMs, long durationMs) {
                                            videoDuration = durationMs;
                                            // One update per frame drawn, so per frame captured; 100 comes once the render is over.
                                            frameCount++;
                                            // Percentages are capped at 99, so only the final post
                                            // after export can trigger setupFramePager. For
                                            // example, 1500 of 3000 ms gives 50.
                                            progressHandler.sendEmptyMessage(Math.min(99, (int) (timeMs / (float) durationMs * 100)));
                                        }

                                        @Override
                                        public void onRectChanged(RectF rectF, int rotate) {
                                            // Passes the crop rectangle and rotation to every
                                            // filter in the group that implements MovieCallback.
                                            if (filterGroup != null) {
                                                for (GlFilter filter : filterGroup.getFilters()) {
                                                    if (filter instanceof MovieCallback) {
                                                        ((MovieCallback) filter).onCropRotate(rectF, rotate);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onVideoSizeChanged(int videoWidth, int videoHeight, int frameRate) {
                                            // Restarts the count when the video size is reported,
                                            // so frames counted before that are not kept.
                                            frameCount = 0;
                                        }

                                        @Override
                                        public void onVideoRendered(OffscreenVideo offscreenVideo) {
                                            // Kept so that onDestroy can release it.
                                            MagicPhotoToolFragment.this.offscreenVideo = offscreenVideo;
                                        }
                            });
                // The rendered file itself is not kept. From this pass the fragment keeps the
                // frame count, the duration and whatever the filters gather.
                File destFile = new File(destPath);
                if (destFile.exists()) {
                    destFile.delete();
                }

                // The 100 message hides the panel and builds the frame pager on the handler
                // thread.
                progressHandler.sendEmptyMessage(100);
            }
        }.start();

    }

    /**
     * Posts from the worker arrive here on the handler's looper, where what is the percentage.
     * Values of 100 or more finish the loading flow, and messages that arrive before the views
     * exist are ignored.
     */
    final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressText != null && progressLayout != null) {
                String value = msg.what + "%";
                progressText.setText(value);
                if (msg.what >= 100) {
                    progressLayout.setVisibility(View.GONE);

                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();

                    setupFramePager();
                }
            }
        }
    };

    String videoPath;
    /**
     * Starts the render at once, so the views must be bound and setMaskType called before this.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        startRender();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (data != null) {
                nodeGroupAdapter.addImageNode(data.getFloatArrayExtra("maskRect"), data.getStringExtra("cropImage"));
            }
        }
    }

    /**
     * Unknown type strings leave maskType unchanged. For example, ("mask-bg", true) selects
     * mask_bg and later halves the frame width.
     */
    public void setMaskType(String type, boolean vertical) {
        if ("mask".equals(type)) {
            maskType = MaskType.mask;
        } else if ("mask-photo".equals(type)) {
            maskType = MaskType.mask_photo;
        } else if ("mask-bg".equals(type)) {
            maskType = MaskType.mask_bg;
        }
        splitHorizontal = vertical;
    }


    /**
     * Reads mf_cmdline.txt from the root of external storage and turns each parsed tag into a
     * ranged fill. Times become frame indices through frameCount and videoDuration, so this only
     * works after a render.
     */
    private void importCommandLine() {
        String path = Environment.getExternalStorageDirectory() +"/mf_cmdline.txt";
        String csv = GlUtils.readText(path);
        if (!TextUtils.isEmpty(csv)) {
            TagParser.parseTags(csv, new TagParser.TagListener() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onTagParsed(int nodeId, float startTime, float endTime, int auto, float mTranslateX0, float mTranslateX1, float mTranslateY0, float mTranslateY1, float mScaleX0, float mScaleX1, float mScaleY0, float mScaleY1, int mRotate0, int mRotate1, float mAlpha0, float mAlpha1, float mLeft, float mTop, float mRight, float mBottom, int type) {
                    // Kept only for the log line in applyRangeParams.
                    MagicPhotoToolFragment.this.startTime = startTime;
                    MagicPhotoToolFragment.this.endTime = endTime;
                    // 时间(秒)换算成帧序号，并限制在 [0, 总帧数-1]
                    int startFrame = (int) (startTime * 1000000f * frameCount / videoDuration) - 1;
                    // Example: startTime 2, frameCount 100 and videoDuration 4000000 give 2 *
                    // 1000000 * 100 / 4000000 - 1 = 49. With frameCount 0 both bounds collapse to
                    // -1, and applyRangeParams then rejects the zero-length range.
                    startFrame = Math.min(Math.max(startFrame, 0), frameCount - 1);
                    int endFrame = (int) (endTime * 1000000f * frameCount / videoDuration) - 1;
                    endFrame = Math.min(Math.max(endFrame, 0), frameCount - 1);
                    // The arguments follow applyRangeParams's order, with the scaleY pair before
                    // alpha and rotation and the scaleX pair after them. That differs from the
                    // listener's parameter order.
                    applyRangeParams(nodeId, startFrame, endFrame, auto,
                            mTranslateX0, mTranslateX1, mTranslateY0, mTranslateY1, mScaleY0, mScaleY1,
                            mAlpha0, mAlpha1, mRotate0, mRotate1, mScaleX0, mScaleX1, mLeft, mTop, mRight, mBottom,
                            type);
                }
            });
            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a frame transform for an image node: the node's left field serves as its id and
     * alignmentName as its path. matrixValues are fractions of the page size in the order x, y,
     * width, height. With a 1000x2000 page and {0.1, 0.2, 0.5, 0.25}, the vertices are (100,400),
     * (600,400), (600,900) and (100,900).
     */
    public MagicNodeList.NodeTransform createNodeInfo(MagicNodeGroup.MagicNode nodeGroup, float left, float top, float right, float bottom) {
        MagicNodeList.NodeTransform magicNode = new MagicNodeList.NodeTransform();
        magicNode.nodeId = nodeGroup.left;
        magicNode.path = nodeGroup.alignmentName;
        // The page size is read from the current page only the first time and then cached, so
        // later pages are assumed to be the same size.
        if (viewWidth <= 0 || viewHeight <= 0) {
            viewWidth = pagerAdapter.getCurrentView().getVWidth();
            viewHeight = pagerAdapter.getCurrentView().getVHeight();
        }
        int width = viewWidth;
        int height = viewHeight ;
        float[] matrixValues = nodeGroup.matrixValues;
        int x = (int) (width * matrixValues[0]);
        int y = (int) (height * matrixValues[1]);
        int right1 = (int) (width * matrixValues[2]);
        int bottom1 = (int) (height * matrixValues[3]);
        // Vertices run top-left, top-right, bottom-right, bottom-left, while the texture
        // coordinates below run top-left, top-right, bottom-left, bottom-right.
        float[] vertices = new float[4 * 2];
        vertices[0] = x;
        vertices[1] = y;
        vertices[2] = x + right1;
        vertices[3] = y;
        vertices[4] = x + right1;
        vertices[5] = y + bottom1;
        vertices[6] = x;
        vertices[7] = y + bottom1;
        magicNode.vertices = vertices;
        magicNode.texCoords = new float[] {
                left, top,
                right, top,
                left, bottom,
                right, bottom
        };
        return magicNode;
    }

    /**
     * Fills a frame range for one node from an imported tag. Endpoint transforms are created when
     * missing, parameters equal to -10000 are left as they are, and frames strictly between the
     * endpoints get eased values. auto selects the easing by spinner index.
     */
    private void applyRangeParams(int nodeId, int startIndex, int endIndex, int auto,
                                  float mTranslateX0, float mTranslateX1, float mTranslateY0, float mTranslateY1, float mScaleY0, float mScaleY1,
                                  float mAlpha0, float mAlpha1, int mRotate0, int mRotate1, float mScaleX0, float mScaleX1,
                                  float mLeft, float mTop, float mRight, float mBottom, int type) {
        List<MagicNodeList> nodeList = pagerAdapter.nodeList;
        // Rejects an index at or beyond the frame count before any list access.
        if (startIndex >= nodeList.size() || endIndex >= nodeList.size()) {
            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            return;
        }
        // The span must be at least 3. For example, 10 to 12 is rejected and 10 to 13 fills frames
        // 11 and 12.
        if (endIndex - startIndex < 3) {
            Toast.makeText(getContext(), "必须大于3帧！", Toast.LENGTH_SHORT).show();
            return;
        }
        MagicNodeList startFrameData = nodeList.get(startIndex);
        MagicNodeList.NodeTransform startNodeData = startFrameData.findNodeById(nodeId);
        // The node must exist in the adapter, matched by its left field. Without it, no transform
        // could be created for missing frames.
        MagicNodeGroup.MagicNode nodeInfo = nodeGroupAdapter.findNodeById(nodeId);
        if (nodeInfo == null) {
            Toast.makeText(getContext(), "" + nodeId, Toast.LENGTH_SHORT).show();
            return;
        }
        if (startNodeData == null) {
            startNodeData = createNodeInfo(nodeInfo, mLeft, mTop, mRight, mBottom);
            startFrameData.nodes.add(startNodeData);
        }

        // -10000 表示该参数未设置
        if (mTranslateX0 != -10000f) {
            startNodeData.translateX = mTranslateX0;
        }

        if (mTranslateY0 != -10000f) {
            startNodeData.translateY = mTranslateY0;
        }
        if (mAlpha0 != -10000f) {
            startNodeData.alpha = mAlpha0;
        }

        // The scale, rotation and type checks compare against the int -10000, which Java promotes
        // to float for the float parameters, so they behave like the checks above.
        if (mScaleY0 != -10000) {
            startNodeData.scaleY = mScaleY0;
        }
        if (mRotate0 != -10000) {
            startNodeData.rotation = mRotate0;
        }
        if (mScaleX0 != -10000) {
            startNodeData.scaleX = mScaleX0;
        }
        // type is applied only to the start transform and is not copied to other frames.
        if (type != -10000) {
            startNodeData.type = type;
        }

        MagicNodeList endFrameData = nodeList.get(endIndex);
        MagicNodeList.NodeTransform endNodeData = endFrameData.findNodeById(nodeId);
        if (endNodeData == null) {
            endNodeData = createNodeInfo(nodeInfo, mLeft, mTop, mRight, mBottom);
            endFrameData.nodes.add(endNodeData);
        }

        if (mTranslateX1 != -10000f) {
            endNodeData.translateX = mTranslateX1;
        }

        if (mTranslateY1 != -10000f) {
            endNodeData.translateY = mTranslateY1;
        }

        if (mAlpha1 != -10000f) {
            endNodeData.alpha = mAlpha1;
        }
        if (mScaleY1 != -10000) {
            endNodeData.scaleY = mScaleY1;
        }

        if (mRotate1 != -10000) {
            endNodeData.rotation = mRotate1;
        }
        if (mScaleX1 != -10000) {
            endNodeData.scaleX = mScaleX1;
        }

        // An auto outside 0 to 30 keeps whatever easing was last chosen, and only a null
        // interpolator falls back to linear.
        setInterpolator(auto);
        if (interpolator == null) {
            interpolator = LinearEasing.INOUT;
        }

        // For each frame, t = (i - start) / range is eased and every property becomes start + (end
        // - start) * eased t. From 10 to 14 with linear easing, frame 12 gets t = 0.5, so
        // translateX from 0 to 100 becomes 50.
        int frameRange = endIndex - startIndex;
        for (int i = startIndex; i <= endIndex; i++) {
            MagicNodeList frameData = nodeList.get(i);
            // Endpoints are skipped by identity, so the key-frame values set above are never
            // overwritten.
            if (frameData != startFrameData && frameData != endFrameData) {
                MagicNodeList.NodeTransform nodeData = null;
                for (MagicNodeList.NodeTransform node : frameData.nodes) {
                    if (node.nodeId == nodeId) {
                        nodeData = node;
                        break;
                    }
                }
                if (nodeData == null) {
                    nodeData = createNodeInfo(nodeInfo, mLeft, mTop, mRight, mBottom);
                    frameData.nodes.add(nodeData);
                }
                // Each frame gets its own copies, so the vertex writes below do not alter the
                // start transform's arrays. Texture coordinates stay as the start frame's.
                nodeData.vertices = cloneFloats(startNodeData.vertices);
                nodeData.texCoords = cloneFloats(startNodeData.texCoords);

                float factor = (i - startIndex) / (float) frameRange;
                float interVal = interpolator.ease(factor);
                nodeData.scaleX = startNodeData.scaleX + (endNodeData.scaleX - startNodeData.scaleX) * interVal;
                nodeData.translateX = startNodeData.translateX + (endNodeData.translateX - startNodeData.translateX) * interVal;
                nodeData.translateY = startNodeData.translateY + (endNodeData.translateY - startNodeData.translateY) * interVal;
                nodeData.scaleY = startNodeData.scaleY + (endNodeData.scaleY - startNodeData.scaleY) * interVal;
                nodeData.alpha = startNodeData.alpha + (endNodeData.alpha - startNodeData.alpha) * interVal;
                nodeData.rotation = startNodeData.rotation + (endNodeData.rotation - startNodeData.rotation) * interVal;

                nodeData.vertices[0] = startNodeData.vertices[0] + (endNodeData.vertices[0] - startNodeData.vertices[0]) * interVal;
                nodeData.vertices[1] = startNodeData.vertices[1] + (endNodeData.vertices[1] - startNodeData.vertices[1]) * interVal;

                nodeData.vertices[2] = startNodeData.vertices[2] + (endNodeData.vertices[2] - startNodeData.vertices[2]) * interVal;
                nodeData.vertices[3] = startNodeData.vertices[3] + (endNodeData.vertices[3] - startNodeData.vertices[3]) * interVal;

                nodeData.vertices[4] = startNodeData.vertices[4] + (endNodeData.vertices[4] - startNodeData.vertices[4]) * interVal;
                nodeData.vertices[5] = startNodeData.vertices[5] + (endNodeData.vertices[5] - startNodeData.vertices[5]) * interVal;

                nodeData.vertices[6] = startNodeData.vertices[6] + (endNodeData.vertices[6] - startNodeData.vertices[6]) * interVal;
                nodeData.vertices[7] = startNodeData.vertices[7] + (endNodeData.vertices[7] - startNodeData.vertices[7]) * interVal;
                if (nodeData.nodeId == 2) {
                    Log.d("", "mStartTime="+startTime+",mEndTime="+endTime+",startIndex="+startIndex+",endIndex="+endIndex+","+nodeData.scaleX);
                }

            }
        }

        // Tells the pager that the frame data has changed.
        pagerAdapter.notifyDataSetChanged();
    }


    /**
     * Times of the last imported tag, set by importCommandLine and used only for logging.
     */
    float startTime;
    float endTime;
    /**
     * The manual form of the range fill. Both key frames must already contain the node, and
     * missing interior transforms are created with only the id and the start frame's path before
     * values are copied and eased. It uses the current interpolator as it is and defaults it to
     * linear only when null.
     */
    private void interpolateNodeRange(int nodeId, int startIndex, int endIndex) {
        List<MagicNodeList> nodeList = pagerAdapter.nodeList;
        if (startIndex >= nodeList.size() || endIndex >= nodeList.size()) {
            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            return;
        }
        if (endIndex - startIndex < 3) {
            Toast.makeText(getContext(), "必须大于3帧！", Toast.LENGTH_SHORT).show();
            return;
        }
        MagicNodeList startFrameData = nodeList.get(startIndex);
        MagicNodeList.NodeTransform startNodeData = startFrameData.findNodeById(nodeId);
        if (startNodeData == null) {
            Toast.makeText(getContext(), "开始的帧，没有nodeId", Toast.LENGTH_SHORT).show();
            return;
        }
        MagicNodeList endFrameData = nodeList.get(endIndex);
        MagicNodeList.NodeTransform endNodeData = endFrameData.findNodeById(nodeId);
        if (endNodeData == null) {
            Toast.makeText(getContext(), "结束的帧，没有nodeId", Toast.LENGTH_SHORT).show();
            return;
        }
        String path = "";
        // Keeps scanning after a match, so if several transforms share the id, the last one's path
        // is used.
        for (MagicNodeList.NodeTransform node : startFrameData.nodes) {
            if (node.nodeId == nodeId) {
                path = node.path;
            }
        }

        if (interpolator == null) {
            interpolator = LinearEasing.INOUT;
        }

        int frameRange = endIndex - startIndex;
        for (int i = startIndex; i <= endIndex; i++) {
            MagicNodeList frameData = nodeList.get(i);
            if (frameData != startFrameData && frameData != endFrameData) {
                MagicNodeList.NodeTransform nodeData = null;
                for (MagicNodeList.NodeTransform node : frameData.nodes) {
                    if (node.nodeId == nodeId) {
                        nodeData = node;
                        break;
                    }
                }
                if (nodeData == null) {
                    nodeData = new MagicNodeList.NodeTransform();
                    nodeData.nodeId = nodeId;
                    nodeData.path = path;
                    frameData.nodes.add(nodeData);
                }
                nodeData.vertices = cloneFloats(startNodeData.vertices);
                nodeData.texCoords = cloneFloats(startNodeData.texCoords);

                float factor = (i - startIndex) / (float) frameRange;
                float interVal = interpolator.ease(factor);
                nodeData.scaleX = startNodeData.scaleX + (endNodeData.scaleX - startNodeData.scaleX) * interVal;
                nodeData.translateX = startNodeData.translateX + (endNodeData.translateX - startNodeData.translateX) * interVal;
                nodeData.translateY = startNodeData.translateY + (endNodeData.translateY - startNodeData.translateY) * interVal;
                nodeData.scaleY = startNodeData.scaleY + (endNodeData.scaleY - startNodeData.scaleY) * interVal;
                nodeData.alpha = startNodeData.alpha + (endNodeData.alpha - startNodeData.alpha) * interVal;
                nodeData.rotation = startNodeData.rotation + (endNodeData.rotation - startNodeData.rotation) * interVal;

                nodeData.vertices[0] = startNodeData.vertices[0] + (endNodeData.vertices[0] - startNodeData.vertices[0]) * interVal;
                nodeData.vertices[1] = startNodeData.vertices[1] + (endNodeData.vertices[1] - startNodeData.vertices[1]) * interVal;

                nodeData.vertices[2] = startNodeData.vertices[2] + (endNodeData.vertices[2] - startNodeData.vertices[2]) * interVal;
                nodeData.vertices[3] = startNodeData.vertices[3] + (endNodeData.vertices[3] - startNodeData.vertices[3]) * interVal;

                nodeData.vertices[4] = startNodeData.vertices[4] + (endNodeData.vertices[4] - startNodeData.vertices[4]) * interVal;
                nodeData.vertices[5] = startNodeData.vertices[5] + (endNodeData.vertices[5] - startNodeData.vertices[5]) * interVal;

                nodeData.vertices[6] = startNodeData.vertices[6] + (endNodeData.vertices[6] - startNodeData.vertices[6]) * interVal;
                nodeData.vertices[7] = startNodeData.vertices[7] + (endNodeData.vertices[7] - startNodeData.vertices[7]) * interVal;

            }
        }

        Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 复制{@code source}中的所有元素到一个数组中
     */
    public float[] cloneFloats(float[] source) {
        // A null source throws NullPointerException when its length is read.
        float[] result = new float[source.length];
        for (int i = 0; i < source.length; i++) {
            result[i] = source[i];
        }
        return result;
    }

    /**
     * Stops a second save from starting while one is running. It is set on the UI thread and
     * cleared by the worker.
     */
    boolean saving = false;
    /**
     * Both writers run off the UI thread. getActivity() is used from that thread, so the fragment
     * must stay attached until the save finishes.
     */
    public void saveInBackground() {
        if (saving) {
            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            return;
        }
        saving = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                        }
                    });

                    // Both files are written even if the first fails; the message tells whether both were.
                    final boolean saved = writeParamsFile() & writeConfigJson();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), saved ? "已保存到SD卡根目录" : "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Cleared in finally, so a writer that throws does not block later saves.
                    saving = false;
                }
            }
        }).start();
    }

    /**
     * Callbacks from NodeGroupAdapter. Selected is fired by a card's add button and edited by
     * tapping the card itself.
     */
    public interface NodeGroupListener {

        void onNodeGroupSelected(MagicNodeGroup.MagicNode nodeGroup);

        void onNodeGroupEdited(MagicNodeGroup.MagicNode nodeGroup);
    }

    /**
     * Holds the image nodes as cards in a horizontal list followed by one add item that opens the
     * crop activity. The selected card is drawn at full size and the others at 0.8.
     */
    public static class NodeGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        NodeGroupListener listener;
        public void setListener(NodeGroupListener listener) {
            this.listener = listener;
        }

        public List<MagicNodeGroup.MagicNode> nodeGroups = new ArrayList<>();
        /**
         * Index of the card drawn at full scale. It starts at 0 and changes when a card is tapped.
         */
        int selectedIndex = 0;
        /**
         * Frame size from setCardSize, passed to the crop activity as width and height.
         */
        int cardWidth;
        int cardHeight;

        /**
         * Appends a node of image type whose matrixValues are the returned mask rectangle and
         * whose alignmentName is the cropped image path. Its id and group are filled in later
         * through the card's two fields.
         */
        public void addImageNode(float[] floatArrayExtra, String path) {
            MagicNodeGroup.MagicNode nodeGroup = new MagicNodeGroup.MagicNode();
            nodeGroup.nodeType = MagicNodeGroup.NodeType.image;
            nodeGroup.matrixValues = floatArrayExtra;
            nodeGroup.alignmentName = path;

            nodeGroups.add(nodeGroup);
            notifyDataSetChanged();
        }

        /**
         * Linear search on the left field. With duplicate ids the first node in list order wins,
         * and an unknown id returns null.
         */
        public MagicNodeGroup.MagicNode findNodeById(int nodeId) {
            for (MagicNodeGroup.MagicNode nodeGroup : nodeGroups) {
                if (nodeGroup.left == nodeId) {
                    return nodeGroup;
                }
            }
            return null;
        }

        public static class NodeGroupViewHolder extends RecyclerView.ViewHolder {
            EditText groupIdEdit;
            EditText nodeIdEdit;
            Button addButton;
            ImageView imageView;
            MagicNodeGroup.MagicNode node;
            public NodeGroupViewHolder(@NonNull View itemView) {
                super(itemView);
                groupIdEdit = itemView.findViewById(ResourceIds.ViewIds.iv_nodeGroupId);
                nodeIdEdit = itemView.findViewById(ResourceIds.ViewIds.iv_nodeID);
                addButton = itemView.findViewById(ResourceIds.ViewIds.btn_add);
                imageView = itemView.findViewById(ResourceIds.ViewIds.iv_bg);
            }

            /**
             * Loads the image from alignmentName and shows top in the group field and left in the
             * id field. The watchers write edits back through the holder's node field, which this
             * bind replaces, so on a reused holder they update the node now shown.
             */
            public void bindNodeGroup(View.OnClickListener listener, MagicNodeGroup.MagicNode nodeGroup, int position, int selectedIndex) {
                node = nodeGroup;
                Glide.with(imageView.getContext().getApplicationContext())
                        .load(nodeGroup.alignmentName)
                        .into(imageView);
                groupIdEdit.setText(nodeGroup.top+"");
                nodeIdEdit.setText(nodeGroup.left+"");
                addButton.setOnClickListener(listener);
                groupIdEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Empty text is ignored, so clearing the field keeps the old value. Text
                        // that is not an integer throws NumberFormatException.
                        if (editable.length() > 0) {
                            node.top = Integer.parseInt(editable.toString());
                        }
                    }
                });
                nodeIdEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editable.length() > 0) {
                            node.left = Integer.parseInt(editable.toString());
                        }
                    }
                });
            }
        }

        /**
         * Request code 1001 is the one onActivityResult checks for.
         */
        public void startCropActivity(Activity activity) {
            Intent intent = new Intent(activity, MagicPhotoToolCropActivity.class);
            intent.putExtra("width", cardWidth);
            intent.putExtra("height", cardHeight);
            activity.startActivityForResult(intent, 1001);
        }

        @androidx.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
            // Type 1 inflates a node card. Any other type is a plain Button used as the add item.
            if (viewType == 1) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.LayoutIds.magic_photo_edit_item, parent, false);
                return new NodeGroupViewHolder(itemView);
            } else {
                Button button = new Button(parent.getContext());
                button.setText("");
                return new AddViewHolder(button);
            }
        }

        // 最后一项是“添加”按钮
        @Override
        public int getItemViewType(int position) {
            // With two nodes the count is 3: positions 0 and 1 are cards (1) and position 2 is the
            // add item (0). With no nodes the only position, 0, is the add item.
            if (position != getItemCount() - 1 && getItemCount() != 0) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NodeGroupViewHolder) {
                NodeGroupViewHolder holder1 = (NodeGroupViewHolder) holder;
                holder1.bindNodeGroup(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onNodeGroupSelected(nodeGroups.get(position));
                    }
                }, nodeGroups.get(position), position, selectedIndex);

                // The pivot comes from the current size, so scaling centres on the card once it
                // has been laid out.
                holder1.itemView.setPivotX(holder1.itemView.getWidth() / 2);
                holder1.itemView.setPivotY(holder1.itemView.getHeight() / 2);
                if (position == selectedIndex) {
                    holder1.itemView.setScaleX(1.0f);
                    holder1.itemView.setScaleY(1.0f);
                } else {
                    holder1.itemView.setScaleX(0.8f);
                    holder1.itemView.setScaleY(0.8f);
                }

                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the new selection, reports the node, then rebinds every item so
                        // the scales are redrawn.
                        selectedIndex = position;
                        listener.onNodeGroupEdited(nodeGroups.get(position));
                        notifyDataSetChanged();
                    }
                });
            } else if (holder instanceof AddViewHolder) {
                AddViewHolder addViewHolder = (AddViewHolder) holder;
                addViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Casts the item's context to Activity, so the list must sit in a view
                        // whose context is an Activity.
                        startCropActivity((Activity) view.getContext());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Always one more than the node count, to make room for the add item. The empty branch
            // also yields 1.
            if (nodeGroups.size() == 0) {
                return 1;
            }
            return nodeGroups.size() + 1;
        }

        public void setCardSize(int width, int height) {
            cardWidth = width;
            cardHeight = height;
        }

        public static class AddViewHolder extends RecyclerView.ViewHolder {


            public AddViewHolder(@NonNull View itemView) {
                super(itemView);

            }
        }
    }

    /**
     * One MagicPhotoToolLayout page per frame. Each page is given that frame's entry from
     * nodeList, the media info and the frame image for its index, and currentView tracks the
     * primary page.
     */
    public static class StickerPagerAdapter extends PagerAdapter {
        public List<MagicNodeList> nodeList;
        TrackSelector.MediaInfo config;

        public StickerPagerAdapter(List<MagicNodeList> nodeList, TrackSelector.MediaInfo config) {
            this.nodeList = nodeList;
            this.config = config;
        }

        @Override
        public int getCount() {
            return nodeList == null ? 0 : nodeList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Each page view is also its own key object, so identity is the match.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MagicPhotoToolLayout photoToolLayout = MagicPhotoToolLayout.create(container);
            // Passes the frame's entry from nodeList itself, the same list that the range fillers
            // and writeParamsFile read.
            photoToolLayout.setData(nodeList.get(position), config, FrameUtils.getFrame(container.getContext().getApplicationContext(), position));
            photoToolLayout.loadImage();
            container.addView(photoToolLayout);
            return photoToolLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Null until the pager reports a primary item. Every handler that calls getCurrentView
         * expects a page to be showing.
         */
        private MagicPhotoToolLayout currentView;

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentView = (MagicPhotoToolLayout) object;
        }

        public MagicPhotoToolLayout getCurrentView() {
            return currentView;
        }
    }

    @Override
    public void onClick(View view) {
        // Back leaves the tool; OK saves the key frames, as the save button does.
        if (view.getId() == ResourceIds.ViewIds.video_crop_back) {
            // Registered only for the back and OK views in onActivityCreated.
            getActivity().onBackPressed();
        } else if (view.getId() == ResourceIds.ViewIds.video_crop_ok) {
            saveInBackground();
        }
    }

    /**
     * Page size in pixels, cached by createNodeInfo on first use. Zero means it has not been read
     * yet.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    /**
     * Works on clones of the frame lists. It applies each transform, maps vertices from page
     * pixels to video pixels with a flipped y axis, reorders corners and texture coordinates, and
     * writes params.json. It returns false only on an IOException.
     */
    private boolean writeParamsFile() {
        List<MagicNodeList> nodeList = pagerAdapter.nodeList;
        List<MagicNodeList> newNodeList = new ArrayList<>();
        // 复制所有帧数据
        for (MagicNodeList magicNodeList : nodeList) {
            try {
                // A frame whose clone fails is logged and left out of the file.
                newNodeList.add((MagicNodeList) magicNodeList.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        // 转换所有的顶点和纹理坐标
        for (MagicNodeList magicNodeList : newNodeList) {
            for (MagicNodeList.NodeTransform nodeTransform : magicNodeList.nodes) {
                nodeTransform.applyTransform(); // 应用变换
                // The scale is read from the current page for every node, so all frames use the
                // same factor.
                float scale = pagerAdapter.getCurrentView().getScaleValue();
                // 转换坐标系
                float[] ver = nodeTransform.vertices;
                float ph = mediaInfo.height;
                float x0 = ver[0] * scale;
                // y is measured from the bottom of the video. For example, height 1920, scale 2
                // and a page y of 100 give 1920 - 200 = 1720.
                float y0 = ph -  (ver[1] * scale);
                float x1 = ver[2] * scale;
                float y1 = ph - (ver[3] * scale);
                float x2 = ver[4] * scale;
                float y2 = ph - (ver[5] * scale);
                float x3 = ver[6] * scale;
                float y3 = ph - (ver[7] * scale);

                // Corners are written in the order 3, 2, 0, 1 of the input quad. For a top-left,
                // top-right, bottom-right, bottom-left quad that is bottom-left, bottom-right,
                // top-left, top-right.
                ver[0] = x3;
                ver[1] = y3;
                ver[2] = x2;
                ver[3] = y2;
                ver[4] = x0;
                ver[5] = y0;
                ver[6] = x1;
                ver[7] = y1;
                float[] value = nodeTransform.texCoords;
                float value_0 = value[0];
                float value_1 = value[1];
                float value_2 = value[2];
                float value_3 = value[3];
                float value_4 = value[4];
                float value_5 = value[5];
                float value_6 = value[6];
                float value_7 = value[7];
                // Swaps the first two points with the last two. For coordinates laid out as
                // createNodeInfo does, this gives left-bottom, right-bottom, left-top, right-top.
                value[0] = value_4;
                value[1] = value_5;
                value[2] = value_6;
                value[3] = value_7;
                value[4] = value_0;
                value[5] = value_1;
                value[6] = value_2;
                value[7] = value_3;
            }
        }

        try {
            // Any existing params.json is removed and then written again from scratch.
            File paramFile = new File(Environment.getExternalStorageDirectory() + "/params.json");
            if (paramFile.exists()) {paramFile.delete();}
            FileWriter writer = new FileWriter(Environment.getExternalStorageDirectory() + "/params.json");
            // Fields are skipped by name in every class serialised, covering the per-node
            // transform values and the bitmap, crop image and loading fields.
            Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // 以下字段不序列化
                    return (f.getName().equals("translateX"))
                            || (f.getName().equals("translateY"))
                            || (f.getName().equals("scaleX"))
                            || (f.getName().equals("scaleY"))
                            || (f.getName().equals("rotation"))
                            || (f.getName().equals("bitmap"))
                            || (f.getName().equals("cropImage"))
                            || (f.getName().equals("isLoading"))
                            ;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create();
            ParamsConfig config = new ParamsConfig();
            config.nodes = newNodeList;
            gson.toJson(config, writer);
            writer.close();
            // Only the copied list is emptied; the pager's nodeList is not touched here.
            newNodeList.clear();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds one config item describing the output and groups the adapter's nodes by their top
     * field, then writes it to a file named json at the root of external storage. Width and height
     * are the frame size after any halving in startRender, and mode holds frameCount.
     */
    private boolean writeConfigJson() {
        MagicConfig magicConfig = new MagicConfig();
        MagicConfigItem configItem = new MagicConfigItem();
        magicConfig.items.add(configItem);
        configItem.type = 1;
        configItem.description = "miaoshu";
        configItem.vertexShader = "vertex.glsl";
        configItem.fragmentShader = "fragment.glsl";
        configItem.title = "params.json";
        if (maskType == MaskType.mask) {
            configItem.category = "mask";
            configItem.width = mediaInfo.width;
            configItem.height = mediaInfo.height;
            configItem.id = "mask";
            // Plain mask derives vertical from the frame shape, so 1080x1920 gives true. The other
            // types copy splitHorizontal instead.
            configItem.vertical = mediaInfo.height > mediaInfo.width;
        } else if (maskType == MaskType.mask_photo) {
            configItem.vertical = splitHorizontal;
            configItem.width = mediaInfo.width;
            configItem.height = mediaInfo.height;
            configItem.category = "mask-photo";
            configItem.id = "maskphoto";
        } else if (maskType == MaskType.mask_bg) {
            configItem.vertical = splitHorizontal;
            configItem.category = "mask-bg";
            configItem.vertical = splitHorizontal;
            configItem.width = mediaInfo.width;
            configItem.height = mediaInfo.height;
            configItem.id = "maskbg";
        }
        configItem.looping = true;
        configItem.hasAudio = mediaInfo.hasAudio;
        configItem.musicPath = "music.mp3";
        configItem.videoPath = "movie.mp4";
        configItem.hasMask = true;
        configItem.mode = frameCount;
        configItem.duration = mediaInfo.duration;
        configItem.groups = new ArrayList<>();
        // Nodes sharing a top value go in one group, named with that value, in first-seen order.
        // Nodes with top 1, 2 and 1 give a group with order 1 holding two nodes and a group with
        // order 2 holding one.
        for (MagicNodeGroup.MagicNode nodeGroup : nodeGroupAdapter.nodeGroups) {
            MagicNodeGroup magicNodeGroup = findNodeGroup(nodeGroup, configItem.groups);
            if (magicNodeGroup == null) {
                magicNodeGroup = new MagicNodeGroup();
                magicNodeGroup.order = nodeGroup.top;
                magicNodeGroup.name = "nodeGroupMaskImage_" + nodeGroup.top + ".img";
                magicNodeGroup.nodes = new ArrayList<>();
                configItem.groups.add(magicNodeGroup);
            }
            magicNodeGroup.nodes.add(nodeGroup);
        }
        File jsonFile = new File(Environment.getExternalStorageDirectory() + "/json");
        if (jsonFile.exists()) {jsonFile.delete();}
        // The excluded field names here differ from those in writeParamsFile, because this file
        // serialises the adapter's nodes rather than the frame transforms.
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // 以下字段不序列化
                return (f.getName().equals("translationX"))
                        || (f.getName().equals("translationY"))
                        || (f.getName().equals("scaleX"))
                        || (f.getName().equals("scaleY"))
                        || (f.getName().equals("rotate"))
                        || (f.getName().equals("cropImageBitmap"))
                        || (f.getName().equals("cropImage"))
                        || (f.getName().equals("isLoading"))
                        ;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
        String json = gson.toJson(magicConfig);
        return writeText(json, Environment.getExternalStorageDirectory() + "/json");
    }

    /**
     * Returns the first group whose order equals the node's top, or null so that the caller
     * creates one.
     */
    private MagicNodeGroup findNodeGroup(MagicNodeGroup.MagicNode nodeGroup, List<MagicNodeGroup> groups) {
        for (MagicNodeGroup group : groups) {
            if (group.order == nodeGroup.top) {
                return group;
            }
        }
        return null;
    }

    /**
     * FileWriter without append truncates an existing file. Any exception is logged and reported
     * as false.
     */
    public static boolean writeText(String data, String filePath) {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(filePath);
            fileWriter.flush();
            fileWriter.write(data);
            fileWriter.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }



    /**
     * Root object of params.json, serialised as a single nodes array with one entry per frame.
     */
    public static class ParamsConfig {
        public List<MagicNodeList> nodes = new ArrayList<>();
    }

    /**
     * Root object of the json file, serialised as an items array that writeConfigJson fills with
     * one item.
     */
    public static class MagicConfig {
        public List<MagicConfigItem> items = new ArrayList<>();
    }
}
