/*
 * A frame that stacks a full-size photo view and a full-size video view. loadPhoto shows the photo
 * and resets and hides the video, and loadVideo does the reverse. Clicks on either child go to the
 * listener given to setOnClickListener, with this layout as the source. dispatchDraw overlays a
 * centered add or replace icon. buildNode turns the visible content into a texture item; for video
 * it may first cut the clip to the requested window with one of two cutters, then scales it by the
 * node's scale, writing each result to a new cache file.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaExtractor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cyranor.filterlibrary.edit.MediaEditor;
import com.cyranor.filterlibrary.edit.util.TrackSelector;
import com.cyranor.filterlibrary.edit.offscreen.OffscreenVideo;
import com.cyranor.filterlibrary.glfilter.mv.bean.BitmapTextureItem;
import com.cyranor.filterlibrary.glfilter.mv.bean.MVTextureItem;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeGroup;
import com.cyranor.filterlibrary.glfilter.mv.bean.TextureItem;
import com.cyranor.media.CainShortVideoEditor;
import com.cyranor.utilslibrary.utils.FileUtils;
import com.cyranor.video.ResourceIds;
import com.cyranor.video.edit.MagicPhotoToolFragment;
import com.hw.videoprocessor.VideoProcessor;
import com.hw.videoprocessor.util.g;

import java.io.File;

public class MagicMergeLayout extends FrameLayout {

  /**
   * Icon edge length in pixels, set to 30 dp in init.
   */
  int iconSize = 0;
  boolean iconVisible = true;
  Drawable addDrawable;
  Drawable replaceDrawable;
  /**
   * init creates and adds both views, so they are never null after construction.
   */
  MagicPhotoView photoView;
  MagicVideoView videoView;
  MagicNodeGroup magicNodeGroup;
  MagicNodeGroup.MagicNode nodeList;
  OnClickListener clickListener;

  public MagicMergeLayout(@NonNull Context context) {
    super(context);
    init();
  }

  public MagicMergeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public MagicMergeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  void init() {
    addDrawable = getContext().getResources().getDrawable(ResourceIds.DrawableIds.iv_magic_add);
    replaceDrawable = getContext().getResources().getDrawable(ResourceIds.DrawableIds.iv_magic_replace);
    photoView = new MagicPhotoView(getContext());
    addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    videoView = new MagicVideoView(getContext());
    addView(videoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // The video view starts hidden, so a new layout is in photo mode.
    videoView.setVisibility(View.GONE);
    photoView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (clickListener != null) {
          clickListener.onClick(MagicMergeLayout.this);
        }
      }
    });
    videoView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (clickListener != null) {
          clickListener.onClick(MagicMergeLayout.this);
        }
      }
    });
    iconSize = dpToPx(getContext(), 30);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
  }

  boolean pending = false;

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    // When icons are hidden nothing is overlaid. Otherwise the add icon shows when there is
    // neither a photo drawable nor a video path, and the replace icon shows in every other case,
    // including when addDrawable is null.
    if (!iconVisible) return;
    if (addDrawable != null && isEmpty()) {
      int left = (getWidth() - iconSize) / 2;
      int top = (getHeight() - iconSize) / 2;
      int right = left + iconSize;
      int bottom = top + iconSize;
      addDrawable.setBounds(left, top, right, bottom);
      addDrawable.draw(canvas);
    } else {
      int left = (getWidth() - iconSize) / 2;
      int top = (getHeight() - iconSize) / 2;
      int right = left + iconSize;
      int bottom = top + iconSize;
      replaceDrawable.setBounds(left, top, right, bottom);
      replaceDrawable.draw(canvas);
    }
  }

  private boolean isEmpty() {
    // Empty means no photo drawable and no video path, whichever view is visible.
    return photoView.getDrawable() == null && videoView.getVideoPath() == null;
  }

  public int dpToPx(Context context, float dp) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dp * scale + 0.5f);
  }

  public void setMagicNodeGroup(MagicNodeGroup magicNodeGroup) {
    this.magicNodeGroup = magicNodeGroup;
  }

  public MagicNodeGroup getMagicNodeGroup() {
    return this.magicNodeGroup;
  }

  public MagicNodeGroup.MagicNode getNodeList() {
    return nodeList;
  }

  public void setNodeList(MagicNodeGroup.MagicNode nodeList) {
    this.nodeList = nodeList;
  }

  @Override
  public void setOnClickListener(@Nullable OnClickListener onClickListener) {
    // The listener is stored instead of being registered on the layout, so taps reach it only
    // through the two children's handlers set in init.
    this.clickListener = onClickListener;
  }

  public void loadPhoto(String path) {
    photoView.setVisibility(View.VISIBLE);
    Glide.with(getContext().getApplicationContext()).asBitmap().load(path)
        .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).dontAnimate()
            .signature(MagicPhotoToolFragment.signatureKey))
        .into(photoView);
    // Switching to photo resets the video view so its old path no longer counts as content.
    videoView.reset();
    videoView.setVisibility(View.GONE);
  }

  public void loadVideo(String path) {
    videoView.setVisibility(View.VISIBLE);
    videoView.setVideoDrawable(path);
    photoView.setVisibility(View.GONE);
    photoView.clearPhoto();
  }

  /**
   * Starts true and is only ever set to false, after the VideoProcessor cut throws or produces a
   * file without a selectable track. From then on every cut on this instance uses the
   * CainShortVideoEditor path.
   */
  boolean cutAllowed = true;
  public TextureItem buildNode(int start, int duration, g listener) {
    // In photo mode this returns a bitmap item for the photo path, or null if there is no path; in
    // video mode it always returns a video item.
    if (photoView.getVisibility() == View.VISIBLE) {
      String path = photoView.getPhotoPath();
      if (path != null) {
        BitmapTextureItem node = new BitmapTextureItem();
        node.setPath(path);
        return node;
      }
    } else {
      String src = videoView.getVideoPath();
      String dst = videoView.getVideoPath();
      // Clips of 2000 ms or less are not cut and use the source file. Example: start 1000 with
      // duration 3000 cuts the range 1000 to 4000.
      if (duration > 2000) {
        if (cutAllowed) {
          try {
            dst = newTempFilePath(getContext());
            VideoProcessor.cutVideo(getContext(), src, dst, start, start + duration, listener);
            // A result with no track chosen by TrackSelector is deleted and disables this cutter.
            // dst still names the deleted file, so the fallback below must overwrite it.
            if (!isValidVideo(dst)) {
              File f = new File(dst);
              if (f.exists()) {
                f.delete();
              }
              cutAllowed = false;
            }
          } catch (Exception e) {
            e.printStackTrace();
            // An exception sets cutAllowed to false, so the editor below handles this cut and all
            // later ones.
            dst = src;
            cutAllowed = false;
          }
        }
        // Reached right after a failure and on every later call. The fallback cuts from the
        // original path, and if it returns nonzero or writes no file the uncut source is used.
        if (!cutAllowed){
          CainShortVideoEditor editor = new CainShortVideoEditor();
          String output = newTempFilePath(getContext());
          if (editor.cutMedia(videoView.getVideoPath(), output, start, duration, false, false, "mp4") == 0
              && FileUtils.fileExists(output)){
            dst = output;
          } else {
            dst = videoView.getVideoPath();
          }
          editor.release();
        }
      }
      // Scaling runs on whichever file was chosen, cut or not.
      String src2 = scaleVideo(dst);
      MVTextureItem node = new MVTextureItem();
      node.setPath(src2);
      // The bounds are read from the video view at call time.
      node.setBounds(videoView.getVideoBounds());
      return node;
    }
    return null;
  }

  private String scaleVideo(String src) {
    // nodeList must be set before a video node is built, since its scale is read here. A scale of
    // exactly 1 skips re-encoding and returns the input path.
    if (nodeList.scale == 1f) {
      return src;
    }
    String output = newTempFilePath(getContext());
    com.cyranor.filterlibrary.edit.VideoEditBuilder mediaEditor = MediaEditor.open(Uri.fromFile(new File(src)));
    // The listener methods are empty; success is judged only by whether the output file exists
    // afterwards, and if it does not, the unscaled input is returned.
    mediaEditor.exportTo(output, nodeList.scale, new OffscreenVideo.VideoRenderListener() {
      @Override
      public void onVideoSizeChanged(int i, int i1, int i2) {

      }

      @Override
      public void onVideoRendered(OffscreenVideo video) {

      }

      @Override
      public void onTimeUpdated(long duration, long currentPosition) {

      }

      @Override
      public void onRectChanged(RectF viewport, int fillMode) {

      }
    });
    if (!new File(output).exists()) {
      return src;
    }
    return output;
  }

  public boolean isValidVideo(String video) {
    MediaExtractor mediaExtractor = new MediaExtractor();
    try {
      mediaExtractor.setDataSource(video);
      // A file counts as valid when setDataSource succeeds and TrackSelector picks a track; any
      // exception counts as invalid. The extractor is released on every path.
      if (TrackSelector.selectTrack(mediaExtractor) != null) {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      mediaExtractor.release();
    }
    return false;
  }

  public String newTempFilePath(Context context) {
    String appCacheDir = null;
    // Uses the external cache when storage is mounted and the internal cache otherwise.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      appCacheDir = context.getExternalCacheDir().getAbsolutePath();
    } else {
      appCacheDir = context.getCacheDir().getAbsolutePath();
    }
    // Names are built from the current millisecond, so two calls in the same millisecond return
    // the same path.
    String videoPath = appCacheDir + File.separator + "temp_" + System.currentTimeMillis() + ".mp4";
    File videoFile = new File(videoPath);
    if (!videoFile.getParentFile().exists()) {
      videoFile.getParentFile().mkdirs();
    }
    return videoPath;
  }

  public MagicPhotoView getPhotoView() {
    return photoView;
  }

  public void setVideoParams(boolean daemon, int start, int duration) {
    if (videoView != null) {
      videoView.updatePlayback(daemon, start, duration);
    }
  }

  public void releaseVideo() {
    if (videoView != null) {
      videoView.pause();
    }
  }

  public boolean hasContent() {
    // Only the visible view is checked; when neither view is visible the layout reports that it
    // has content.
    if (photoView.getVisibility() == View.VISIBLE) {
      if (photoView.getDrawable() == null) {
        return false;
      }
    } else if (videoView.getVisibility() == View.VISIBLE) {
      if (TextUtils.isEmpty(videoView.getVideoPath())) {
        return false;
      }
    }
    return true;
  }

  public boolean needsCut(int duration){
    // True only in video mode, for windows over 2000 ms, while the first cutter is still allowed,
    // which matches the first cut branch in buildNode.
    return photoView.getVisibility() != View.VISIBLE && duration > 2000 && cutAllowed;
  }

  public void setIconVisible(boolean iconVisible) {
    this.iconVisible = iconVisible;
    invalidate();
  }
}
