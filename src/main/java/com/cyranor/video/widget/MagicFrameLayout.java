/*
 * A FrameLayout that measures each child to a fixed aspect ratio set by setRatio, keeping one
 * dimension at the available size and deriving the other. The derived size is kept in the public
 * measuredWidth and measuredHeight fields. After each measure pass the listener given to setRatio
 * is called with this view, so callers can read those fields. Layout is left to FrameLayout.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MagicFrameLayout extends FrameLayout {

  /**
   * Both are zero until setRatio is called. With both zero the else branch computes 0f/0f, which
   * is NaN, and the int cast turns it into a child height of 0.
   */
  int ratioWidth,ratioHeight;
  public int measuredWidth, measuredHeight;
  View.OnClickListener measureListener;

  public MagicFrameLayout(@NonNull Context context) {
    super(context);
  }

  public MagicFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public MagicFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setRatio(int w, int h, View.OnClickListener onClickListener){
    ratioWidth = w;
    ratioHeight = h;
    setOnMeasureListem(onClickListener);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    int childCount = getChildCount();

    for (int i = 0; i < childCount; i++) {
      View view = getChildAt(i);
      if (view != null) {
        // For a taller ratio the height is kept and the width derived. Example: ratio 9:16 at
        // height 1600 gives width (int)(1600*0.5625) = 900.
        if (ratioHeight > ratioWidth) {
          int height2 = height;
          int width2 = (int)(height2 * ((float)ratioWidth / (float)ratioHeight));
          int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(width2, 1073741824);
          measuredWidth = width2;
          measuredHeight = height2;
          view.measure(widthMeasureSpec2, heightMeasureSpec);
        } else {
          int width2 = width;
          int height2 = (int)(width2 * ((float)ratioHeight / (float)ratioWidth));
          int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(height2, 1073741824);
          measuredHeight = height2;
          measuredWidth = width2;
          view.measure(widthMeasureSpec, heightMeasureSpec2);
        }
      }
    }

    // The layout itself takes the full spec size; only its children are shrunk to the ratio.
    setMeasuredDimension(width, height);

    if (measureListener != null){
      // This runs on every measure pass, which can happen several times per layout, so the
      // listener must tolerate repeated calls.
      measureListener.onClick(this);
    }
  }

  public void setOnMeasureListem(View.OnClickListener clickListener){
    measureListener = clickListener;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }
}
