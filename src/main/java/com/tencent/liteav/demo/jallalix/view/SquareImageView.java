/*
 * An image view that measures as a square whose side equals the width it would get by default.
 * onMeasure first takes the default size for both dimensions, then measures again with that width
 * as an EXACTLY spec for width and height, so a 300-pixel-wide slot gives 300 by 300 whatever
 * height the parent offers.
 */
package com.tencent.liteav.demo.jallalix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class SquareImageView extends ImageView {
    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize =getMeasuredWidth();
        int childHeightSize =getMeasuredHeight();
        //高度和宽度一样
        heightMeasureSpec=widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
