/*
 * A RelativeLayout wrapper that toggles a progress bar, a text label and a tip image found among
 * its inflated children, and forwards clicks to a listener only while not loading. The child
 * lookups happen in onFinishInflate, so the show, hide and tip methods work only after inflation;
 * before that the child fields are null. showLoading sets the flag that suppresses clicks, and
 * hideLoading clears it.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cyranor.video.ResourceIds;

public class LoadingView extends RelativeLayout {

  private ProgressBar progressBar;
  private TextView progressText;
  private ImageView tipImage;

  /**
   * Set by showLoading and cleared by hideLoading; while it is true, taps on the view are ignored.
   */
  private boolean loading;

  public interface LoadingListener {
    void onClicked();
  }
  private LoadingListener loadingListener;

  public LoadingView(Context context) {
    this(context, null);
  }

  public LoadingView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // A missing id leaves its field null, and the later setters would then throw.
    progressText = findViewById(ResourceIds.ViewIds.tv_progress);
    progressBar = findViewById(ResourceIds.ViewIds.progressBar);
    tipImage = findViewById(ResourceIds.ViewIds.loading_img_tip);
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicks are dropped during loading or when no listener is set.
        if (!loading && loadingListener != null) {
          loadingListener.onClicked();
        }
      }
    });
  }

  public void showLoading() {
    loading = true;
    progressBar.setVisibility(VISIBLE);
    progressText.setText(ResourceIds.StringIds.loading_view_loading_tip);
    // The tip image is hidden while loading. hideLoading neither restores it nor changes the text,
    // so callers show a tip or set text afterwards.
    tipImage.setVisibility(GONE);
  }

  public void hideLoading() {
    loading = false;
    progressBar.setVisibility(GONE);
  }

  public void setText(String text) {
    progressText.setText(text);
  }

  public void setText(int res) {
    progressText.setText(res);
  }

  public void setOnLoadingListener(LoadingListener loadingListener) {
    this.loadingListener = loadingListener;
  }

  /**
   * Each tip method only swaps the image and makes it visible; none of them touches the progress
   * bar or the loading flag.
   */
  public void showModeEmptyTip() {
    tipImage.setImageResource(ResourceIds.DrawableIds.mode_no_category_tip);
    tipImage.setVisibility(VISIBLE);
  }

  public void showMusicEmptyTip() {
    tipImage.setImageResource(ResourceIds.DrawableIds.music_no_category_tip);
    tipImage.setVisibility(VISIBLE);
  }

  public void showNetErrorTip() {
    tipImage.setImageResource(ResourceIds.DrawableIds.neterror_tip);
    tipImage.setVisibility(VISIBLE);
  }
}
