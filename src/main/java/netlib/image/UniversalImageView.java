/*
 * Image view that loads images by URL or Uri through the base loader, showing a placeholder
 * background while it loads. It can size itself from a height/width ratio, which is either set
 * directly or taken from a UniversalImagePOJO's dimensions. The showType field is passed on every
 * load. When showType is ROUND_CORNER, onDraw masks the drawable's bitmap into rounded corners
 * itself and bypasses the base drawing. Setters must run before the load call, because each load
 * reads the current showType and placeholder.
 */
package netlib.image;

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

import netlib.ResourceIds;

public class UniversalImageView extends RecyclingImageView {

    /**
     * ratio is height divided by width; onMeasure only uses it once ratioSet is true.
     */
    private boolean ratioSet = false;
    private float ratio = 0.0f;

    private static final int[] MAX_WIDTH_ATTR = new int[]{android.R.attr.maxWidth};
    private static final int[] MAX_HEIGHT_ATTR = new int[]{android.R.attr.maxHeight};

    private int maxWidth;
    private int maxHeight;

    private boolean enabledFlag = false;

    private boolean autoSize = false;
    int dimColor;
    /**
     * Applied as the view background by loadImage and setImageUrl(Uri), but not by
     * loadImageNoBackground.
     */
    private int placeholderRes = ResourceIds.DrawableRes.tm_local_theme_image_loading;
    private ScaleType scaleType = ScaleType.FIT_XY;
    private int cornersRadius = 0; // 圆角半径

    /**
     * Shared by roundBitmap and onDraw. roundBitmap leaves a color and a SRC_IN xfermode on it, so
     * onDraw resets it before drawing to the screen.
     */
    private Paint paint;

    private UniversalImagePOJO data;

    /**
     * Stays null until setAsCircle(true), setShowType or setCornersRadius runs, and is passed
     * unchanged to the loader.
     */
    private CacheConfig.ShowType showType;

    public UniversalImageView(Context context) {
        super(context);
        initPaint();
    }

    public UniversalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    // 绘制图片圆角需要
    private void initPaint() {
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

    public void setDimColor(int color) {
        dimColor = color;
    }

    /**
     * 设置图片是否为圆形，默认是矩形
     */
    public void setAsCircle(boolean isCircle) {
        // Passing false does not clear a shape that was set earlier; it leaves showType as it was.
        if (isCircle) {
            showType = CacheConfig.ShowType.ROUND;
        }
    }

    public void setShowType(CacheConfig.ShowType show) {
        showType = show;
    }

    /**
     * 设置图片圆角，单位像素
     */
    public void setCornersRadius(int corners) {
        cornersRadius = corners;
        // Also switches the shape to ROUND_CORNER, replacing a circle set earlier.
        showType = CacheConfig.ShowType.ROUND_CORNER;
    }

    /**
     * 设置无图时的占位图
     */
    public void setPlaceholderImage(int resID) {
        setPlaceholder(resID, ScaleType.FIT_XY);
    }

    /**
     * 设置无图时的占位图，并且指定缩放类型
     */
    public void setPlaceholder(int resID, ScaleType type) {
        placeholderRes = resID;
        scaleType = type;
    }

    private boolean gifAutoPlay = false;    //是否自动播放

    /**
     * 设置长宽比
     *
     * @param ratio 高宽比
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        this.ratioSet = true;
    }

    public void setAutoSize(boolean so) {
        autoSize = so;
    }

    /**
     * 是否自动播放，默认false
     *
     * @param autoPlay true：自动播放
     */
    public void setGifAutoPlay(boolean autoPlay) {
        this.gifAutoPlay = autoPlay;
    }

    public void setData(UniversalImagePOJO data) {
        this.data = data;
        // A ratio is only derived when both sizes are positive; otherwise any earlier ratio stays
        // in effect. For example, width 400 and height 300 give a ratio of 0.75. data must not be
        // null.
        if (this.data.width > 0 && this.data.height > 0) {
            float ratio = (float) data.height / (float) data.width;
            setRatio(ratio);
        }
        setImageUrl(data.url);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only the sizes of the measure specs are used, not their modes, so the view fills the
        // given width or height exactly.
        if (this.ratioSet == true) {
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

            // Width takes priority: a parent width of 1080 with ratio 0.75 gives a height of (int)
            // 810.0 = 810.
            if (parentWidth > 0) {
                int height = (int) (parentWidth * ratio);
                setMeasuredDimension(parentWidth, height);
            } else if (parentHeight > 0) {
                // Used only when no width is given: a parent height of 900 with ratio 0.75 gives a
                // width of 1200.
                int width = (int) (parentHeight / ratio);
                setMeasuredDimension(width, parentHeight);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setImageUrlWithCorners(String url, int corners) {
        // The radius is set before loading so that the ROUND_CORNER showType reaches the loader
        // for this URL.
        setCornersRadius(corners);
        loadImage(url, CacheConfig.LoadType.NET);
    }

    @Override
    public void setImageUrl(String url) {
        loadImage(url, CacheConfig.LoadType.NET);
    }

    public void setImageNoBackGroundUrl(String url){
        loadImageNoBackground(url, CacheConfig.LoadType.NET);
    }

    @Override
    public void loadImage(String path, CacheConfig.LoadType type) {
        // Sets the placeholder as the background first, so it shows until the loaded image covers
        // it.
        setBackgroundResource(placeholderRes);
        super.loadImage(path, type, showType);
    }

    public void loadImageNoBackground(String path, CacheConfig.LoadType type) {
        // Skips the placeholder background and keeps whatever background the view already has.
        super.loadImage(path, type, showType);
    }

    /**
     * 显示uri
     */
    public void setImageUrl(Uri uri) {
        setBackgroundResource(placeholderRes);
        // A Uri is loaded as a LOCAL path using its string form.
        super.loadImage(uri.toString(), CacheConfig.LoadType.LOCAL, showType);
    }

    // 绘制图片圆角需要
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            Drawable d = getDrawable();
            // Rounding only applies to ROUND_CORNER. A drawable that is not a BitmapDrawable
            // throws ClassCastException here, and the catch below draws it normally.
            if (d != null && showType == CacheConfig.ShowType.ROUND_CORNER) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                bitmap = roundBitmap(bitmap, cornersRadius);
                // The whole rounded bitmap is stretched over the full view bounds, whatever the
                // scaleType. The radius is therefore in bitmap pixels: a 200-pixel-wide bitmap
                // with radius 10, shown in a 400-pixel-wide view, shows corners of about 20.
                Rect rect1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect rect2 = new Rect(0, 0, getWidth(), getHeight());
                paint.reset();
                canvas.drawBitmap(bitmap, rect1, rect2, paint);
                return;
            }
        } catch (Exception e) {
            // Any failure while rounding falls back to the default ImageView drawing.
            e.printStackTrace();
            super.onDraw(canvas);
            return;
        }
        super.onDraw(canvas);

    }


    // 绘制图片圆角需要
    private Bitmap roundBitmap(Bitmap bitmap, int cornerRadius) {
        // A new ARGB_8888 bitmap the same size as the source is allocated on every draw; the alpha
        // channel is what lets the corners stay transparent.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears to fully transparent, so the areas outside the rounded rectangle stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        // The rounded rectangle only acts as an alpha mask, so the opaque color itself never
        // shows.
        paint.setColor(0xff424242);
        float radius = cornerRadius;
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps the source bitmap's pixels only where the mask was drawn, which cuts off
        // the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return resultBitmap;
    }
}
