/*
 * An image view built on RecyclingImageView that shows a placeholder background while an image
 * loads, can fix its height-to-width ratio, and can draw the loaded bitmap with rounded corners.
 * The setters only store state. showType and the placeholder take effect at the next load; the
 * ratio and radius take effect at the next measure or draw pass. setData derives the ratio from a
 * UniversalImagePOJO's width and height, then loads its url. onDraw replaces the normal drawing
 * with a rounded copy of the bitmap when the show type is ROUND_CORNER.
 */
package com.jallalix.video.common.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.jalmelio.sdk.imageloader.CacheConfig;
import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.zaldator.video.R;

/**
 * 重写ImageView和支持设置最大的宽高的View.
 */
public class UniversalImageView extends RecyclingImageView {
    
    /**
     * Passed to every base-class load; stays null unless one of the setters assigns it.
     */
    private CacheConfig.ShowType showType;//显示的类型

    private int placeholderRes;//默认图片
    private Paint paint;

    /**
     * The radius in bitmap pixels, used only when showType is ROUND_CORNER.
     */
    private int cornerRadius = 0;//圆角

    /**
     * Once setRatio runs, onMeasure uses the ratio; nothing in this class turns it off again.
     */
    private boolean ratioSet = false;//是否主动设置了长宽比
    private float ratio = 0;//宽高比例

    private int maxWidth;
    private int maxHeight;
    
    @SuppressWarnings("unused")
    private static final int[] maxWidthAttr = new int[] {
            android.R.attr.maxWidth,
    };
    
    @SuppressWarnings("unused")
    private static final int[] maxHeightAttr = new int[] {
            android.R.attr.maxHeight,
    };
    
    public UniversalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        // This is the default placeholder; setAsCircle and setPlaceholder replace it.
        placeholderRes = R.drawable.tm_local_theme_image_loading;
        paint = new Paint();
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        super.setMaxWidth(maxWidth);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        super.setMaxHeight(maxHeight);
    }


    int dimColor;

    public void setDimColor(int color) {
        dimColor = color;
    }

    /**
     * Passing false changes nothing; it does not undo an earlier round setting.
     */
    public void setAsCircle(boolean isCircle) {
        if (isCircle) {
            showType = CacheConfig.ShowType.ROUND;
            placeholderRes = R.mipmap.mxauth_default_avatar_bg;
        }
    }

    public void setShowType(CacheConfig.ShowType showType){
        this.showType = showType;
    }

    public void setCornersRadius(int radius) {
        cornerRadius = radius;
        // Also switches the show type, so onDraw starts producing rounded bitmaps.
        showType = CacheConfig.ShowType.ROUND_CORNER;
    }

    public void setPlaceholderImage(int resId) {
        setPlaceholder(resId, ScaleType.FIT_XY);
    }

    private ScaleType scaleType = ScaleType.FIT_XY;
    public void setPlaceholder(int resId, ScaleType scaleType) {
        this.placeholderRes = resId;
        this.scaleType = scaleType;
    }

    /**
     * The ratio is height divided by width, as used in onMeasure.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        this.ratioSet = true;
    }

    private boolean autoSize = false;
    public void setAutoSize(boolean b) {
        this.autoSize = b;
    }

    private boolean gifAutoPlay = false;
    public void setGifAutoPlay(boolean gifAutoPlay) {
        this.gifAutoPlay = gifAutoPlay;
    }
    private UniversalImagePOJO data;

    public void setData(UniversalImagePOJO data) {
        this.data = data;

        //如果图片的宽高已知,动态计算一下比例
        if (this.data.width > 0 && this.data.height > 0) {
            this.ratio = (float) this.data.height / this.data.width;
            setRatio(this.ratio);
        }
        setImageUrl(data.url);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioSet) {
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
            //宽度优先,先宽度固定,如果不固定的话,按照高度固定
            if (parentWidth > 0) {
                // Width wins whenever it is nonzero, whatever the spec mode. For example, width
                // 1080 with ratio 0.75 measures 1080 by 810.
                setMeasuredDimension(parentWidth, (int) (parentWidth * ratio));
            } else if (parentHeight > 0) {
                // Runs only when the width size is 0. For example, height 600 with ratio 0.75
                // gives a width of 800.
                setMeasuredDimension((int) (parentHeight / ratio), parentHeight);
            } else {
                //如果都是0,默认原样设置
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setImageUrl(String url){
        loadImage(url, CacheConfig.LoadType.NET);
    }

    public void setImageNoBackGroundUrl(String url){
        loadUrlWithoutBackground(url, CacheConfig.LoadType.NET);
    }

    @Override
    public void loadImage(String url, CacheConfig.LoadType loadType) {
        // Sets the placeholder as the background, so it shows until the loaded image covers it.
        setBackgroundResource(placeholderRes);
        super.loadImage(url,loadType,showType);
    }

    /**
     * 加载图片不带占位图
     */
    public void loadUrlWithoutBackground(String url, CacheConfig.LoadType loadType) {
        // Leaves the current background alone.
        super.loadImage(url, loadType, showType);
    }

    public void setImageUrl(Uri imageUri) {
        setBackgroundResource(placeholderRes);
        // A Uri is loaded as a LOCAL resource, using its string form.
        super.loadImage(imageUri.toString(),CacheConfig.LoadType.LOCAL,showType);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        try {
            Drawable d = getDrawable();
            // If the drawable is not a BitmapDrawable, the cast throws; the catch below then falls
            // back to the normal draw.
            if (d != null && showType == CacheConfig.ShowType.ROUND_CORNER) {
                Bitmap b = toRoundCornerBitmap(((BitmapDrawable) d).getBitmap(), cornerRadius);
                Rect rectSrc = new Rect(0, 0, b.getWidth(), b.getHeight());
                // The rounded bitmap is stretched to the whole view, without the image matrix. The
                // visible corner radius therefore scales with the bitmap-to-view ratio.
                Rect rectDec = new Rect(0, 0, getWidth(), getHeight());
                // toRoundCornerBitmap leaves an SRC_IN transfer mode and a color on this shared
                // paint. Without the reset, the final draw would use them.
                paint.reset();
                canvas.drawBitmap(b, rectSrc, rectDec, paint);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onDraw(canvas);
            return;
        }
        super.onDraw(canvas);
    }

    /*
    * 绘制圆角图
    * */
    private Bitmap toRoundCornerBitmap(Bitmap bitmap, int pixels) {
        // Allocates a new bitmap of the source's size on every draw.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        final float roundPx = pixels;
        // Draws an opaque rounded-rectangle mask. Under SRC_IN only its alpha matters, so the mask
        // color never appears.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the source pixels only where the mask is opaque, which cuts off the
        // corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
