/*
 * An image view that, while it has no drawable, draws a small centered add icon over its normal
 * content. The icon is loaded at construction, placed as a centered 12 dp square whenever the size
 * changes, and painted after the regular drawing in dispatchDraw.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyranor.video.ResourceIds;

public class MagicImageView extends AppCompatImageView {

  Drawable addDrawable;

  public MagicImageView(Context context) {
    super(context);
    initAddDrawable();
  }

  public MagicImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAddDrawable();
  }

  public MagicImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAddDrawable();
  }

  void initAddDrawable(){
    addDrawable = getContext().getResources().getDrawable(ResourceIds.DrawableIds.iv_magic_add);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (addDrawable != null){
      // Example: at density 2.0 the icon is 24 px, so in a 200 by 100 view it spans x 88 to 112
      // and y 38 to 62.
      int size = dpToPx(getContext(),12);
      int left = (w - size)/2;
      int top = (h - size) / 2;
      int right = left + size;
      int bottom = top + size;
      addDrawable.setBounds(left, top, right, bottom);
    }
  }

  public int dpToPx(Context context, float dp) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 rounds to the nearest pixel instead of truncating. Example: 12 dp at density 1.33
    // is 15.96, which becomes 16 rather than 15.
    return (int) (dp * scale + 0.5f);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    Drawable drawable = getDrawable();
    // Once an image is set the icon disappears; clearing the image brings the icon back on the
    // next draw.
    if (addDrawable != null && drawable == null){
      addDrawable.draw(canvas);
    }
  }
}
