/*
 * A ViewGroup that positions each child by a RectF stored in its tag, with coordinates given as
 * fractions of the container. onMeasure turns the rect's width and height into exact child sizes,
 * and onLayout scales each edge by the measured size. Children whose tag is not a RectF are
 * neither measured nor laid out. setTouchBlocked toggles a flag that makes dispatchTouchEvent
 * consume touch events before any child sees them.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MagicContainLayout extends ViewGroup {

  boolean touchable = true;

  public MagicContainLayout(Context context) {
    super(context);
  }

  public MagicContainLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MagicContainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
    int containerWidth = MeasureSpec.getSize(widthMeasureSpec);
    int containerHeight = MeasureSpec.getSize(heightMeasureSpec);

    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child == null) continue;
      Object data = child.getTag();
      // Only children tagged with a RectF take part, and the rect is read in fractional units.
      if (data instanceof RectF) {
        RectF rectF = (RectF) data;
        // Example: a rect 0.5 wide in a 1080-pixel container gives a child width of
        // (int)(0.5*1080) = 540. Truncating width and edges separately can leave the measured size
        // and the laid-out size a pixel apart.
        int measuredWidth = (int) (rectF.width() * containerWidth);
        int measuredHeight = (int) (rectF.height() * containerHeight);

        int widthMeasure = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        int heightMeasure = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        child.measure(widthMeasure, heightMeasure);
      }
    }
    // The container takes the spec sizes as given whatever the mode, so it adopts whatever size
    // the parent passed.
    setMeasuredDimension(containerWidth, containerHeight);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child == null) continue;
      Object data = child.getTag();
      if (data instanceof RectF) {
        RectF rectF = (RectF) data;
        float measureWidth = getMeasuredWidth();
        float measureHeight = getMeasuredHeight();
        // Example: a measured width of 1000 with left 0.25 and right 0.75 places the child from
        // x=250 to x=750.
        int left = (int) (measureWidth * rectF.left);
        int top = (int) (measureHeight * rectF.top);
        int right = (int) (measureWidth * rectF.right);
        int bottom = (int) (measureHeight * rectF.bottom);
        child.layout(left, top, right, bottom);
      }
    }
  }

  public void setTouchBlocked(boolean isBlock) {
    this.touchable = !isBlock;
    requestLayout();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Returning true while blocked claims the event, so neither this layout's handlers nor its
    // children receive it.
    if (!touchable) {
      return true; // 禁止使用MotionEvent
    } else {
      return super.dispatchTouchEvent(ev);
    }
  }
}
